/*
 * Wraps a ListAdapter and appends fixed footer views after its items, so a grid can show footers
 * below its content. Each position-based method asks the wrapped adapter first and maps any
 * position at or past its count into the footer list by subtracting that count. The footer list is
 * kept as passed, so removeFooter also changes the caller's list, and it recomputes the cached
 * selectability flag. Data-set observers go only to the wrapped adapter, which may be null; every
 * method checks for that.
 */
package ixvinex.com.gridview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * 그리드 뷰에 푸터 뷰를 구현하기 위한 어댑터
 */
public class FooterViewGridAdapter implements WrapperListAdapter, Filterable {
    /**
     * May be null; each method then behaves as if it had zero items.
     */
    private final ListAdapter			m_adapter;
    /**
     * Decided once here, so getFilter never needs to cast an adapter that is not Filterable.
     */
    private final boolean				m_isFilterable;

    private ArrayList<HeaderGridView.FixedViewInfo>		m_arFooterViewInfos;

    // A Fake list we can return that has no views and no types.
    private final static ArrayList<HeaderGridView.FixedViewInfo> EMPTY_INFO_LIST =
            new ArrayList<HeaderGridView.FixedViewInfo>();

    /**
     * Cached AND of every footer's isSelectable, true when there are no footers; must be
     * recomputed whenever the footer list changes.
     */
    private boolean		m_isAllFixedViewsSelectable;

    public FooterViewGridAdapter(ArrayList<HeaderGridView.FixedViewInfo> headerViewInfos, ArrayList<HeaderGridView.FixedViewInfo> footerViewInfos,
                                 ListAdapter adapter) {
        this.m_adapter = adapter;
        this.m_isFilterable = adapter instanceof Filterable;

        // A null footer list becomes the shared static empty list, which removeFooter can never
        // modify because it finds no match in it.
        if ( footerViewInfos == null ) {
            this.m_arFooterViewInfos = EMPTY_INFO_LIST;
        } else {
            this.m_arFooterViewInfos = footerViewInfos;
        }

        this.m_isAllFixedViewsSelectable = areAllListInfosSelectable(m_arFooterViewInfos);
    }

    public int getFootersCount() {
        return m_arFooterViewInfos.size();
    }

    @Override
    public boolean isEmpty() {
        // Only the wrapped adapter counts here, so two footers with no items still report empty
        // while getCount returns 2.
        return m_adapter == null || m_adapter.isEmpty();
    }

    /**
     * Returns true for a null or empty list and stops at the first footer that is not selectable.
     */
    private boolean areAllListInfosSelectable(ArrayList<HeaderGridView.FixedViewInfo> infos) {
        if (infos != null) {
            for (HeaderGridView.FixedViewInfo info : infos) {
                if (!info.isSelectable) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 푸터 뷰 삭제
     */
    public boolean removeFooter(View v) {
        boolean result = false;

        // Compares by reference, removes only the first matching footer and refreshes the
        // selectability cache before returning true.
        for (int nIdx = 0; nIdx < m_arFooterViewInfos.size(); nIdx++) {
            HeaderGridView.FixedViewInfo info = m_arFooterViewInfos.get(nIdx);

            if (info.view == v) {
                m_arFooterViewInfos.remove(nIdx);
                m_isAllFixedViewsSelectable = areAllListInfosSelectable(m_arFooterViewInfos);
                result = true;
                break;
            }
        }

        return result;
    }

    public int getCount() {
        if (m_adapter != null) {
            // Items come first, then footers, e.g. 10 items plus 2 footers gives 12 positions.
            return getFootersCount() + m_adapter.getCount();
        } else {
            return getFootersCount();
        }
    }

    public boolean areAllItemsEnabled() {
        if (m_adapter != null) {
            return m_isAllFixedViewsSelectable && m_adapter.areAllItemsEnabled();
        } else {
            return true;
        }
    }

    /**
     * With 10 adapter items, position 7 goes to the adapter and position 11 reads footer index 11
     * - 10 = 1.
     */
    public boolean isEnabled(int position) {
        // Adapter
        final int adjPosition = position;
        int adapterCount = 0;
        if (m_adapter != null) {
            adapterCount = m_adapter.getCount();
            if (adjPosition < adapterCount) {
                return m_adapter.isEnabled(adjPosition);
            }
        }

        // Footer (off-limits positions will throw an IndexOutOfBoundsException)
        return m_arFooterViewInfos.get(adjPosition - adapterCount).isSelectable;
    }

    public Object getItem(int position) {
        // Adapter
        final int adjPosition = position;
        int adapterCount = 0;
        if (m_adapter != null) {
            adapterCount = m_adapter.getCount();
            if (adjPosition < adapterCount) {
                return m_adapter.getItem(adjPosition);
            }
        }

        // Footer (off-limits positions will throw an IndexOutOfBoundsException)
        return m_arFooterViewInfos.get(adjPosition - adapterCount).data;
    }

    /**
     * Footer positions have no ids and return -1, as does every position when there is no wrapped
     * adapter.
     */
    public long getItemId(int position) {
        if ( m_adapter != null ) {
            int adjPosition = position;
            int adapterCount = m_adapter.getCount();

            if ( adjPosition < adapterCount ) {
                return m_adapter.getItemId(adjPosition);
            }
        }
        return -1;
    }

    public boolean hasStableIds() {
        if (m_adapter != null) {
            return m_adapter.hasStableIds();
        }
        return false;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Adapter
        final int adjPosition = position;
        int adapterCount = 0;
        if (m_adapter != null) {
            adapterCount = m_adapter.getCount();
            if (adjPosition < adapterCount) {
                return m_adapter.getView(adjPosition, convertView, parent);
            }
        }

        // Footer (off-limits positions will throw an IndexOutOfBoundsException)
        return m_arFooterViewInfos.get((adjPosition - adapterCount )).viewContainer;
    }

    /**
     * Footers get ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which AdapterView keeps out of view recycling,
     * so their fixed containers are not handed back as convertView.
     */
    public int getItemViewType(int position) {
        if ( m_adapter != null ) {
            int adjPosition = position;
            int adapterCount = m_adapter.getCount();

            if ( adjPosition < adapterCount ) {
                return m_adapter.getItemViewType(adjPosition);
            }
        }
        return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
    }

    /**
     * The footer type is a separate negative constant, so it is not added to the wrapped adapter's
     * count.
     */
    public int getViewTypeCount() {
        if (m_adapter != null) {
            return m_adapter.getViewTypeCount();
        }
        return 1;
    }

    /**
     * Only changes in the wrapped adapter reach observers; removing a footer notifies no one.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        if (m_adapter != null) {
            m_adapter.registerDataSetObserver(observer);
        }
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (m_adapter != null) {
            m_adapter.unregisterDataSetObserver(observer);
        }
    }

    /**
     * Null when the wrapped adapter is not Filterable, which includes a null adapter.
     */
    public Filter getFilter() {
        if (m_isFilterable) {
            return ((Filterable) m_adapter).getFilter();
        }
        return null;
    }

    public ListAdapter getWrappedAdapter() {
        return m_adapter;
    }
}
