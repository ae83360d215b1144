/*
 * Form page that only hands layout rbs_installation_iv to PageFragment for inflating and display.
 */
package com.dranerel.ericssongeotagging.rbsinstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSInstallation_22 extends PageFragment {

	public RBSInstallation_22() {
		super(R.layout.rbs_installation_iv);
	}

}
