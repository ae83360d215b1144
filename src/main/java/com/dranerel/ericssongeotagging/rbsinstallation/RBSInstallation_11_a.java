/*
 * Form page that hands layout rbs_installation_ii_11 to PageFragment; the class suffix is 11_a.
 */
package com.dranerel.ericssongeotagging.rbsinstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSInstallation_11_a extends PageFragment {

	public RBSInstallation_11_a() {
		super(R.layout.rbs_installation_ii_11);
	}

}
