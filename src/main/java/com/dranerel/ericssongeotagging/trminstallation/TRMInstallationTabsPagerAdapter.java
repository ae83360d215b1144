package com.dranerel.ericssongeotagging.trminstallation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages come from a caller-supplied list: the pre- or post-check-in list from SetData.
 * FragmentPagerAdapter reuses a fragment once it has been created for a position.
 */
public class TRMInstallationTabsPagerAdapter extends FragmentPagerAdapter {
		
	List<Fragment> data = new ArrayList<Fragment>();
	
	public TRMInstallationTabsPagerAdapter(FragmentManager fm, List<Fragment> data) {
		super(fm);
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
