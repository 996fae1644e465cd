/*
 * Adapter that forwards each BaseAdapter call to a wrapped BaseAdapter, including change
 * notification and observer registration. A list can hold this wrapper while the wrapped adapter
 * supplies the counts, ids and row views.
 */
package com.ixsano.geogadtours;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class DelegatingAdapter extends BaseAdapter {
	/**
	 * Only the constructor sets this. Every method dereferences it, so a null wrapped adapter
	 * makes each call throw NullPointerException.
	 */
	BaseAdapter wrapped = null;
	
	public DelegatingAdapter(BaseAdapter wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrapped.areAllItemsEnabled();
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return wrapped.getView(position, convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		return wrapped.isEmpty();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrapped.isEnabled(position);
	}

	@Override
	public void notifyDataSetChanged() {
		// Observers registered through this wrapper are stored on the wrapped adapter, so the
		// change notices sent by this call and by the wrapped adapter's own notifications reach
		// them.
		wrapped.notifyDataSetChanged();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		wrapped.registerDataSetObserver(observer);		
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		wrapped.unregisterDataSetObserver(observer);
	}
	
	
	
}
