/*
 * Base for adapters that keep a growing list of items: new pages are appended with addMoreItems
 * and the view is refreshed through notifyDataSetChanged, while subclasses supply count and views.
 */
package ixvinex.com.gridview;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PagingBaseAdapter<T> extends BaseAdapter {

    protected List<T> items;

    public PagingBaseAdapter() {
        items = new ArrayList<>();
    }
    
    /**
     * Empties the list without notifying observers, unlike removeAllItems.
     */
    public void ItemClear() {
    	items.clear();
    }

    /**
     * The list is used as passed, so later additions also change the caller's list.
     */
    public PagingBaseAdapter(List<T> items) {
        this.items = items;
    }
    
    public void addMoreItems(List<T> moreItems) {
        this.items.addAll(moreItems);
        notifyDataSetChanged();
    }

    public void removeAllItems() {
        items.clear();
        notifyDataSetChanged();
    }
}
