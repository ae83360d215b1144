/*
 * ATP form page showing layout rbs_atp_new_5_gsm with no logic of its own.
 */
package com.dranerel.ericssongeotagging.rbsatp;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class ATP_5 extends PageFragment {

	public ATP_5() {
		super(R.layout.rbs_atp_new_5_gsm);
	}

}
