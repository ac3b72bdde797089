/*
 * Looks up a notebook tab's controls once from the inflated root and keeps them in public fields
 * that other classes read directly, with isEditMode as shared state the tabs check. Each colour
 * button stores its colour string as a keyed tag under its own view id, so a listener can read it
 * back with getTag(id). setListenerToFooterView routes all ten controls to one listener, while
 * BookmarkCheck toggles only the seven colour buttons.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.view.View;
import android.widget.Button;

import com.zendanor.client.android.bookstore.reader.R;

/**
 * The controls of a notebook tab (layout tab_hilitelist): Edit, Cancel and Delete, and the colour
 * buttons that filter highlights and notes, each tagged with its colour (none for "all").
 */
public class TabHeaderFooterView {

	public boolean isEditMode = false;
	public Button mEditbutton;
	public View mDeleteButton;
	public View mCancel;
	public View mColorButtonVoilet;
	public View mColorButtonBlue;
	public View mColorButtonGreen;
	public View mColorButtonYellow;
	public View mColorButtonRed;
	public View mColorButtonUnderLine;
	public View mColorButtonAll;

	public TabHeaderFooterView(View root) {
		mEditbutton = (Button) root.findViewById(R.id.editbutton);
		mDeleteButton = root.findViewById(R.id.deletebutton);
		mCancel = root.findViewById(R.id.cancelbutton);
		mColorButtonVoilet = color(root, EpubSelectionListener.VIEW_COLOR_CODE1, "#dfbdf9");
		mColorButtonBlue = color(root, EpubSelectionListener.VIEW_COLOR_CODE2, "#78b4f3");
		mColorButtonGreen = color(root, EpubSelectionListener.VIEW_COLOR_CODE3, "#91ec88");
		mColorButtonYellow = color(root, EpubSelectionListener.VIEW_COLOR_CODE4, "#ffff55");
		mColorButtonRed = color(root, EpubSelectionListener.VIEW_COLOR_CODE5, "#ff5b3b");
		mColorButtonUnderLine = color(root, EpubSelectionListener.VIEW_COLOR_CODE6, "underline");
		mColorButtonAll = color(root, EpubSelectionListener.VIEW_COLOR_CODE7, null);
	}

	private static View color(View root, int code, String color) {
		// findViewById returns null when the layout lacks the id, and setTag would then throw
		// NullPointerException, so every code must exist in the layout.
		View button = root.findViewById(code);
		// Reading the colour back needs the same key, as in button.getTag(code).
		button.setTag(code, color);
		return button;
	}

	private View[] colorButtons() {
		return new View[] {mColorButtonVoilet, mColorButtonBlue, mColorButtonGreen, mColorButtonYellow,
				mColorButtonRed, mColorButtonUnderLine, mColorButtonAll};
	}

	/** The bookmarks tab has no colours, so its colour buttons are hidden. */
	public void BookmarkCheck(boolean isBookmarkTab) {
		for (View button : colorButtons()) {
			button.setVisibility(isBookmarkTab ? View.GONE : View.VISIBLE);
		}
	}

	public void setListenerToFooterView(View.OnClickListener listener) {
		mEditbutton.setOnClickListener(listener);
		mDeleteButton.setOnClickListener(listener);
		mCancel.setOnClickListener(listener);
		for (View button : colorButtons()) {
			button.setOnClickListener(listener);
		}
	}
}
