/*
 * Adds no behaviour of its own: the fragment manager and page list go straight to
 * TRMATPTabsPagerAdapter's constructor, so any change to how pages are served belongs in that
 * class.
 */
package com.dranerel.ericssongeotagging.trmminiupgrade;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dranerel.ericssongeotagging.trmatp.TRMATPTabsPagerAdapter;

import java.util.List;

/**
 * Pages come from a caller-supplied list: the mini upgrade list from SetData. It pages as the
 * TRM ATP pager does.
 */
public class TRMMiniUpgradeTabsPagerAdapter extends TRMATPTabsPagerAdapter {

	public TRMMiniUpgradeTabsPagerAdapter(FragmentManager fm, List<Fragment> data) {
		super(fm, data);
	}

}
