package com.dranerel.ericssongeotagging.trmatp;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class NEW_TRM_ATP_55_CN extends PageFragment {

	public NEW_TRM_ATP_55_CN() {
		super(R.layout.new_trm_atp_55_cn);
	}

}
