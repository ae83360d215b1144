/*
 * ATP form page showing layout rbs_atp_general with no logic of its own.
 */
package com.dranerel.ericssongeotagging.rbsatp;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class General extends PageFragment {

	public General() {
		super(R.layout.rbs_atp_general);
	}

}
