/*
 * Form page that only hands layout rbs_config_3_antennas_and_feeders to PageFragment for inflating
 * and display.
 */
package com.dranerel.ericssongeotagging.rbsconfig;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSConfig_3 extends PageFragment {

	public RBSConfig_3() {
		super(R.layout.rbs_config_3_antennas_and_feeders);
	}

}
