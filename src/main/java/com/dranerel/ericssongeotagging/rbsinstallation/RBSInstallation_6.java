/*
 * Form page that hands layout rbs_installation_ii_5 to PageFragment, despite the _6 class suffix.
 */
package com.dranerel.ericssongeotagging.rbsinstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSInstallation_6 extends PageFragment {

	public RBSInstallation_6() {
		super(R.layout.rbs_installation_ii_5);
	}

}
