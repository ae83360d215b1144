/*
 * ATP form page showing layout rbs_atp_new_6_wcdma with no logic of its own.
 */
package com.dranerel.ericssongeotagging.rbsatp;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class ATP_6 extends PageFragment {

	public ATP_6() {
		super(R.layout.rbs_atp_new_6_wcdma);
	}

}
