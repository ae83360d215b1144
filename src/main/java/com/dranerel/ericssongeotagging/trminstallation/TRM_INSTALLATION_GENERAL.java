/*
 * Installation page with no logic of its own: it only passes layout trm_installation_general to
 * PageFragment.
 */
package com.dranerel.ericssongeotagging.trminstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class TRM_INSTALLATION_GENERAL extends PageFragment {

	public TRM_INSTALLATION_GENERAL() {
		super(R.layout.trm_installation_general);
	}

}
