/*
 * Form page that hands layout rbs_installation_ii_3 to PageFragment, despite the _4 class suffix.
 */
package com.dranerel.ericssongeotagging.rbsinstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSInstallation_4 extends PageFragment {

	public RBSInstallation_4() {
		super(R.layout.rbs_installation_ii_3);
	}

}
