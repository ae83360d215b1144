/*
 * Form page that hands layout rbs_installation_iii_a_22 to PageFragment; its only behavior is this
 * constructor.
 */
package com.dranerel.ericssongeotagging.rbsinstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSInstallation_18 extends PageFragment {

	public RBSInstallation_18() {
		super(R.layout.rbs_installation_iii_a_22);
	}

}
