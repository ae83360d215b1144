/*
 * RBS capture page showing layout rbs_capture_a_7i_9 with no logic of its own.
 */
package com.dranerel.ericssongeotagging.rbscapture;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSCapture_a_7i_9 extends PageFragment {

	public RBSCapture_a_7i_9() {
		super(R.layout.rbs_capture_a_7i_9);
	}

}
