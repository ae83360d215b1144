/*
 * Installation page with no logic: it only passes layout trm_installation_1c_kabel_dan_konektor to
 * PageFragment.
 */
package com.dranerel.ericssongeotagging.trminstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class TRM_INSTALLATION_1C extends PageFragment {

	public TRM_INSTALLATION_1C() {
		super(R.layout.trm_installation_1c_kabel_dan_konektor);
	}

}
