/*
 * ATP form page showing layout rbs_atp_new_14 with no logic of its own.
 */
package com.dranerel.ericssongeotagging.rbsatp;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class ATP_16 extends PageFragment {

	public ATP_16() {
		super(R.layout.rbs_atp_new_14);
	}

}
