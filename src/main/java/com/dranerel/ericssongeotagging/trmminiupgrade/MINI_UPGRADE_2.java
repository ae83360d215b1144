/*
 * A mini upgrade page that passes the mini_upgrade_2_photo layout to PageFragment and adds nothing
 * else.
 */
package com.dranerel.ericssongeotagging.trmminiupgrade;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class MINI_UPGRADE_2 extends PageFragment {

	public MINI_UPGRADE_2() {
		super(R.layout.mini_upgrade_2_photo);
	}

}
