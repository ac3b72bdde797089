/*
 * Supplies four sort-option rows to a list and shows a check mark on the row whose position equals
 * the static az. The int constructor turns a sort order code into that position (5→0, 6→1, 40→2,
 * 41→3). Every getView call turns az back into the same code and writes it into
 * BaseActivity.currentSortOrder. The row order must stay the same in both constructors, because
 * the positions in the mapping refer to it.
 */
package com.zendanor.client.android.bookstore.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.lexisnexis.lexread.R;

import java.util.ArrayList;
import java.util.List;

public class SortingAdapter extends android.widget.BaseAdapter {

	private List<String> arrayList = new ArrayList<String>();
	/**
	 * Static, so it is shared by every instance and keeps its last value when a new adapter is
	 * built with the Context constructor or with an unknown code.
	 */
	public static int az;

	/**
	 * Takes the four labels from string resources and leaves az unchanged.
	 */
	public SortingAdapter(Context context) {
		arrayList.add(context.getResources().getString(
				R.string.sort_title_A_Z));
		arrayList.add(context.getResources().getString(
				R.string.sort_title_Z_A));
		arrayList.add(context.getResources().getString(
				R.string.sort_Published_New_Old));
		arrayList.add(context.getResources().getString(
				R.string.sort_Published_Old_New));
	}

	/**
	 * Uses fixed English labels in the same order as the resource-based constructor. A code
	 * outside 5, 6, 40 and 41 leaves az as it was.
	 */
	public SortingAdapter(int currentSortOrder) {
		arrayList.add("By Title (A-Z)");
		arrayList.add("By Title (Z-A)");
		arrayList.add("By Published Date (New - Old)");
		arrayList.add("By Published Date (Old - New)");
		// Map the sort order code to the position of its entry in the list
		if (currentSortOrder == 41) {
			az = 3;
		} else if (currentSortOrder == 40) {
			az = 2;
		} else if (currentSortOrder == 5) {
			az = 0;
		} else if (currentSortOrder == 6) {
			az = 1;
		}

	}

	@Override
	public int getCount() {
		// The list is created at field initialisation, so the null branch is not reached here and
		// the count is 4.
		return arrayList != null ? arrayList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return arrayList != null ? arrayList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, -1.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		// A new row is inflated on every call; convertView is not reused.
		View view = layoutInflater.inflate(R.layout.listitem2, null);
		TextView textView = (TextView) view.findViewById(R.id.text1);
		ImageView imageView = (ImageView) view.findViewById(R.id.checkmark);
		if (az == position) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.INVISIBLE);
		}

		textView.setTextColor(Color.BLACK);
		textView.setText(arrayList.get(position));
		// Map the selected list position back to its sort order code
		if (az == 3) {
			// Since az does not depend on position, each row drawn writes the same code, e.g. az 2
			// always writes 40.
			BaseActivity.currentSortOrder = 41;
		} else if (az == 2) {
			BaseActivity.currentSortOrder = 40;
		} else if (az == 0) {
			BaseActivity.currentSortOrder = 5;
		} else if (az == 1) {
			BaseActivity.currentSortOrder = 6;
		}
		return view;
	}

}
