/*
 * Address-choosing list that keeps the rows of PersonalAddressListTestAdapter and adds a row click
 * that calls the inherited setdefaultaddress.
 */
package com.alralio.huiming.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.alralio.huiming.entity.Address;

import java.util.List;

/**
 * 选择地址用的列表：行的样子同 PersonalAddressListTestAdapter，
 * 点击一行时设为默认地址，成功后给界面的 Handler 发 what=1 和 "position"。
 */
public class AddressListMainAdapter extends PersonalAddressListTestAdapter {

	public AddressListMainAdapter(Context context, List<Address> mList, Handler handler) {
		super(context, mList, handler);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View row = super.getView(position, convertView, parent);
		// The listener is replaced on every bind, so a recycled row always reports its current
		// position. The cast relies on the parent's getView tagging the row with its ViewHolder.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setdefaultaddress((ViewHolder) row.getTag(),
						((Address) getItem(position)).getAddressId(), position);
			}
		});
		return row;
	}
}
