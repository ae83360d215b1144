/*
 * RBS capture page showing layout rbs_capture_lte_5 with no logic of its own.
 */
package com.dranerel.ericssongeotagging.rbscapture;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSCapture_lte_5 extends PageFragment {

	public RBSCapture_lte_5() {
		super(R.layout.rbs_capture_lte_5);
	}

}
