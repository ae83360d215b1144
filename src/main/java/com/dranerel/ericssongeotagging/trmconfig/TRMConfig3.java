/*
 * Config page with no logic: it passes layout trm_config_3_radio_and_antenna to PageFragment.
 */
package com.dranerel.ericssongeotagging.trmconfig;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class TRMConfig3 extends PageFragment {

	public TRMConfig3() {
		super(R.layout.trm_config_3_radio_and_antenna);
	}

}
