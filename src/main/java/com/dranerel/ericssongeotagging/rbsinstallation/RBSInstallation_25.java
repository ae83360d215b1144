/*
 * Form page that only hands layout rbs_installation_vi to PageFragment for inflating and display.
 */
package com.dranerel.ericssongeotagging.rbsinstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSInstallation_25 extends PageFragment {

	public RBSInstallation_25() {
		super(R.layout.rbs_installation_vi);
	}

}
