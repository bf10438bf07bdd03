/*
 * Adds a LoadingImageView footer and starts it while more items are expected, and stops and
 * removes it when none are.
 */
package ixvinex.com.gridview;

import android.content.Context;

import ixvinex.com.loading.LoadingImageView;

/**
 * Grid that shows a loading footer while more items are expected.
 */
public class PagingGridView extends HeaderGridView {
	private final LoadingImageView m_ivLoading;
	private boolean m_isHasMoreItems = false;

	public PagingGridView(Context context) {
		super(context);
		m_ivLoading = new LoadingImageView(context);
	}

	public void setHasMoreItems(boolean isHasMoreItems) {
		// Acts only when the state changes, so repeated calls with the same value never add the
		// footer twice.
		if (isHasMoreItems && !m_isHasMoreItems) {
			addFooterView(m_ivLoading);
			m_ivLoading.start();
		} else if (!isHasMoreItems && m_isHasMoreItems) {
			m_ivLoading.stop();
			removeFooterView(m_ivLoading);
		}
		m_isHasMoreItems = isHasMoreItems;
	}
}
