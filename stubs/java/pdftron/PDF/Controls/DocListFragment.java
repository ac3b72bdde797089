// Stand-in for the PDF SDK, which is a renderer and is not served here: the base of its bookmark, outline and
// annotation lists. It finds the page view in the host activity and lists what that view's document holds.
package pdftron.PDF.Controls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.IOException;

import pdftron.PDF.PDFViewCtrl;

abstract class DocListFragment extends Fragment {
    protected PDFViewCtrl mPdfViewCtrl;
    protected ArrayAdapter<String> mAdapter;
    protected ListView mList;

    /** Adds a label to mAdapter for each entry of the document. */
    abstract void load(PDDocument pd) throws IOException;

    abstract void onItemClick(PDDocument pd, int position) throws IOException;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPdfViewCtrl = findCtrl(getActivity().getWindow().getDecorView());
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        mList = new ListView(getActivity());
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener((parent, view, position, id) -> {
            try {
                onItemClick(pd(), position);
            } catch (IOException ignored) {
                // An entry whose target can't be read goes nowhere.
            }
        });
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refresh();
        return layout;
    }

    void refresh() {
        mAdapter.clear();
        if (pd() != null) {
            try {
                load(pd());
            } catch (IOException ignored) {
                // What was read before the error stays listed.
            }
        }
    }

    PDDocument pd() {
        return mPdfViewCtrl == null || mPdfViewCtrl.getDoc() == null ? null : mPdfViewCtrl.getDoc().getPDDocument();
    }

    private static PDFViewCtrl findCtrl(View view) {
        if (view instanceof PDFViewCtrl) return (PDFViewCtrl) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PDFViewCtrl ctrl = findCtrl(((ViewGroup) view).getChildAt(i));
                if (ctrl != null) return ctrl;
            }
        }
        return null;
    }
}
