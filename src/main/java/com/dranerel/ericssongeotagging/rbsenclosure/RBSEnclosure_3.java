/*
 * Form page that only hands layout rbs_enclosure_3 to PageFragment for inflating and display.
 */
package com.dranerel.ericssongeotagging.rbsenclosure;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSEnclosure_3 extends PageFragment {

	public RBSEnclosure_3() {
		super(R.layout.rbs_enclosure_3);
	}

}
