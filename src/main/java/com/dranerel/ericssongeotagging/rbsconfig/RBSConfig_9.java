/*
 * Form page that hands layout rbs_config_10_rbs_antenna_information, not a _9 layout, to
 * PageFragment.
 */
package com.dranerel.ericssongeotagging.rbsconfig;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSConfig_9 extends PageFragment {

	public RBSConfig_9() {
		super(R.layout.rbs_config_10_rbs_antenna_information);
	}

}
