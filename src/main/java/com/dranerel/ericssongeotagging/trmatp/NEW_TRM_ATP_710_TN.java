package com.dranerel.ericssongeotagging.trmatp;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class NEW_TRM_ATP_710_TN extends PageFragment {

	public NEW_TRM_ATP_710_TN() {
		super(R.layout.new_trm_atp_710_tn);
	}

}
