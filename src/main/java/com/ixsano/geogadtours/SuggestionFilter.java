/*
 * Filters a DropdownAdapter's items for autocomplete. On first use it copies adapter.items into
 * adapter.allItems under adapter.lock and afterwards filters that copy. An empty prefix returns
 * every stored item; otherwise an item matches when its whole text or any space-separated word
 * starts with the prefix, ignoring case, and the fixed current-location and map options are put
 * back at the top of the results. publishResults swaps the result list into adapter.items and
 * tells the adapter whether any data remains.
 */
package com.ixsano.geogadtours;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

class SuggestionFilter extends Filter {
    final DropdownAdapter adapter;

    SuggestionFilter(DropdownAdapter adapter) {
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected FilterResults performFiltering(CharSequence prefix) {
        FilterResults result = new FilterResults();
        ArrayList masterCopy = null;
        String suggestion = null;

        // Lock on the original array to protect against changes while filtering, or
        // for filtering within filtering.
        if (adapter.allItems == null) {
            // The copy is taken only while allItems is still null; later calls reuse it, so items
            // set by publishResults never become the source list.
            synchronized (adapter.lock) {
                adapter.allItems = new ArrayList<Object>(adapter.items);
            }
        }

        // A null or empty prefix yields a new list holding every stored item, fixed options
        // included, in stored order.
        if (prefix == null || prefix.length() == 0) {
            synchronized (adapter.lock) {
                ArrayList<Object> list = new ArrayList<Object>(adapter.allItems);
                result.values = list;
                result.count = list.size();
            }
        } else {
            // Lower-casing both sides makes the match case-insensitive; toLowerCase uses the
            // default locale.
            String prefixString = prefix.toString().toLowerCase();
            masterCopy = adapter.allItems;

            final int count = masterCopy.size();
            final ArrayList<Object> newValues = new ArrayList<Object>();

            for (int i = 0; i < count; i++) {
                final Object value = masterCopy.get(i);
                final String valueText = value.toString().toLowerCase();

                // First match against the whole, non-splitted value
                if (valueText.startsWith(prefixString)) {
                    // For example, prefix "par" matches "Paris" here and "Le Parc" through the
                    // word loop below.
                    newValues.add(value);
                } else {
                    // Splitting on single spaces gives empty words for leading or repeated spaces,
                    // and an empty word never matches a non-empty prefix.
                    final String[] words = valueText.split(" ");
                    final int wordCount = words.length;

                    // Start at index 0, in case valueText starts with space(s)
                    for (int k = 0; k < wordCount; k++) {
                        if (words[k].startsWith(prefixString)) {
                            newValues.add(value);
                            // Stopping at the first matching word adds each value at most once.
                            break;
                        }
                    }
                }
            }
            // Current location is inserted at index 0 unless an entry with its text already
            // matched, or the prefix has five or more characters and nothing matched; for example
            // "lo" with three matches gets it, while "london" with none leaves the list empty. The
            // entry is copied from allItems position 0, so the option is expected to be stored
            // first.
            if (adapter.hasCurrentLocOption) {
                boolean added = false;
                Object obj = null;
                int newCount = newValues.size();
                for (int i = 0; i < newCount; i++) {
                    obj = newValues.get(i);
                    suggestion = obj.toString();
                    if (suggestion.equals(adapter.currentLocText)) {
                        added = true;
                        break;
                    }
                }
                // Add the current location option unless it is already there,
                // or the prefix is long and nothing matched
                if (added ||
                        (prefixString.length() >= 5) && (!added) &&
                                (newCount < 1))
                    ;
                else
                    newValues.add(0, adapter.allItems.get(0));
            }

            // The map option goes to index 1 when the current-location option exists, else 0,
            // copied from that position of allItems. With a prefix of five or more characters it
            // is skipped when fewer than 2 entries (or 1 without the current-location option) are
            // present; for example "museum" with one match gets current location first, giving 2
            // entries, so the map option is inserted at 1.
            if (adapter.hasMapOption) {
                boolean added = false;
                Object obj = null;
                int newCount = newValues.size();
                for (int j = 0; j < newCount; j++) {
                    obj = newValues.get(j);
                    suggestion = obj.toString();
                    if (suggestion.equals(adapter.mapOptionText)) {
                        added = true;
                        break;
                    }
                }
                // Add the map option unless it is already there,
                // or the prefix is long and too few results remain
                if ((added) ||
                        (prefixString.length() >= 5) && (!added)
                                && (newCount < (adapter.hasCurrentLocOption ? 2 : 1)))
                    ;
                else {
                    int index = 0;

                    if (adapter.hasCurrentLocOption)
                        index = 1;
                    newValues.add(index, adapter.allItems.get(index));
                }
            }
            result.values = newValues;
            result.count = newValues.size();
        }

        return result;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The result list replaces adapter.items outright, while allItems keeps the full copy for
        // the next filtering.
        adapter.items = (List) results.values;
        // An empty result invalidates the data set instead of reporting a change.
        if (results.count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }

    }

}
