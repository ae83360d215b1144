/*
 * Config page with no logic: it passes layout trm_config_1_general to PageFragment.
 */
package com.dranerel.ericssongeotagging.trmconfig;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class TRMConfig1 extends PageFragment {

	public TRMConfig1() {
		super(R.layout.trm_config_1_general);
	}

}
