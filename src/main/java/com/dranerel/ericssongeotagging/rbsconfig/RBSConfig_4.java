/*
 * Form page that only hands layout rbs_config_4_rbs_building to PageFragment for inflating and
 * display.
 */
package com.dranerel.ericssongeotagging.rbsconfig;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSConfig_4 extends PageFragment {

	public RBSConfig_4() {
		super(R.layout.rbs_config_4_rbs_building);
	}

}
