/*
 * Form page that hands layout rbs_installation_iii_b_11 to PageFragment; its only behavior is this
 * constructor.
 */
package com.dranerel.ericssongeotagging.rbsinstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSInstallation_19 extends PageFragment {

	public RBSInstallation_19() {
		super(R.layout.rbs_installation_iii_b_11);
	}

}
