/*
 * Config page with no logic: it passes layout trm_config_5_power_consumption to PageFragment.
 */
package com.dranerel.ericssongeotagging.trmconfig;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class TRMConfig5 extends PageFragment {

	public TRMConfig5() {
		super(R.layout.trm_config_5_power_consumption);
	}

}
