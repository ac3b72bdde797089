/*
 * Lists one book's bookmarked page numbers for a PDF reader, read from the bookmark database
 * through BookmarksHelper. The constructor loads the pages at once. In delete mode, a row's button
 * deletes that page's bookmark, reloads the list and redraws it. closeDatabase releases the helper
 * the adapter opened.
 */
package com.zendanor.bowker.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lexisnexis.lexread.R;
import com.zendanor.bowker.android.db_client.BookmarksHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A PDF book's bookmarked pages from bsabookmark.db, in page order: "Page N", or "Page Cover "
 * for page 0. In delete mode each row has a Delete button that removes its bookmark.
 */
public class BookmarksPDFAdapter extends BaseAdapter {

	private final Context context;
	private final String bookId;
	private final BookmarksHelper helper;
	private final List<String> pages = new ArrayList<String>();
	private boolean imgDelete;
	private Object visibleHolder;
	private ListView list;

	public BookmarksPDFAdapter(Context context, String bookId) {
		this(context, false, bookId);
	}

	public BookmarksPDFAdapter(Context context, boolean showIcon, String bookId) {
		this.context = context;
		this.bookId = bookId;
		// Whether the Delete buttons start out visible.
		this.imgDelete = showIcon;
		helper = new BookmarksHelper(context);
		load();
	}

	private void load() {
		pages.clear();
		// page_no is stored as TEXT, so the cast is needed for numeric order. As text, "10" would
		// sort before "2".
		Cursor cursor = helper.getReadableDatabase().query("bookmarks", new String[] {"page_no"}, "book_id = ?",
				new String[] {bookId}, null, null, "CAST(page_no AS INTEGER)");
		while (cursor.moveToNext()) {
			// Pages are kept as the stored strings. getView compares them with "0" and delete
			// matches them as text.
			pages.add(cursor.getString(0));
		}
		cursor.close();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object getItem(int position) {
		return pages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so the text, the button's visibility and its listener are all set
		// again for every position.
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.bookmark_row, parent, false);
		final String page = pages.get(position);
		((TextView) row.findViewById(R.id.bookmark_text)).setText("0".equals(page) ? "Page Cover " : "Page " + page);
		View delete = row.findViewById(R.id.bookmark_delete);
		delete.setVisibility(imgDelete ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener holds this row's page, so it removes that page's bookmark even if
				// the row is reused later. Every row with the same book and page goes with it.
				helper.getWritableDatabase().delete("bookmarks", "book_id = ? AND page_no = ?", new String[] {bookId, page});
				load();
				notifyDataSetChanged();
			}
		});
		return row;
	}

	public Object getVisibleHolder() {
		return visibleHolder;
	}

	public void setVisibleHolder(Object visibleHolder) {
		this.visibleHolder = visibleHolder;
	}

	public void setList(ListView list) {
		this.list = list;
	}

	public void setImgDelete(boolean imgDelete) {
		// Does not redraw the list by itself; the caller must call notifyDataSetChanged for the
		// buttons to appear or hide.
		this.imgDelete = imgDelete;
	}

	public void closeDatabase() {
		helper.close();
	}
}
