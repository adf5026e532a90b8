/*
 * A minimal AdapterView that builds each item view once in setAdapter and lays them out in a
 * single row, each at its measured size. Selection is not supported.
 */
package com.belvotia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** The adapter's items side by side, left to right; a tap on an item is an item click. */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		// Old children are dropped, so a new adapter replaces the whole row. Later adapter data
		// changes appear only after setAdapter is called again.
		removeAllViewsInLayout();
		for (int i = 0; i < adapter.getCount(); i++) {
			// No convert view is passed, so each item gets a new view. The click listener set here
			// replaces any the adapter put on it.
			final View child = adapter.getView(i, null, this);
			final int position = i;
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(child, position, mAdapter.getItemId(position));
				}
			});
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// Adding in layout avoids a layout request per child; the single requestLayout below
			// covers all of them.
			addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children are measured with the parent's own specs, unchanged.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Items start at x=0 and top 0, so widths 100 and 80 span 0–100 and 100–180. Nothing
			// wraps or scrolls.
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}
}
