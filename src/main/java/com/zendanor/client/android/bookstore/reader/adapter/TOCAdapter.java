/*
 * Lists table-of-contents entries, indenting each title by its nesting level and highlighting one
 * selected position. A new row is inflated on every getView call, and the title is passed through
 * Html.fromHtml so markup in titles is rendered.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;

import java.util.List;

public class TOCAdapter extends BaseAdapter {

	public static class ViewHolder {

	}

	/**
	 * Static, so every TOCAdapter shares one selected position. It starts at 0, so the first row
	 * is highlighted until setSelectedPos is called.
	 */
	public static int selected;
	private List<TOCItem> items;

	private Context context;

	/**
	 * Leaves items and context null. getCount then returns 0, so getView, which needs the context
	 * for its font, is never reached.
	 */
	public TOCAdapter() {
	}

	public TOCAdapter(Context context, List<TOCItem> items) {
		this.items = items;

		this.context= context;

		List<Itemref> spinelist = EPUBManager.spineList;

	}

	/**
	 * Builds one tab per level. For example, level 2 gives "\t\t", and level 0 or a negative level
	 * gives "".
	 */
	private String getTab(int level) {
		String fin = "";

		for (int i = 0; i < level; i++)
			fin += "\t";

		return fin;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getSelectedPos() {
		return selected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored and a fresh row is inflated each time, so the highlight from
		// another position is never carried over to an unselected row.
		convertView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.epub_toc_item, null);
		TextView tocText = (TextView) convertView
				.findViewById(R.id.toc_item_chapter_name);

		Typeface mFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/roboto_medium.ttf");
		tocText.setTypeface(mFont);

		if (position == getSelectedPos()) {
			convertView.setBackgroundColor(Color.argb(180, 101, 126, 170));
			tocText.setTextColor(Color.WHITE);
		}

		TOCItem tocitem = items.get(position);
		String text = "";
		// For level 3, title "Intro" becomes "\t\t\tIntro"; level 0 uses the title unchanged.
		if (tocitem.getLevel() == 0)
			text = tocitem.getTitle();
		else
			text = getTab(tocitem.getLevel()) + tocitem.getTitle();

		tocText.setText(Html.fromHtml(text));
		return convertView;
	}

	public void setSelectedPos(int val) {
		selected = val;
	}

}
