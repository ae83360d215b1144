package com.dranerel.ericssongeotagging.trmatp;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class NEW_TRM_ATP_8_ADDITIONAL_NOTES extends PageFragment {

	public NEW_TRM_ATP_8_ADDITIONAL_NOTES() {
		super(R.layout.new_trm_atp_8_additional_notes);
	}

}
