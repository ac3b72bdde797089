/*
 * Shows a dialog with a fixed palette of color buttons and reports the chosen color through a
 * callback. The constructor's type picks which layout to inflate. Every ImageView in that layout,
 * however deeply nested, is wired to one shared click handler. A tap stores the color in mColor,
 * passes it to any registered listener and closes the dialog, while Cancel closes it without
 * notifying anyone.
 */
package pdftron.PDF.Controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pdftron.pdf.tools.R;

public class SimpleColorPickerDialog extends AlertDialog {

    /**
     * Type codes passed to the constructors; getView maps each to its own layout resource.
     */
    public static final int TYPE_SIMPLE_SHAPE = 0;
    public static final int TYPE_FREE_TEXT = 1;
    public static final int TYPE_HIGHLIGHT = 2;
    public static final int TYPE_TEXT_MARKUP = 3;
    public static final int TYPE_FILL = 4;

    public interface OnColorClickListener {
        public void onColorClicked(int color);
    }

    private Context mContext;
    private int mType;
    private int mColor;
    private View.OnClickListener mOnClickListener;
    private OnColorClickListener mListener;

    public SimpleColorPickerDialog(Context context, int type) {
        super(context);
        init(context, type);
    }

    public SimpleColorPickerDialog(Context context, int theme, int type) {
        super(context, theme);
        init(context, type);
    }

    /**
     * Picks the layout for mType, inflates it and attaches the color handler to its buttons before
     * it is handed to setView.
     */
    private View getView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Default for TYPE_SIMPLE_SHAPE and for any type value not matched below.
        int id = R.layout.controls_simple_color_picker_dialog_simpleshape;
        switch (mType) {
            case TYPE_FREE_TEXT: id = R.layout.controls_simple_color_picker_dialog_freetext; break;
            case TYPE_HIGHLIGHT: id = R.layout.controls_simple_color_picker_dialog_highlight; break;
            case TYPE_TEXT_MARKUP: id = R.layout.controls_simple_color_picker_dialog_textmarkup; break;
            case TYPE_FILL: id = R.layout.controls_simple_color_picker_dialog_fill; break;
        }
        View view = inflater.inflate(id, null);
        // The cast requires the layout's root view to be a ViewGroup.
        setOnClickListener((ViewGroup)view);
        return view;
    }

    private void init(Context context, int type) {
        mContext = context;
        mType = type;

        // Starts as transparent, the same value the no-color button sets.
        mColor = mContext.getResources().getColor(R.color.transparent);

        setView(getView());

        setTitle(mContext.getResources().getString(R.string.controls_simplecolorpicker_dialog_title));

        // Cancel only dismisses, so the listener is never called on this path.
        setButton(BUTTON_NEGATIVE, mContext.getResources().getString(R.string.controls_misc_cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SimpleColorPickerDialog.this.dismiss();
            }
        });
    }

    private void setOnClickListener(ViewGroup layout) {
        // One instance is shared by every palette button, and its view id selects the color.
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ImageView whose id matches none of these keeps the previous mColor but still
                // reports it and dismisses.
                if (v.getId() == R.id.controls_simple_color_picker_dialog_btn_nocolor) {
                    mColor = mContext.getResources().getColor(R.color.transparent);
                } else if (v.getId() == R.id.controls_simple_color_picker_dialog_btn_red) {
                    mColor = mContext.getResources().getColor(R.color.red);
                } else if (v.getId() == R.id.controls_simple_color_picker_dialog_btn_orange) {
                    mColor = mContext.getResources().getColor(R.color.orange);
                } else if (v.getId() == R.id.controls_simple_color_picker_dialog_btn_yellow) {
                    mColor = mContext.getResources().getColor(R.color.yellow);
                } else if (v.getId() == R.id.controls_simple_color_picker_dialog_btn_green) {
                    mColor = mContext.getResources().getColor(R.color.green);
                } else if (v.getId() == R.id.controls_simple_color_picker_dialog_btn_blue) {
                    mColor = mContext.getResources().getColor(R.color.blue);
                } else if (v.getId() == R.id.controls_simple_color_picker_dialog_btn_violet) {
                    mColor = mContext.getResources().getColor(R.color.violet);
                } else if (v.getId() == R.id.controls_simple_color_picker_dialog_btn_black) {
                    mColor = mContext.getResources().getColor(R.color.black);
                } else if (v.getId() == R.id.controls_simple_color_picker_dialog_btn_brown) {
                    mColor = mContext.getResources().getColor(R.color.brown);
                }

                // The listener is optional and is read at click time, so it may be set any time
                // before a tap.
                if (mListener != null) {
                    mListener.onColorClicked(mColor);
                }

                SimpleColorPickerDialog.this.dismiss();
            }
        };

        // Walks the tree depth-first, giving ImageViews the handler and recursing into everything
        // else, so each non-ImageView child must be a ViewGroup or the cast throws.
        int childCount = layout.getChildCount();
        for (int i=0; i<childCount; i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ImageView) {
                child.setOnClickListener(mOnClickListener);
            } else {
                setOnClickListener((ViewGroup) child);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks, but taps still dismiss the
     * dialog.
     */
    public void setOnColorClickListener(OnColorClickListener listener) {
        mListener = listener;
    }

}
