/*
 * Supplies three ViewPager pages: index 0 is HotActivityFragment, 1 is SupermarketFragment and 2
 * is PersonalFragment. FragmentStatePagerAdapter calls getItem whenever it needs a page, so each
 * call builds a new instance, and any index outside 0 to 2 falls back to HotActivityFragment.
 */
package com.alralio.huiming.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alralio.huiming.fragment.HotActivityFragment;
import com.alralio.huiming.fragment.PersonalFragment;
import com.alralio.huiming.fragment.SupermarketFragment;

public class MainFragmentAdapter extends FragmentStatePagerAdapter {

	public MainFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		Fragment fragment = null;
		switch (index) {
		case 0:
			fragment = new HotActivityFragment();
			break;
		case 1:
			fragment = new SupermarketFragment();
			break;
		case 2:
			fragment = new PersonalFragment();
			break;
		default:
			fragment = new HotActivityFragment();
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// Must match the number of cases handled in getItem.
		return 3;
	}

}
