/*
 * RBS capture page showing layout rbs_capture_a_8i_3 with no logic of its own.
 */
package com.dranerel.ericssongeotagging.rbscapture;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSCapture_a_8i_3 extends PageFragment {

	public RBSCapture_a_8i_3() {
		super(R.layout.rbs_capture_a_8i_3);
	}

}
