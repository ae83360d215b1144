/*
 * ATP form page showing layout rbs_atp_new_15 with no logic of its own.
 */
package com.dranerel.ericssongeotagging.rbsatp;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class ATP_17 extends PageFragment {

	public ATP_17() {
		super(R.layout.rbs_atp_new_15);
	}

}
