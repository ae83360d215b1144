/*
 * Form page that only hands layout rbs_config_7_electrical_data to PageFragment for inflating and
 * display.
 */
package com.dranerel.ericssongeotagging.rbsconfig;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSConfig_7 extends PageFragment {

	public RBSConfig_7() {
		super(R.layout.rbs_config_7_electrical_data);
	}

}
