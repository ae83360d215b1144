/*
 * Form page that hands layout rbs_installation_iii_b_13 to PageFragment; its only behavior is this
 * constructor.
 */
package com.dranerel.ericssongeotagging.rbsinstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSInstallation_21 extends PageFragment {

	public RBSInstallation_21() {
		super(R.layout.rbs_installation_iii_b_13);
	}

}
