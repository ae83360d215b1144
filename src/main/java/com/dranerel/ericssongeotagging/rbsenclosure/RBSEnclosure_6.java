/*
 * Form page that only hands layout rbs_enclosure_6 to PageFragment for inflating and display.
 */
package com.dranerel.ericssongeotagging.rbsenclosure;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSEnclosure_6 extends PageFragment {

	public RBSEnclosure_6() {
		super(R.layout.rbs_enclosure_6);
	}

}
