/*
 * Installation page with no logic: it only passes layout trm_installation_2a_instalasi_antenna to
 * PageFragment.
 */
package com.dranerel.ericssongeotagging.trminstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class TRM_INSTALLATION_2A extends PageFragment {

	public TRM_INSTALLATION_2A() {
		super(R.layout.trm_installation_2a_instalasi_antenna);
	}

}
