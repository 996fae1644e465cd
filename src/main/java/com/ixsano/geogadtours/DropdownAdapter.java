package com.ixsano.geogadtours;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is an adapter for an AutoCompleteTextView
 */
public class DropdownAdapter extends BaseAdapter implements Filterable {

    /**
     * Number of fixed entries (i.e., those other than the
     * ones matching the user's search string)
     */
    private final int fixedCount = 5;
    /**
     * Inflates the cell layouts
     */
    private LayoutInflater inflater;
    /**
     * Lock used to modify the content of {@link #items}. Any write operation performed on the
     * array should be synchronized on this lock. This lock is also used by the filter
     * (see {@link #getFilter()} to make a synchronized copy of the original array of data.
     */
    final Object lock = new Object();
    /**
     * The list of items that this class holds
     */
    List items;
    /**
     * Copy of all items, used for filtering
     */
    ArrayList allItems;
    /**
     * Whether this class has a fixed option - i.e., "Use my current location"
     */
    boolean hasCurrentLocOption = false;
    /**
     * Whether this class has a fixed option - i.e., "Use current map view"
     */
    boolean hasMapOption = false;
    /**
     * Whether this class has been initialized
     */
    private boolean initialized = false;
    /**
     * Specifies where the filter can be found
     */
    private SuggestionFilter filter;
    /**
     * The drop down resource ID to use
     */
    private int dropDownResId;
    /**
     * The view resource ID to use
     */
    private int viewResId;
    /**
     * Current loc text
     */
    String currentLocText = null, mapOptionText = null;
    /**
     * Text for "clear search" option
     */
    private String clearSearchText = null;
    /**
     * The id of the TextView where the adapter will place its text
     */
    private int textViewId = 0;
    private boolean dirty = true;
    private Context context;

    /**
     * textViewResourceId is used as the layout for both row and drop-down views. textViewId is 0,
     * so the whole layout must be a TextView.
     */
    public DropdownAdapter(Context context, int textViewResourceId,
                           List list) {
        super();

        init(context, textViewResourceId, 0, list);
    }

    /**
     * Starts with an empty list, so no fixed options are detected.
     */
    public DropdownAdapter(Context context, int resource) {
        super();
        ArrayList list = new ArrayList();
        init(context, resource, 0, list);
    }

    /**
     * Creates the actual view.
     *
     * @param position    - Position in the view
     * @param convertView - View to be used
     * @param parent      - Parent view of the convertView being used
     * @param resource    - The resource of the view
     * @return the view
     */
    private View createView(int position, View convertView, ViewGroup parent,
                            int resource) {
        View view = null;
        TextView text;
        String item = getItem(position).toString();
        // view is always null here, so convertView is never reused and each call inflates a new
        // view.
        if (view == null) {
            // Fixed rows are recognised by text equality. An ordinary item with the same text
            // would also get the icon layout and no text.
            if (item.equals(currentLocText)) {
                // Inflating with a null parent ignores the layout params of the XML root.
                view = inflater.inflate(R.layout.dropdownimage, null);
                ImageView image = (ImageView) view.findViewById(R.id.pic);
                Drawable picture = context.getResources().getDrawable(
                        R.drawable.currentloc);
                image.setImageDrawable(picture);
            } else if (item.equals(mapOptionText)) {
                view = inflater.inflate(R.layout.dropdownimage, null);
                ImageView image = (ImageView) view.findViewById(R.id.pic);
                Drawable detail = context.getResources().getDrawable(
                        R.drawable.findonmap);
                image.setImageDrawable(detail);
            } else {
                // Otherwise inflate the view as usual
                view = inflater.inflate(resource, parent, false);
            }
        }

        // Icon rows keep the layout's own text; only other rows get their text set here.
        if (!(item.equals(currentLocText)) && !(item.equals(mapOptionText))) {
            try {
                if (textViewId == 0) {
                    // If no custom field is assigned, assume the whole resource is a TextView
                    text = (TextView) view;
                } else {
                    // Otherwise, find the TextView field within the layout
                    text = (TextView) view.findViewById(textViewId);

                }

            } catch (ClassCastException e) {
                // A layout or view that is not a TextView fails here rather than later in setText.
                throw new IllegalStateException(
                        "ArrayAdapter requires the resource ID to be a TextView", e);
            }

            text.setText(getItem(position).toString());
        }
        return view;
    }

    /**
     * Common code invoked by all constructors
     *
     * @param context          - Calling context
     * @param dropdownResource - Id of the layout resource used for views and drop down views
     * @param resource         - Id of the TextView within the layout, or 0
     * @param list             - The items to be used in this adapter
     */
    private void init(Context context, int dropdownResource, int resource,
                      List list) {
        this.context = context;
        // These texts identify the fixed rows both here and in SuggestionFilter.
        currentLocText = context.getResources().getString(R.string.currpostext);
        mapOptionText = context.getResources().getString(R.string.mapoptiontext);
        clearSearchText = context.getResources().getString(R.string.clearsearchtext);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dropDownResId = dropdownResource;
        // Both ids take the same value, so getView and getDropDownView inflate the same layout.
        viewResId = dropdownResource;
        items = list;
        textViewId = resource;
        // Note which fixed options the list contains
        if ((items != null) && (items.size() >= 0)) {
            if ((items.contains(currentLocText))) {
                hasCurrentLocOption = true;
            }
            if ((items.contains(mapOptionText))) {
                hasMapOption = true;
            }
        }
    }

    /*
     * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
    @Override
    public int getCount() {
        // Follows items, which publishResults replaces with the filtered list.
        return items.size();
    }

    /**
     * Get the drop down view for this adapter
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, dropDownResId);
    }

    /*
     * (non-Javadoc)
	 * 
	 * @see android.widget.Filterable#getFilter()
	 */
    @Override
    public Filter getFilter() {
        // Created on first use and then reused for the adapter's lifetime.
        if (filter == null) {

            filter = new SuggestionFilter(this);
        }

        return filter;
    }

    /**
     * Gets the item for a particular row in the adapter
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Gets the id for a particular row in the adapter
     */
    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change as filtering reorders rows.
        return position;
    }

    /**
     * Get the view for this adapter
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, viewResId);
    }

    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#notifyDataSetChanged()
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Marked on every change notification.
        dirty = true;
    }
}
