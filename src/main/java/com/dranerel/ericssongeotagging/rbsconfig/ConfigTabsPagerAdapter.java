package com.dranerel.ericssongeotagging.rbsconfig;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dranerel.ericssongeotagging.Session;

/**
 * Supplies the ten configuration pages. Page order must match MainRBSConfig.tabs, because a tab
 * position is passed straight to the pager as a page index.
 */
public class ConfigTabsPagerAdapter extends FragmentPagerAdapter{
	
	private Session __session;
	
	public ConfigTabsPagerAdapter(FragmentManager fm, Context c)
	{
		super(fm);
		
		__session = new Session(c);
		
	}
	
	@Override
	public Fragment getItem(int index) {
		Fragment ft = null;
				
		__session.getSessionLong("technology",-1L);
		
		switch(index)
		{
		case 0:
			ft = new RBSConfigGeneral();
			break;
		case 1:
			ft = new RBSConfig_2();
			break;
		case 2:
			ft = new RBSConfig_3();
			break;
		case 3:
			ft = new RBSConfig_4();
			break;
		case 4:
			ft = new RBSConfig_5();
			break;
		case 5:
			ft = new RBSConfig_6();
			break;
		case 6:
			ft = new RBSConfig_7();
			break;
		case 7:
			ft = new RBSConfig_8();
			break;
		case 8:
			ft = new RBSConfig_9();
			break;
		case 9:
			ft = new RBSConfig_12();
			break;
		}
		
		return ft;
	}

	@Override
	public int getCount() {
		
		// Must equal both the number of cases in getItem and tabs.length. An index with no case
		// returns null.
		return 10;
	}
	
}
