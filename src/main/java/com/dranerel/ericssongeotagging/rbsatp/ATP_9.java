/*
 * ATP form page showing layout rbs_atp_new_8_gsm with no logic of its own.
 */
package com.dranerel.ericssongeotagging.rbsatp;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class ATP_9 extends PageFragment {

	public ATP_9() {
		super(R.layout.rbs_atp_new_8_gsm);
	}

}
