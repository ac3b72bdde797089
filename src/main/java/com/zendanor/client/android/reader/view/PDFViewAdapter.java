package com.zendanor.client.android.reader.view;

import android.graphics.Bitmap;

/**
 * {@link PDFViewAdapter} provides page data, rendering and navigation for the PDF Reader.
 * 
 */
public abstract class PDFViewAdapter {

	/**
	 * A {@link PdfViewObserver} is registered with a {@link PDFViewAdapter}
	 * and updated when the page changes.
	 * 
	 */
	public interface PdfViewObserver {

		public void update(int type);
	}

	/**
	 * Only one observer is kept. Registering another replaces it.
	 */
	protected PdfViewObserver	observer;

	/**
	 * Returns the current PDF page height.
	 */
	public abstract float getCurrentPageHeight();

	/**
	 * Returns the current PDF page width.
	 */
	public abstract float getCurrentPageWidth();

	/**
	 * Method which is call for moving PDF reader to the first Page of the Book.
	 */
	public abstract void moveFirst();

	/**
	 * Moves the PDF Reader to the next Page.
	 */
	public abstract void moveNext();

	/**
	 * Moves the PDF Reader to the previous Page.
	 */
	public abstract void movePrevious();

	/**
	 * Method which is call for moving PDF reader to the last Page of the Book.
	 */
	public abstract void moveLast();

	/**
	 * Method for searching text on the PDF reader.
	 */
	public abstract void search();

	/**
	 * Method is to highlight the text on PDF reader.
	 */
	public abstract void highlight();

	/**
	 * Method is for adding and viewing notes on PDF Reader.
	 */
	public abstract void addNotes();

	/**
	 * Method is to Go to Page described by page number.
	 */
	public abstract void movePage(int pageNumber);

	/**
	 * The caller passes a bitmap of exactly rw by rh. (rx, ry) is its top-left corner within the
	 * page scaled to pageWidth by pageHeight.
	 */
	public abstract void render(Bitmap resultBitmap, int pageWidth, int pageHeight, int rx, int ry, int rw, int rh);

	public abstract void destory();

	/**
	 * Method is used to get Current page number of PDF Reader.
	 */
	public abstract int getPageNumber();

	/**
	 * Makes the observer refit the current page to its screen.
	 */
	public void fitScreen() {
		this.notifyPageNavigation();

	}

	public void notifyPageNavigation() {
		if (this.observer != null) {
			// Type 1 is the only value sent. Nothing is sent when no observer is registered.
			this.observer.update(1);
		}

	}

	public void registerObserver(PdfViewObserver observer) {
		this.observer = observer;

	}

	/**
	 * Later notifications are dropped until an observer is registered again.
	 */
	public void unRegisterObserver() {
		this.observer = null;

	}

}
