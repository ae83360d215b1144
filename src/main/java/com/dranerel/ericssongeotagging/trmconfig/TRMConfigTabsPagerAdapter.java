/*
 * Supplies five fixed tab pages, building a new TRMConfig1 to TRMConfig5 for positions 0 to 4.
 * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, and
 * getCount's 5 keeps requests within the numbered cases.
 */
package com.dranerel.ericssongeotagging.trmconfig;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TRMConfigTabsPagerAdapter extends FragmentPagerAdapter {
	
	public TRMConfigTabsPagerAdapter(FragmentManager fragmentManager){
		super(fragmentManager);
	}

	@Override
	public Fragment getItem(int index) {
		Fragment fragment = null;
		switch (index) {
		case 0:
			fragment = new TRMConfig1();
			break;
		case 1:
			fragment = new TRMConfig2();
			break;
		case 2:
			fragment = new TRMConfig3();
			break;
		case 3:
			fragment = new TRMConfig4();
			break;
		case 4:
			fragment = new TRMConfig5();
			break;
		default:
			fragment=null;
			break;
		}
		
		return fragment;
	}

	@Override
	public int getCount() {
		return 5;
	}
}
