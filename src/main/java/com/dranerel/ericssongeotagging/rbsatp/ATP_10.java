/*
 * ATP form page showing layout rbs_atp_new_9_wcdma with no logic of its own.
 */
package com.dranerel.ericssongeotagging.rbsatp;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class ATP_10 extends PageFragment {

	public ATP_10() {
		super(R.layout.rbs_atp_new_9_wcdma);
	}

}
