/*
 * List adapter that wraps another adapter of TourDetails items and shows each one as a deal row
 * with a checkbox. getView inflates a row through createView only when no recycled view is given,
 * then bindView fills it from the item and its position. A boolean array, one slot per item
 * counted at construction, holds checkbox state by position and can be read or replaced from
 * outside. Row and checkbox clicks go to listener objects that are given this adapter, and
 * openDeal launches a deal from the ids a row holder stores.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DealAdapter extends DelegatingAdapter
{
    /**
     * Checkbox state indexed by row position, sized to the wrapped adapter's count at construction
     * and read in bindView, so a position at or beyond that size throws.
     */
    boolean[] checked = null;
    private String listTitle = "Deal Faves";
    private Context context;
    private Activity activity;
    private LayoutInflater inflater;
	public DealAdapter(Activity activity, BaseAdapter adapter) {
		super(adapter);
		this.activity = activity;
		context = activity.getBaseContext();
		inflater = LayoutInflater.from(context);
		
		int size = adapter.getCount();
    	checked = new boolean[size];
    	for(int i = 0; i < size; i++)
    		checked[i] = false;
	}

	private View createView(TourDetails tempModel) {
		ViewHolder2 holder = new ViewHolder2();
		View v = null;
		// Expired rows use their own layout and get no row click listener.
		if(tempModel.hasExpired)
			v = inflater.inflate(R.layout.account_list_item_deal_problem, null);
		else
			v = inflater.inflate(R.layout.account_list_item_deal, null);

		holder.row = (RelativeLayout) v.findViewById(R.id.box);
		if(!tempModel.hasExpired)
			holder.row.setOnClickListener(new TagClickListener2(this));
		holder.titleView = (TextView) v.findViewById(R.id.title);
		holder.subtitleView = (TextView) v.findViewById(R.id.descr);
		holder.detailView = (TextView) v.findViewById(R.id.date);		
		holder.checkBox = (CheckBox) v.findViewById(R.id.checkbox);
		// The checkbox starts cleared here, and bindView then sets its real state from the checked
		// array.
		holder.checkBox.setChecked(false);
		holder.checkBox.setOnClickListener(new CheckClickListener(this));
		v.setTag(holder);
		return v;
	}
	
	public void reset() {
		
	}
	
	private View bindView(TourDetails tempModel, View v, int pos) {
		ViewHolder2 holder = (ViewHolder2) v.getTag();
		holder.dealId = tempModel.dealId;
		holder.bizPageId = tempModel.bizPageId;
		holder.bannerId = tempModel.bannerId;
		holder.campaignId = tempModel.campaignId;
		
		String titleText = tempModel.title;
		// Null or empty text leaves the view unchanged, so a recycled row keeps the text of the
		// item it showed before.
		if(titleText != null && titleText.length() > 0)
			holder.titleView.setText(titleText);
		String subtitleText = tempModel.descr;
		if(subtitleText != null && subtitleText.length() > 0)
			holder.subtitleView.setText(subtitleText);
		if(!tempModel.hasExpired) {
			String detailText = tempModel.expires;
			if(detailText != null && detailText.length() > 0)
				holder.detailView.setText("Expires: " + detailText);
		}
		holder.position = pos;
		holder.checkBox.setChecked(checked[pos]);
		v.setTag(holder);
		return v;
	}

	void openDeal(ViewHolder2 holder) {
    	int dealId = holder.dealId;
    	int bizPageId = holder.bizPageId;
    	int bannerId = holder.bannerId;
    	int campaignId = holder.campaignId;
		Deal.launch(activity, dealId, bizPageId, bannerId, campaignId, null, null);		
	}
	
    public void setListTitle(String title) {
    	if(title != null)
    		listTitle = title;
    }
	
    /**
     * Swaps in the caller's array by reference, and null keeps the current state; the new array
     * has to cover every position bindView will be asked for.
     */
    public void setChecked(boolean[] tempChecked) {
    	if(tempChecked != null)
    		checked = tempChecked;
    }	
    
    public boolean[] getChecked() {
    	return checked;
    }
    
	@Override
	public int getViewTypeCount()
	{
		// Two types, 0 for live rows and 1 for expired rows, so getView only receives a
		// convertView inflated from the same layout the item needs.
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		TourDetails model = (TourDetails)wrapped.getItem(position);
		return model.hasExpired ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TourDetails model = null;
		model = (TourDetails)wrapped.getItem(position);

		View v = null;
		if (convertView == null)
			v = createView(model);
		else
			v = convertView;
		
		v = bindView(model, v, position);
		return v;	
	}
}
