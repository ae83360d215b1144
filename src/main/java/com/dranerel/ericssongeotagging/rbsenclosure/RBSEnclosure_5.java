/*
 * Form page that only hands layout rbs_enclosure_5 to PageFragment for inflating and display.
 */
package com.dranerel.ericssongeotagging.rbsenclosure;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSEnclosure_5 extends PageFragment {

	public RBSEnclosure_5() {
		super(R.layout.rbs_enclosure_5);
	}

}
