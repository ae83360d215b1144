/*
 * Form page that only hands layout rbs_config_2_technical_data_rbs to PageFragment for inflating
 * and display.
 */
package com.dranerel.ericssongeotagging.rbsconfig;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSConfig_2 extends PageFragment {

	public RBSConfig_2() {
		super(R.layout.rbs_config_2_technical_data_rbs);
	}

}
