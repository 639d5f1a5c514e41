/*
 * Flattens sections into one list: each section is a header row followed by its items. Subclasses
 * supply only section counts and per-section views and items. Each position is mapped back to a
 * section and an index within it by walking the sections from the start, so each lookup costs time
 * linear in the number of sections. Headers use view type 0 and items type 1, so the list recycles
 * them separately.
 */
package com.alralio.huiming.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表的Adapter：每组占一行标题，后面跟着该组的各项。
 * 列表位置 = 前面各组 (getCountForSection + 1) 之和。
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int HEADER_VIEW_TYPE = 0;
	private static final int ITEM_VIEW_TYPE = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		// Each section adds one header row; counts 2 and 3 give (2+1)+(3+1)=7.
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (isSectionHeader(position)) {
			// Header rows have no item, so null is returned and the id is -1.
			return null;
		}
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public long getItemId(int position) {
		if (isSectionHeader(position)) {
			return -1;
		}
		return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			// The section is found first so that a header can be drawn for its own section.
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		// Two types keep recycled header views from being handed to getItemView, and the reverse.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}

	/**
	 * 列表位置所在的组
	 */
	public int getSectionForPosition(int position) {
		// With counts 2 and 3, position 4 passes start 3 and stops at start 7, giving section 1.
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			start += getCountForSection(i) + 1;
			if (position < start) {
				return i;
			}
		}
		// A position past the last row falls back to section 0.
		return 0;
	}

	/**
	 * 列表位置是否是组的标题行
	 */
	public boolean isSectionHeader(int position) {
		// True exactly when the index within the section is -1, which the lookup below returns
		// only for the first row of a section.
		return getPositionInSectionForPosition(position) == -1;
	}

	/**
	 * 列表位置在组内的序号，标题行为 -1
	 */
	private int getPositionInSectionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int end = start + getCountForSection(i) + 1;
			if (position < end) {
				// With counts 2 and 3, position 3 gives 3-3-1=-1 (the header of section 1), and
				// position 4 gives item 0.
				return position - start - 1;
			}
			start = end;
		}
		// A position past the last row falls back to index 0.
		return 0;
	}
}
