/*
 * Feeds a list view from a SearchData list that the caller owns. getCount and getItem read that
 * list directly, and each row's id is its position. getView reuses a recycled row or inflates the
 * platform's two-line row. It puts the chapter name, rendered as HTML, on the first line and the
 * hit count, worded by a plural resource, on the second.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;

import java.util.ArrayList;

/** The book search's result rows: each chapter's name over its number of hits. */
public class SearchAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied, so the caller's later changes show after
	 * notifyDataSetChanged.
	 */
	private final ArrayList<SearchData> results;

	public SearchAdapter(ArrayList<SearchData> results) {
		this.results = results;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id changes whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no recycled row; false lets ListView attach the row itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		SearchData data = results.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(Html.fromHtml(String.valueOf(data.getChapterName())));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(
				parent.getResources().getQuantityString(R.plurals.search_hits, data.getCount(), data.getCount()));
		return convertView;
	}
}
