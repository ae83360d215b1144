/*
 * Form page that only hands layout rbs_config_6_floor_load to PageFragment for inflating and
 * display.
 */
package com.dranerel.ericssongeotagging.rbsconfig;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSConfig_6 extends PageFragment {

	public RBSConfig_6() {
		super(R.layout.rbs_config_6_floor_load);
	}

}
