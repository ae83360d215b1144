/*
 * Installation page with no logic: it only passes layout trm_installation_2c_kabel_radio_coaxial
 * to PageFragment.
 */
package com.dranerel.ericssongeotagging.trminstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class TRM_INSTALLATION_2C extends PageFragment {

	public TRM_INSTALLATION_2C() {
		super(R.layout.trm_installation_2c_kabel_radio_coaxial);
	}

}
