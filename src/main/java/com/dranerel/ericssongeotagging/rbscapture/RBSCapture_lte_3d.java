/*
 * RBS capture page showing layout rbs_capture_lte_3d with no logic of its own.
 */
package com.dranerel.ericssongeotagging.rbscapture;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSCapture_lte_3d extends PageFragment {

	public RBSCapture_lte_3d() {
		super(R.layout.rbs_capture_lte_3d);
	}

}
