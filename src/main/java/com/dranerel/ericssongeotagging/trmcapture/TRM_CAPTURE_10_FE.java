/*
 * Screen page with no logic of its own: it only hands layout trm_capture_10_fe to PageFragment.
 */
package com.dranerel.ericssongeotagging.trmcapture;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class TRM_CAPTURE_10_FE extends PageFragment {

	public TRM_CAPTURE_10_FE() {
		super(R.layout.trm_capture_10_fe);
	}

}
