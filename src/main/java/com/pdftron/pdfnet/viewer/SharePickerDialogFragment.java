package com.pdftron.pdfnet.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.DialogFragment;

import com.zendanor.client.android.bookstore.reader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A dialog picker that shows a list of share modes.
 */
public class SharePickerDialogFragment extends DialogFragment {

    /**
     * Share mode
     */
    public final static int MODE_SHARE = 0;

    /**
     * Print mode
     */
    public final static int MODE_PRINT = 1;

    /**
     * The listener to detect the selection and dismiss events of {@link SharePickerDialogFragment}.
     */
    public interface SharePickerDialogFragmentListener {

        /**
         * Called when the dialog is dismissed.
         */
        public void onSharePickerDialogFragmentDismiss();

        /**
         * Called when a share mode is selected.
         */
        public void onShareModeSelected(int mode);
    }

    /**
     * Set in onAttach and used by the item click and onDismiss.
     */
    private SharePickerDialogFragmentListener mListener;
    private ListView mShareModeListView;

    /**
     * Constructs a simple collection to support list items stored in hash maps.
     */
    private List<HashMap<String, Object>> getShareModeList() {
        // List order defines the mode values: the clicked position is passed as the mode, so index
        // 0 must stay share (MODE_SHARE) and index 1 print (MODE_PRINT).
        List<HashMap<String, Object>> listItems = new ArrayList<>();

        // Add Share mode
        HashMap<String, Object> map = new HashMap<>();
        // This key must match the "from" key given to the SimpleAdapter in onCreateDialog.
        map.put("item_share_mode_picker_list_text", getActivity().getResources().getString(
                R.string.action_file_share));
        listItems.add(map);

        // Add Print mode
        map = new HashMap<>();
        map.put("item_share_mode_picker_list_text", getActivity().getResources().getString(
                R.string.action_file_print));
        listItems.add(map);

        return listItems;
    }

    /**
     * Creates a new instance of {@link SharePickerDialogFragment}.
     *
     * @return An instance of {@link SharePickerDialogFragment}.
     * @see DialogFragment
     */
    public static SharePickerDialogFragment newInstance() {
        return new SharePickerDialogFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            // Fails at attach time if the activity cannot receive selection and dismiss events.
            mListener = (SharePickerDialogFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString()
                            + " must implement SharePickerDialogFragmentListener.");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // No parent exists yet for a dialog view, so it is inflated with a null root and the
        // builder attaches it.
        View dialogView = inflater.inflate(R.layout.fragment_share_mode_picker_dialog, null);

        builder.setView(dialogView);

        mShareModeListView = (ListView) dialogView.findViewById(R.id.fragment_share_mode_picker_dialog_listview);
        mShareModeListView.setItemsCanFocus(false);

        SimpleAdapter shareModeAdapter = new SimpleAdapter(getActivity(),
                getShareModeList(), R.layout.listview_item_share_mode_picker_list, new String[] {
                "item_share_mode_picker_list_text" }, new int[] {
                R.id.item_share_mode_picker_list_text });
        mShareModeListView.setAdapter(shareModeAdapter);

        mShareModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position doubles as the mode constant, relying on the order built in
                // getShareModeList.
                mListener.onShareModeSelected(position);
                // Dismissing also triggers onDismiss, so a selection is always followed by the
                // dismiss callback.
                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Fires on every dismissal, whether after a selection or when the dialog is cancelled.
        mListener.onSharePickerDialogFragmentDismiss();
        super.onDismiss(dialog);
    }
}
