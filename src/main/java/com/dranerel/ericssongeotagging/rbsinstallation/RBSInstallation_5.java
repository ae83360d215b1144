/*
 * Form page that hands layout rbs_installation_ii_4 to PageFragment, despite the _5 class suffix.
 */
package com.dranerel.ericssongeotagging.rbsinstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSInstallation_5 extends PageFragment {

	public RBSInstallation_5() {
		super(R.layout.rbs_installation_ii_4);
	}

}
