/*
 * Form page that hands layout rbs_installation_ii_9x to PageFragment, despite the _10 class
 * suffix.
 */
package com.dranerel.ericssongeotagging.rbsinstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSInstallation_10 extends PageFragment {

	public RBSInstallation_10() {
		super(R.layout.rbs_installation_ii_9x);
	}

}
