/*
 * Draws a header over the list's children after they are drawn, taking the section of the first
 * visible position from a SectionedBaseAdapter. The header view is kept in mHeader and handed back
 * to the adapter each frame as the view to reuse. It is then measured at the list's inner width
 * and drawn at the top padding, shifted up when the next section's header row reaches it.
 */
package com.alralio.huiming.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.alralio.huiming.adapter.SectionedBaseAdapter;

/**
 * 配合 SectionedBaseAdapter 的 ListView：当前组的标题固定在顶部，
 * 下一组的标题到达顶部时把它顶上去。每次绘制时按第一个可见位置计算，所以不需要监听滚动。
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * Reused between frames; it is laid out by hand here and never added as a child, so it only
	 * appears through draw().
	 */
	private View mHeader;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The pinned header is skipped for any other adapter type and for an empty list; the rows
		// themselves are already drawn above.
		if (!(getAdapter() instanceof SectionedBaseAdapter) || getChildCount() == 0) {
			return;
		}
		SectionedBaseAdapter adapter = (SectionedBaseAdapter) getAdapter();
		int first = getFirstVisiblePosition();
		mHeader = adapter.getSectionHeaderView(adapter.getSectionForPosition(first), mHeader, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Exact inner width, unlimited height, so the header takes whatever height its content
		// needs.
		mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeader.layout(0, 0, width, mHeader.getMeasuredHeight());

		// 下一组的标题到达顶部时，把当前的标题往上推
		int top = 0;
		for (int i = 1; i < getChildCount(); i++) {
			if (adapter.isSectionHeader(first + i)) {
				// Example: a 40 px header and the next section's header row 25 px below the top
				// padding gives min(0, 25 − 40) = −15, so the pinned header is drawn 15 px higher;
				// at 40 px or more the offset stays 0.
				top = Math.min(0, getChildAt(i).getTop() - getPaddingTop() - mHeader.getMeasuredHeight());
				break;
			}
		}
		// The save and restore keep the padding offset from leaking into later drawing on the same
		// canvas.
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + top);
		mHeader.draw(canvas);
		canvas.restore();
	}
}
