/*
 * ATP form page showing layout rbs_atp_new_3_wcdma with no logic of its own.
 */
package com.dranerel.ericssongeotagging.rbsatp;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class ATP_3 extends PageFragment {

	public ATP_3() {
		super(R.layout.rbs_atp_new_3_wcdma);
	}

}
