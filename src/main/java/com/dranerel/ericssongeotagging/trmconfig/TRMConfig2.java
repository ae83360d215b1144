/*
 * Config page with no logic: it passes layout trm_config_2_transmission to PageFragment.
 */
package com.dranerel.ericssongeotagging.trmconfig;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class TRMConfig2 extends PageFragment {

	public TRMConfig2() {
		super(R.layout.trm_config_2_transmission);
	}

}
