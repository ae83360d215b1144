package com.dranerel.ericssongeotagging.trmatp;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class NEW_TRM_ATP_79 extends PageFragment {

	public NEW_TRM_ATP_79() {
		super(R.layout.new_trm_atp_79);
	}

}
