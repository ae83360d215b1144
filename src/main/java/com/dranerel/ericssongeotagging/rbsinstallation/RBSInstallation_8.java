/*
 * Form page that hands layout rbs_installation_ii_7_baru to PageFragment; its only behavior is
 * this constructor.
 */
package com.dranerel.ericssongeotagging.rbsinstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSInstallation_8 extends PageFragment {

	public RBSInstallation_8() {
		super(R.layout.rbs_installation_ii_7_baru);
	}

}
