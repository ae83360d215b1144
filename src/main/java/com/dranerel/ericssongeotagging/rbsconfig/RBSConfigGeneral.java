/*
 * Form page that only hands layout rbs_config_1_general to PageFragment for inflating and display.
 */
package com.dranerel.ericssongeotagging.rbsconfig;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSConfigGeneral extends PageFragment {

	public RBSConfigGeneral() {
		super(R.layout.rbs_config_1_general);
	}

}
