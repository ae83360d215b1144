package com.dranerel.ericssongeotagging.rbssiutcu;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSSiuTcu_5 extends PageFragment {

	public RBSSiuTcu_5() {
		super(R.layout.rbs_siu_tcu_5);
	}

}
