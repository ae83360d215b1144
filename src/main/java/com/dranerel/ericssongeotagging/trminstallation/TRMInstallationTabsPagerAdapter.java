/*
 * Pager for installation pages that adds no behaviour to TRMATPTabsPagerAdapter, so any paging
 * change must be made there.
 */
package com.dranerel.ericssongeotagging.trminstallation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dranerel.ericssongeotagging.trmatp.TRMATPTabsPagerAdapter;

import java.util.List;

/**
 * Pages come from a caller-supplied list: the pre- or post-check-in list from SetData. It pages
 * as the TRM ATP pager does.
 */
public class TRMInstallationTabsPagerAdapter extends TRMATPTabsPagerAdapter {

	/**
	 * Both arguments go to the superclass unchanged, and nothing here checks or copies the list.
	 */
	public TRMInstallationTabsPagerAdapter(FragmentManager fm, List<Fragment> data) {
		super(fm, data);
	}

}
