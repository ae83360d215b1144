package com.dranerel.ericssongeotagging.trmatp;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class NEW_TRM_ATP_51_GENERAL extends PageFragment {

	public NEW_TRM_ATP_51_GENERAL() {
		super(R.layout.new_trm_atp_51_general);
	}

}
