/*
 * Wraps the caller's adapter in FooterViewGridAdapter whenever at least one footer is registered,
 * and passes it through unwrapped otherwise. m_adapter remembers the caller's adapter so that
 * adding or removing a footer can rebuild the wrapper around it.
 */
package ixvinex.com.gridview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView that can show footer views after its items, through FooterViewGridAdapter.
 */
public class HeaderGridView extends GridView {
	/**
	 * A fixed view, its container in the grid, and whether it can be selected.
	 */
	public static class FixedViewInfo {
		public View view;
		public ViewGroup viewContainer;
		public Object data;
		public boolean isSelectable;
	}

	/**
	 * Footer entries in the order they were added; the wrapper gets this same list.
	 */
	private final ArrayList<FixedViewInfo> m_arFooterViewInfos = new ArrayList<>();
	private ListAdapter m_adapter;

	public HeaderGridView(Context context) {
		super(context);
	}

	public void addFooterView(View v) {
		FixedViewInfo info = new FixedViewInfo();
		FrameLayout flContainer = new FrameLayout(getContext());
		// Each footer sits in its own FrameLayout, stored as its viewContainer.
		flContainer.addView(v);
		info.view = v;
		info.viewContainer = flContainer;
		info.isSelectable = false;
		m_arFooterViewInfos.add(info);
		// Reapplies the remembered adapter so the wrapper is rebuilt with the new footer; before
		// any adapter is set, this passes null.
		setAdapter(m_adapter);
	}

	public void removeFooterView(View v) {
		for (int nIdx = 0; nIdx < m_arFooterViewInfos.size(); nIdx++) {
			// Matches by reference, and only the first matching entry is removed.
			if (m_arFooterViewInfos.get(nIdx).view == v) {
				m_arFooterViewInfos.remove(nIdx);
				setAdapter(m_adapter);
				return;
			}
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		m_adapter = adapter;
		if (m_arFooterViewInfos.isEmpty()) {
			super.setAdapter(adapter);
		} else {
			super.setAdapter(new FooterViewGridAdapter(null, m_arFooterViewInfos, adapter));
		}
	}
}
