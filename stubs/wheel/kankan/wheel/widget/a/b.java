/*
 * Stand-in for kankan.wheel.widget.a.b, the text adapter base of the obfuscated (shrunk)
 * android-wheel library, written for this project. Subclasses give the count (a()) and the text of
 * each item (a(int)); a(int, View, ViewGroup) inflates the row layout and puts the text in it.
 */
package kankan.wheel.widget.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class b {
    private final LayoutInflater inflater;
    private final int itemResource;
    private int itemTextResource;

    /** itemResource: the row layout; itemTextResource: id of its TextView (the app passes 0, then sets it with b(int)). */
    protected b(Context context, int itemResource, int itemTextResource) {
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.inflater = LayoutInflater.from(context);
    }

    /** Sets the id of the TextView in the row layout. */
    public void b(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /** Number of items. */
    public abstract int a();

    /** The row view for item index, reusing convertView when given. */
    public View a(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= a()) return null;
        View view = convertView;
        if (view == null) view = inflater.inflate(itemResource, parent, false);
        TextView text = (TextView) view.findViewById(itemTextResource);
        if (text != null) {
            CharSequence value = a(index);
            text.setText(value != null ? value : "");
        }
        return view;
    }

    /** Text of item index. */
    protected abstract CharSequence a(int index);
}
