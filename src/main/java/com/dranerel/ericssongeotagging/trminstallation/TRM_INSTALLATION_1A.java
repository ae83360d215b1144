/*
 * Installation page with no logic: it only passes layout trm_installation_1a_instalasi_rak to
 * PageFragment.
 */
package com.dranerel.ericssongeotagging.trminstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class TRM_INSTALLATION_1A extends PageFragment {

	public TRM_INSTALLATION_1A() {
		super(R.layout.trm_installation_1a_instalasi_rak);
	}

}
