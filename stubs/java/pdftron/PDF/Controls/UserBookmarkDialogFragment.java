// Stand-in for the PDF SDK, which is a renderer and is not served here: the user's page bookmarks, kept in the
// document's catalog (saved with it) as [page title] pairs. Add marks the current page; a long press renames or
// deletes; a click tells the host activity.
package pdftron.PDF.Controls;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;

public class UserBookmarkDialogFragment extends DocListFragment {

    public interface UserBookmarkDialogFragmentListener {
        void onUserBookmarkClicked(int pageNumber);
    }

    private static final COSName USER_BOOKMARKS = COSName.getPDFName("UserBookmarks");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        Button add = new Button(getActivity());
        add.setText("Add bookmark");
        add.setEnabled(pd() != null);
        add.setOnClickListener(v -> {
            int page = mPdfViewCtrl.getCurrentPage();
            COSArray mark = new COSArray();
            mark.add(COSInteger.get(page));
            mark.add(new COSString("Page " + page));
            marks(pd()).add(mark);
            changed();
        });
        layout.addView(add, 0);
        mList.setOnItemLongClickListener((parent, view, position, id) -> {
            edit(position);
            return true;
        });
        return layout;
    }

    private void edit(final int position) {
        final EditText title = new EditText(getActivity());
        title.setText(mark(position).getString(1));
        new AlertDialog.Builder(getActivity()).setView(title)
                .setPositiveButton("Rename", (dialog, which) -> {
                    mark(position).set(1, new COSString(title.getText().toString()));
                    changed();
                })
                .setNeutralButton("Delete", (dialog, which) -> {
                    marks(pd()).remove(position);
                    changed();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void changed() {
        mPdfViewCtrl.getDoc().setModified();
        refresh();
    }

    private static COSArray marks(PDDocument pd) {
        COSDictionary catalog = pd.getDocumentCatalog().getCOSObject();
        COSArray marks = catalog.getCOSArray(USER_BOOKMARKS);
        if (marks == null) {
            marks = new COSArray();
            catalog.setItem(USER_BOOKMARKS, marks);
        }
        return marks;
    }

    private COSArray mark(int position) {
        return (COSArray) marks(pd()).getObject(position);
    }

    @Override
    void load(PDDocument pd) {
        for (int i = 0; i < marks(pd).size(); i++) {
            mAdapter.add(mark(i).getString(1));
        }
    }

    @Override
    void onItemClick(PDDocument pd, int position) {
        if (getActivity() instanceof UserBookmarkDialogFragmentListener) {
            ((UserBookmarkDialogFragmentListener) getActivity()).onUserBookmarkClicked(mark(position).getInt(0));
        }
    }
}
