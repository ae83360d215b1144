/*
 * Form page that hands layout rbs_installation_iii_b_lte to PageFragment; its only behavior is
 * this constructor.
 */
package com.dranerel.ericssongeotagging.rbsinstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSInstallation_16_LTE extends PageFragment {

	public RBSInstallation_16_LTE() {
		super(R.layout.rbs_installation_iii_b_lte);
	}

}
