/*
 * Keeps items in an ArrayList that backs getCount and getItem. Each mutator changes the list and
 * then calls notifyDataSetChanged, so subclasses only need to write getView.
 */
package com.garbenor.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over a list of items; every change redraws the list.
 */
public abstract class SetBaseAdapter<T> extends BaseAdapter {

	protected List<T> mListObject = new ArrayList<T>();

	@Override
	public int getCount() {
		return mListObject.size();
	}

	@Override
	public T getItem(int position) {
		// Throws for a position outside 0 to size-1.
		return mListObject.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItem(T item) {
		mListObject.add(item);
		notifyDataSetChanged();
	}

	public void replaceAll(Collection<T> items) {
		mListObject.clear();
		mListObject.addAll(items);
		notifyDataSetChanged();
	}

	public List<T> getAllItem() {
		// Returns the live list. Changes made through it skip the redraw, so callers must then
		// call notifyDataSetChanged themselves.
		return mListObject;
	}

	public void clear() {
		mListObject.clear();
		notifyDataSetChanged();
	}

	public void addAll(Collection<T> items) {
		mListObject.addAll(items);
		notifyDataSetChanged();
	}

	public void removeItem(T item) {
		// Matches by equals and removes only the first equal item.
		mListObject.remove(item);
		notifyDataSetChanged();
	}

	public void removeAllItem(List<T> items) {
		mListObject.removeAll(items);
		notifyDataSetChanged();
	}

	public void addAllItem(List<T> items) {
		addAll(items);
	}
}
