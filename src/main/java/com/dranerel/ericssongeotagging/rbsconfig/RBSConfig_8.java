/*
 * Form page that only hands layout rbs_config_8_heat_dissipation to PageFragment for inflating and
 * display.
 */
package com.dranerel.ericssongeotagging.rbsconfig;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSConfig_8 extends PageFragment {

	public RBSConfig_8() {
		super(R.layout.rbs_config_8_heat_dissipation);
	}

}
