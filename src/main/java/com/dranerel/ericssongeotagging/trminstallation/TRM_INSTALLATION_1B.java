/*
 * Installation page with no logic: it only passes layout
 * trm_installation_1b_instalasi_access_module to PageFragment.
 */
package com.dranerel.ericssongeotagging.trminstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class TRM_INSTALLATION_1B extends PageFragment {

	public TRM_INSTALLATION_1B() {
		super(R.layout.trm_installation_1b_instalasi_access_module);
	}

}
