/*
 * Config page with no logic: it passes layout trm_config_4_indoor_equipment to PageFragment.
 */
package com.dranerel.ericssongeotagging.trmconfig;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class TRMConfig4 extends PageFragment {

	public TRMConfig4() {
		super(R.layout.trm_config_4_indoor_equipment);
	}

}
