/*
 * A separate type for the cart's address picker; its behaviour is the same as
 * AddressListMainAdapter.
 */
package com.alralio.huiming.adapter;

import android.content.Context;
import android.os.Handler;

import com.alralio.huiming.entity.Address;

import java.util.List;

/**
 * 购物车选择收货地址用，同 AddressListMainAdapter
 */
public class AddressListTestAdapter extends AddressListMainAdapter {

	public AddressListTestAdapter(Context context, List<Address> mList, Handler handler) {
		super(context, mList, handler);
	}
}
