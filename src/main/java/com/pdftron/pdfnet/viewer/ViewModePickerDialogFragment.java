/*
 * Shows a reader settings dialog that loads stored viewing preferences, mirrors them in two radio
 * buttons, two switches and two theme images, and reports every choice to the host activity as a
 * mode name string. onAttach casts the host to the listener interface, and onCreateDialog loads
 * the preferences object, inflates the layout and hands it to initializeLayout_and_clicklistners.
 * That method binds the views, restores stored state through showorhideOptions, checkStatus and
 * checkMode, and only then installs listeners, so the restore step sends callbacks but writes no
 * preferences. Each later user change writes a preference flag and sends a name such as "facing"
 * or "pref_nightmode", and onDismiss tells the host the dialog is closing.
 */
package com.pdftron.pdfnet.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.pdftron.pdfnet.widget.InertCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewModePickerDialogFragment extends DialogFragment {

    final static private int MODE_SINGLEPAGE = 0;
    final static private int MODE_CONTINUOUS = 1;
    final static private int MODE_FACING = 2;
    final static private int MODE_FACINGCOVER = 3;
    final static private int MODE_NIGHTMODE = 4;
    final static private int MODE_ROTATION = 5;
    final static private int MODE_THUMBNAIL = 6;
    final static private int MODE_ANTICLOCK_R0TATE = 7;

    /**
     * View fields stay null until initializeLayout_and_clicklistners binds them, so checkStatus
     * and showorhideOptions may only run after that binding.
     */
    RadioButton swipeRadio, scrollRadio;
    Switch singlePageCheck, doublePageCheck;

    LinearLayout singlePageLayout, doublePageLayout, clockwiseLayout, anticlockwiseLayout;
    ImageView themeWhiteImage, themeBlackImage;
    RelativeLayout navLayout;


    /**
     * Set in onAttach; every mode name and the dismiss notice go through it, so it must be
     * assigned before onCreateDialog builds the views.
     */
    private ViewModePickerDialogFragmentListener mListener;
    private ListView mViewModeListView;
    /**
     * Assigned in onCreateDialog before the layout is initialised, because checkStatus and
     * checkMode read it straight away.
     */
    private GoogleVersionPreferences mSharedPreferences;

    /**
     * If the parent activity doesn't implement this interface, a class cast
     * exception will be thrown.
     */
    public interface ViewModePickerDialogFragmentListener {
        /**
         * Called when a view mode is selected.
         */
        void onViewModeSelected(String name);

        /**
         * Called when th dialog fragment is getting dismissed.
         */
        void onViewModePickerDialogFragmentDismiss();
    }

    /**
     * Renders each entry map as an icon, a label and a check mark, reading the same three string
     * keys that getViewModeList writes.
     */
    private class ViewModeEntryAdapter extends ArrayAdapter<HashMap<String, Object>> {
        private Context mContext;
        private List<HashMap<String, Object>> mEntries;

        private class ViewHolder {
            protected ImageView icon;
            protected TextView text;
            protected InertCheckBox checkBox;
        }

        public ViewModeEntryAdapter(Context context, List<HashMap<String, Object>> entries) {
            super(context, 0, entries);
            mContext = context;
            mEntries = entries;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and looks up the child views only for a new row; a recycled row reuses the
            // ViewHolder stored in its tag and skips the findViewById calls.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.listview_item_view_mode_picker_list, null);

                holder = new ViewHolder();
                holder.icon = (ImageView) row.findViewById(R.id.item_view_mode_picker_list_icon);
                holder.text = (TextView) row.findViewById(R.id.item_view_mode_picker_list_text);
                holder.checkBox = (InertCheckBox) row.findViewById(R.id.item_view_mode_picker_list_checkbox);

                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            HashMap<String, Object> entry = mEntries.get(position);
            Drawable icon = (Drawable) entry.get("item_view_mode_picker_list_icon");
            String text = (String) entry.get("item_view_mode_picker_list_text");
            // Unboxing the Boolean throws NullPointerException if an entry lacks this key; every
            // map built by getViewModeList sets it.
            boolean isChecked = (Boolean) entry.get("item_view_mode_picker_list_checkbox");

            holder.icon.setImageDrawable(icon);
            holder.text.setText(text);
            // INVISIBLE rather than GONE keeps the check mark's space, so unchecked rows keep the
            // same layout as checked ones.
            holder.checkBox.setVisibility((isChecked ? View.VISIBLE : View.INVISIBLE));

            return (row);
        }
    }

    /**
     * Builds six entries in the order single page, continuous, facing, facing cover, night mode
     * and rotation; the first five are flagged checked and rotation is not.
     */
    private List<HashMap<String, Object>> getViewModeList() {
        List<HashMap<String, Object>> viewModes = new ArrayList<HashMap<String, Object>>();


        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("item_view_mode_picker_list_icon", this.getActivity().getResources().getDrawable(R.drawable.view_mode_single));
        map.put("item_view_mode_picker_list_text", this.getActivity().getResources().getString(R.string.pref_viewmode_singlepage));
        map.put("item_view_mode_picker_list_checkbox", true);
        viewModes.add(map);

        map = new HashMap<String, Object>();
        map.put("item_view_mode_picker_list_icon", this.getActivity().getResources().getDrawable(R.drawable.view_mode_continuous));
        map.put("item_view_mode_picker_list_text", this.getActivity().getResources().getString(R.string.pref_viewmode_continuous));
        map.put("item_view_mode_picker_list_checkbox", true);
        viewModes.add(map);

        map = new HashMap<String, Object>();
        map.put("item_view_mode_picker_list_icon", this.getActivity().getResources().getDrawable(R.drawable.view_mode_facing));
        map.put("item_view_mode_picker_list_text", this.getActivity().getResources().getString(R.string.pref_viewmode_facing));
        map.put("item_view_mode_picker_list_checkbox", true);
        viewModes.add(map);

        map = new HashMap<String, Object>();
        map.put("item_view_mode_picker_list_icon", this.getActivity().getResources().getDrawable(R.drawable.view_mode_cover_facing));
        map.put("item_view_mode_picker_list_text", this.getActivity().getResources().getString(R.string.pref_viewmode_facingcover));
        map.put("item_view_mode_picker_list_checkbox", true);
        viewModes.add(map);

        map = new HashMap<String, Object>();
        map.put("item_view_mode_picker_list_icon", this.getActivity().getResources().getDrawable(R.drawable.night_mode));
        map.put("item_view_mode_picker_list_text", this.getActivity().getResources().getString(R.string.pref_viewmode_nightmode));
        map.put("item_view_mode_picker_list_checkbox", true);
        viewModes.add(map);

        map = new HashMap<String, Object>();
        map.put("item_view_mode_picker_list_icon", this.getActivity().getResources().getDrawable(R.drawable.rotation));
        map.put("item_view_mode_picker_list_text", this.getActivity().getResources().getString(R.string.pref_viewmode_rotation));
        map.put("item_view_mode_picker_list_checkbox", false);
        viewModes.add(map);

        return (viewModes);
    }

    /**
     * Restores the controls from three stored flags and sends the matching layout name. For
     * example, swipe true, spread true and cover false checks the swipe radio, turns the single
     * page switch on, enables the double page switch but leaves it off, and sends "facing". With
     * swipe false it checks the scroll radio, hides the page options and sends "continuous". It
     * then highlights the stored theme image.
     */
    private void checkStatus() {

        if (mSharedPreferences.getSwipeOrScroll()) {
            //means swipe view is set previously
            Log.d("VIEWMODE", "mSharedPreferences.getISSPREADVIEW() = " + mSharedPreferences.getISSPREADVIEW());
            Log.d("VIEWMODE", "mSharedPreferences.getSwipeOrScroll() = " + mSharedPreferences.getSwipeOrScroll());
            swipeRadio.setChecked(mSharedPreferences.getSwipeOrScroll());
            Log.d("VIEWMODE", "mSharedPreferences.getISSPREADVIEW() = " + mSharedPreferences.getISSPREADVIEW());
            if (mSharedPreferences.getISSPREADVIEW()) {
                //means spread (facing) view was set previously
                singlePageCheck.setChecked(mSharedPreferences.getISSPREADVIEW());
                doublePageCheck.setEnabled(mSharedPreferences.getISSPREADVIEW());
                if (mSharedPreferences.getFACINGCOVER()) {
                    //means facing cover was set
                    doublePageCheck.setChecked(mSharedPreferences.getFACINGCOVER());
                    mListener.onViewModeSelected("facingcover");
                } else {
                    doublePageCheck.setChecked(mSharedPreferences.getFACINGCOVER());
                    mListener.onViewModeSelected("facing");
                }
            } else {
                singlePageCheck.setChecked(mSharedPreferences.getISSPREADVIEW());
                doublePageCheck.setEnabled(mSharedPreferences.getISSPREADVIEW());
                doublePageCheck.setChecked(mSharedPreferences.getISSPREADVIEW());
                mListener.onViewModeSelected("singlepage");

            }
        } else {
            // getSwipeOrScroll is false in this branch, so the argument is true and the scroll
            // radio becomes checked.
            scrollRadio.setChecked(!mSharedPreferences.getSwipeOrScroll());
            showorhideOptions(false);
            mListener.onViewModeSelected("continuous");

        }

        //checking for isDayMode
        if (mSharedPreferences.getDAYMODE()) {
            //means day mode(white) preferred
            themeWhiteImage.setBackgroundColor(Color.DKGRAY);
            themeBlackImage.setBackgroundColor(Color.TRANSPARENT);
        } else {
            themeBlackImage.setBackgroundColor(Color.DKGRAY);
            themeWhiteImage.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Sends "pref_blackmode" when day mode is stored and "pref_nightmode" otherwise, the same
     * names the theme click handlers send.
     */
    private void checkMode() {

        if (mSharedPreferences.getDAYMODE()) {
            //means day mode(white) preferred
            mListener.onViewModeSelected("pref_blackmode");
        } else {
            mListener.onViewModeSelected("pref_nightmode");
        }
    }

    /**
     * Acts only for the radio that became checked. Unchecking the other radio here fires its own
     * listener with false, and that call returns at once. Choosing swipe shows the page options
     * and sends "singlepage". Choosing scroll hides them, stores swipe as false and sends
     * "continuous"; the switch states and spread flags are left as they were.
     */
    protected void onModeRadioChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (buttonView.getId() == R.id.swipe_radio) {
                swipeRadio.setChecked(isChecked);
                scrollRadio.setChecked(!isChecked);
                showorhideOptions(isChecked);
                mSharedPreferences.setSwipeOrScroll(isChecked);
                mListener.onViewModeSelected("singlepage");
            } else if (buttonView.getId() == R.id.scroll_radio) {

                swipeRadio.setChecked(!isChecked);
                scrollRadio.setChecked(isChecked);
                showorhideOptions(!isChecked);
                mSharedPreferences.setSwipeOrScroll(!isChecked);
                mListener.onViewModeSelected("continuous");
            }

        }
    }


    /**
     * Order matters: views are bound first, stored state is applied next, and listeners are added
     * last so that restoring the controls writes no preferences.
     */
    public void initializeLayout_and_clicklistners(View rootView) {

        swipeRadio = (RadioButton) rootView.findViewById(R.id.swipe_radio);
        scrollRadio = (RadioButton) rootView.findViewById(R.id.scroll_radio);

        singlePageCheck = (Switch) rootView.findViewById(R.id.singlepage_check);
        doublePageCheck = (Switch) rootView.findViewById(R.id.doublepage_check);

        singlePageLayout = (LinearLayout) rootView.findViewById(R.id.singlepage_radio);
        doublePageLayout = (LinearLayout) rootView.findViewById(R.id.doublepage_radio);

        LinearLayout facingCoverCheck = (LinearLayout) rootView.findViewById(R.id.facing_cover_check);

        clockwiseLayout = (LinearLayout) rootView.findViewById(R.id.clockwise_layout);
        anticlockwiseLayout = (LinearLayout) rootView.findViewById(R.id.anticlockwise_layout);

        themeWhiteImage = (ImageView) rootView.findViewById(R.id.tron_theme_white);
        themeBlackImage = (ImageView) rootView.findViewById(R.id.tron_theme_black);

        ImageView backArrow = (ImageView) rootView.findViewById(R.id.backarrow_tron);
        ImageView rotateClock = (ImageView) rootView.findViewById(R.id.clockwise);
        ImageView rotateAnticlock = (ImageView) rootView.findViewById(R.id.anticlockwise);


        navLayout = (RelativeLayout) rootView.findViewById(R.id.navlayout);


        // Shows both option rows and clears both switches; checkStatus then re-checks them from
        // the stored flags, or hides them again in scroll mode.
        showorhideOptions(true);
        // checkStatus and checkMode each send a callback, so the host receives the stored layout
        // mode and theme every time the dialog is built.
        checkStatus();
        checkMode();

        swipeRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onModeRadioChanged(buttonView, isChecked);

            }
        });

        scrollRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onModeRadioChanged(buttonView, isChecked);

            }
        });

        singlePageCheck.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning this switch on stores spread as true and cover as false and sends
                // "facing"; the double page switch is enabled but starts off.
                if (isChecked) {
                    doublePageCheck.setEnabled(true);
                    doublePageCheck.setChecked(false);
                    mSharedPreferences.setISSPREADVIEW(isChecked);
                    mSharedPreferences.setFACINGCOVER(!isChecked);
                    mListener.onViewModeSelected("facing");
                } else {
                    doublePageCheck.setEnabled(false);
                    // If the double page switch was on, this fires its listener, which stores
                    // spread as true and sends "facing". The writes below run after it and leave
                    // both flags false, so "singlepage" is the last name sent.
                    doublePageCheck.setChecked(false);
                    mSharedPreferences.setISSPREADVIEW(isChecked);
                    mSharedPreferences.setFACINGCOVER(isChecked);
                    mListener.onViewModeSelected("singlepage");
                }


            }
        });

        doublePageCheck.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                // On stores spread and cover as true and sends "facingcover". Off stores spread as
                // true (!false) and cover as false, falling back to "facing".
                if (isChecked) {

                    mSharedPreferences.setISSPREADVIEW(isChecked);
                    mSharedPreferences.setFACINGCOVER(isChecked);
                    mListener.onViewModeSelected("facingcover");
                } else {
                    mSharedPreferences.setISSPREADVIEW(!isChecked);
                    mSharedPreferences.setFACINGCOVER(isChecked);
                    mListener.onViewModeSelected("facing");
                }
            }
        });

        // Highlights the chosen theme image with dark gray, clears the other, stores day mode as
        // true and sends the same name checkMode uses.
        themeWhiteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeWhiteImage.setBackgroundColor(Color.DKGRAY);
                themeBlackImage.setBackgroundColor(Color.TRANSPARENT);

                mSharedPreferences.setDAYMODE(true);
                mListener.onViewModeSelected("pref_blackmode");
            }
        });

        themeBlackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeWhiteImage.setBackgroundColor(Color.TRANSPARENT);
                themeBlackImage.setBackgroundColor(Color.DKGRAY);

                mSharedPreferences.setDAYMODE(false);
                mListener.onViewModeSelected("pref_nightmode");
            }
        });

        // Rotation only sends a name; nothing is stored, so checkStatus never restores a rotation.
        clockwiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onViewModeSelected("rotation");
            }
        });
        anticlockwiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onViewModeSelected("rotation_anticlock");
            }
        });


        // Closing through the nav bar calls dismiss, which reaches onDismiss and notifies the
        // host.
        navLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


    }


    /**
     * A host that does not implement the listener fails here with a ClassCastException naming the
     * activity, before any dialog is built.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the ViewModePickerDialogFragmentListener so we can send events to the host
            mListener = (ViewModePickerDialogFragmentListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement ViewModePickerDialogFragmentListener.");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Must run before initializeLayout_and_clicklistners, whose checkStatus call reads these
        // preferences.
        mSharedPreferences = GoogleVersionPreferences.getGoogleAppVersion(getActivity());
        // Inflated with no parent, because the AlertDialog supplies the container through setView.
        View rootView = inflater.inflate(R.layout.pdfsettingswindow, null);

        builder.setView(rootView);
        initializeLayout_and_clicklistners(rootView);


        return (builder.create());
    }

    /**
     * Notifies the host before the base class finishes the dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        mListener.onViewModePickerDialogFragmentDismiss();

        super.onDismiss(dialog);
    }

    /**
     * True makes both option rows visible and clears both switches. Once the switch listeners are
     * installed, that clearing fires them and can rewrite the spread and cover flags. False hides
     * the rows and leaves the switch states unchanged.
     */
    public void showorhideOptions(boolean isswipeView) {
        if (isswipeView) {
            //means swipeView
            //make visible
            singlePageLayout.setVisibility(View.VISIBLE);
            doublePageLayout.setVisibility(View.VISIBLE);

            singlePageCheck.setChecked(false);
            doublePageCheck.setChecked(false);

        } else {
            //make gone
            singlePageLayout.setVisibility(View.GONE);
            doublePageLayout.setVisibility(View.GONE);
        }

    }
}
