/*
 * Form page that only hands layout rbs_installation_iv_4 to PageFragment for inflating and
 * display.
 */
package com.dranerel.ericssongeotagging.rbsinstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSInstallation_23 extends PageFragment {

	public RBSInstallation_23() {
		super(R.layout.rbs_installation_iv_4);
	}

}
