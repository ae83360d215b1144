package com.dranerel.ericssongeotagging.trmatp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages come from a caller-supplied list. FragmentPagerAdapter reuses a fragment once it has been
 * created for a position.
 */
public class TRMATPTabsPagerAdapter extends FragmentPagerAdapter {
		
	List<Fragment> data = new ArrayList<Fragment>();
	
	public TRMATPTabsPagerAdapter(FragmentManager fm, List<Fragment> data) {
		super(fm);
		this.data = data;
	}
	
	/**
	 * Already created pages are not replaced, because getItem is only called for positions that
	 * have no fragment yet.
	 */
	public void setData(List<Fragment> data){
		this.data = data;
	}

	@Override
	public Fragment getItem(int index) {		
		return data.get(index);
	}

	@Override
	public int getCount() {
		return data.size();
	}

}
