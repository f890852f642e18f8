/*
 * Joins several ListAdapters end to end into one list. Each lookup walks the sections, subtracting
 * each section's count from the position until the position falls inside one, then delegates to
 * that section with the local position. A shared observer on every section forwards its changes as
 * a change of the whole list.
 */
package com.garbenor.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of sections, each its own adapter, shown one after the other. Rows of different
 * sections are not recycled into each other.
 */
public class SectionIndexerAdapter extends BaseAdapter {

	private final List<ListAdapter> mSections = new ArrayList<ListAdapter>();
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	public void addSection(ListAdapter adapter) {
		mSections.add(adapter);
		adapter.registerDataSetObserver(mObserver);
		notifyDataSetChanged();
	}

	public void clear() {
		for (ListAdapter adapter : mSections) {
			// Unregistered before the list is dropped, so old sections no longer trigger redraws.
			adapter.unregisterDataSetObserver(mObserver);
		}
		mSections.clear();
		notifyDataSetChanged();
	}

	/** The list position of a section's first row. */
	public int getPositionForSection(int section) {
		int pos = 0;
		// Sections at or past the end are not counted, so any section number from size() upward
		// gives the total. With sections of 3, 2 and 4 rows, section 2 starts at 5 and the count
		// is 9.
		for (int i = 0; i < section && i < mSections.size(); i++) {
			pos += mSections.get(i).getCount();
		}
		return pos;
	}

	@Override
	public int getCount() {
		return getPositionForSection(mSections.size());
	}

	@Override
	public Object getItem(int position) {
		for (ListAdapter adapter : mSections) {
			// Take position 4 in that list: 4 is not under 3, so it becomes 1, which is under 2
			// and yields the second section's row 1. A position past all sections returns null.
			if (position < adapter.getCount()) {
				return adapter.getItem(position);
			}
			position -= adapter.getCount();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Keeps the ListView from recycling rows at all, which pairs with getView passing null as
		// convertView to each section.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Makes the ListView ask isEnabled row by row, so each section's disabled rows stay
		// disabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (ListAdapter adapter : mSections) {
			if (position < adapter.getCount()) {
				return adapter.isEnabled(position);
			}
			position -= adapter.getCount();
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (ListAdapter adapter : mSections) {
			if (position < adapter.getCount()) {
				return adapter.getView(position, null, parent);
			}
			position -= adapter.getCount();
		}
		return null;
	}
}
