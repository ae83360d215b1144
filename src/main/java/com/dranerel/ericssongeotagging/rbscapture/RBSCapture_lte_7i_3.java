/*
 * RBS capture page showing layout rbs_capture_lte_7i_3 with no logic of its own.
 */
package com.dranerel.ericssongeotagging.rbscapture;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSCapture_lte_7i_3 extends PageFragment {

	public RBSCapture_lte_7i_3() {
		super(R.layout.rbs_capture_lte_7i_3);
	}

}
