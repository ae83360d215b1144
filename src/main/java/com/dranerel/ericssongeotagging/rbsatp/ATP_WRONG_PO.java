/*
 * ATP form page showing layout rbs_atp_wrong_po with no logic of its own.
 */
package com.dranerel.ericssongeotagging.rbsatp;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class ATP_WRONG_PO extends PageFragment {

	public ATP_WRONG_PO() {
		super(R.layout.rbs_atp_wrong_po);
	}

}
