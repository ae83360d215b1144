/*
 * Form page that hands layout rbs_installation_iii_a to PageFragment; its only behavior is this
 * constructor.
 */
package com.dranerel.ericssongeotagging.rbsinstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class RBSInstallation_16_GSM extends PageFragment {

	public RBSInstallation_16_GSM() {
		super(R.layout.rbs_installation_iii_a);
	}

}
