/*
 * Form page that only hands layout rbs_enclosure_1 to PageFragment for inflating and display.
 */
package com.dranerel.ericssongeotagging.rbsenclosure;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSEnclosure_1 extends PageFragment {

	public RBSEnclosure_1() {
		super(R.layout.rbs_enclosure_1);
	}

}
