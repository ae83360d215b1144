/*
 * RBS capture page showing layout rbs_capture_a_1i with no logic of its own.
 */
package com.dranerel.ericssongeotagging.rbscapture;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSCapture_a_1i extends PageFragment {

	public RBSCapture_a_1i() {
		super(R.layout.rbs_capture_a_1i);
	}

}
