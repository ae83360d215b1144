/*
 * ATP form page showing layout rbs_atp_new_4_lte with no logic of its own.
 */
package com.dranerel.ericssongeotagging.rbsatp;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class ATP_4 extends PageFragment {

	public ATP_4() {
		super(R.layout.rbs_atp_new_4_lte);
	}

}
