/*
 * Page that gives PageFragment layout trm_capture_add_2_ne, not a layout named after 17_2.
 */
package com.dranerel.ericssongeotagging.trmcapture;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class TRM_CAPTURE_17_2_NE extends PageFragment {

	public TRM_CAPTURE_17_2_NE() {
		super(R.layout.trm_capture_add_2_ne);
	}

}
