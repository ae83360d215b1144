/*
 * Installation page with no logic: it only passes layout trm_installation_2b_instalasi_unit_radio
 * to PageFragment.
 */
package com.dranerel.ericssongeotagging.trminstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class TRM_INSTALLATION_2B extends PageFragment {

	public TRM_INSTALLATION_2B() {
		super(R.layout.trm_installation_2b_instalasi_unit_radio);
	}

}
