/*
 * Photograph page with no logic of its own: it only hands layout trm_photograph_7 to PageFragment.
 */
package com.dranerel.ericssongeotagging.trmcapture;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class TRM_PHOTOGRAPH_7 extends PageFragment {

	public TRM_PHOTOGRAPH_7() {
		super(R.layout.trm_photograph_7);
	}

}
