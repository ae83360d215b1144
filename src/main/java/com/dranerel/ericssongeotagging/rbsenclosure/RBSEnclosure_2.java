/*
 * Form page that only hands layout rbs_enclosure_2 to PageFragment for inflating and display.
 */
package com.dranerel.ericssongeotagging.rbsenclosure;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSEnclosure_2 extends PageFragment {

	public RBSEnclosure_2() {
		super(R.layout.rbs_enclosure_2);
	}

}
