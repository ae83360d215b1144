/*
 * Hands the ViewPager its ten configuration pages, one fragment class per position from 0 to 9. A
 * new fragment is built on each getItem call. FragmentPagerAdapter keeps fragments it has already
 * made in the fragment manager, so getItem runs only when a page is first needed.
 */
package com.dranerel.ericssongeotagging.rbsconfig;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dranerel.ericssongeotagging.Session;

public class ConfigTabsPagerAdapter extends FragmentPagerAdapter{
	
	private Session __session;
	
	public ConfigTabsPagerAdapter(FragmentManager fm, Context c)
	{
		super(fm);
		
		__session = new Session(c);
		
	}
	
	@Override
	public Fragment getItem(int index) {
		Fragment fragment = null;
				
		__session.getSessionLong("technology",-1L);
		
		// Any position outside 0–9 matches no case, and getItem returns null.
		switch(index)
		{
		case 0:
			fragment = new RBSConfigGeneral();
			break;
		case 1:
			fragment = new RBSConfig_2();
			break;
		case 2:
			fragment = new RBSConfig_3();
			break;
		case 3:
			fragment = new RBSConfig_4();
			break;
		case 4:
			fragment = new RBSConfig_5();
			break;
		case 5:
			fragment = new RBSConfig_6();
			break;
		case 6:
			fragment = new RBSConfig_7();
			break;
		case 7:
			fragment = new RBSConfig_8();
			break;
		case 8:
			fragment = new RBSConfig_9();
			break;
		case 9:
			fragment = new RBSConfig_12();
			break;
		}
		
		return fragment;
	}

	@Override
	public int getCount() {
		
		// Must equal the number of cases in getItem and the number of tabs the host activity adds,
		// so that every tab has a page.
		return 10;
	}
	
}
