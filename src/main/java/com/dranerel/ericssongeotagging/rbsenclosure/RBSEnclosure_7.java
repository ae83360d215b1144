/*
 * Form page that only hands layout rbs_enclosure_7 to PageFragment for inflating and display.
 */
package com.dranerel.ericssongeotagging.rbsenclosure;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSEnclosure_7 extends PageFragment {

	public RBSEnclosure_7() {
		super(R.layout.rbs_enclosure_7);
	}

}
