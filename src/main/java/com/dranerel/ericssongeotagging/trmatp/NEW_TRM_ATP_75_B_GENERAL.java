package com.dranerel.ericssongeotagging.trmatp;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class NEW_TRM_ATP_75_B_GENERAL extends PageFragment {

	public NEW_TRM_ATP_75_B_GENERAL() {
		super(R.layout.new_trm_atp_75_b_general);
	}

}
