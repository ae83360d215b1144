/*
 * Form page that only hands layout rbs_config_5_sst_72 to PageFragment for display.
 */
package com.dranerel.ericssongeotagging.rbsconfig;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSConfig_5 extends PageFragment {

	public RBSConfig_5() {
		super(R.layout.rbs_config_5_sst_72);
	}

}
