/*
 * Pager adapter with one page, at position 0, that always shows Fragment1. FragmentPagerAdapter
 * calls getItem only when it has no fragment stored for a position, so a new Fragment1 is created
 * only in that case.
 */
package com.dranerel.ericssongeotagging.signature;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class SignFragmentAdapter extends FragmentPagerAdapter {
	
	public SignFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return new Fragment1();
	}

	@Override
	public int getCount() {
		return 1;
	}

}
