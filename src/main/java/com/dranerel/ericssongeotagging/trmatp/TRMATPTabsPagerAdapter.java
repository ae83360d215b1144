package com.dranerel.ericssongeotagging.trmatp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages come from a caller-supplied list. A page is kept by its class, so switching lists reuses
 * the pages both lists share and builds the others.
 */
public class TRMATPTabsPagerAdapter extends FragmentPagerAdapter {
		
	List<Fragment> data = new ArrayList<Fragment>();
	
	public TRMATPTabsPagerAdapter(FragmentManager fm, List<Fragment> data) {
		super(fm);
		this.data = data;
	}
	
	public void setData(List<Fragment> data){
		this.data = data;
	}

	@Override
	public Fragment getItem(int index) {		
		return data.get(index);
	}

	@Override
	public long getItemId(int index) {
		return data.get(index).getClass().getName().hashCode();
	}

	@Override
	public int getItemPosition(Object page) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getClass() == page.getClass()) {
				return i;
			}
		}
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return data.size();
	}

}
