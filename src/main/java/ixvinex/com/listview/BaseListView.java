/*
 * ListView subclass that adds no behaviour; each of its three constructors passes straight through
 * to ListView's.
 */
package ixvinex.com.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 앱 공통 리스트뷰
 */
public class BaseListView extends ListView
{
	public BaseListView(Context context)
	{
		super(context);
	}

	public BaseListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BaseListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
