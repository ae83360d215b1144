/*
 * Screen page with no logic of its own: it only hands layout trm_capture_18_ne to PageFragment.
 */
package com.dranerel.ericssongeotagging.trmcapture;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class TRM_CAPTURE_18_NE extends PageFragment {

	public TRM_CAPTURE_18_NE() {
		super(R.layout.trm_capture_18_ne);
	}

}
