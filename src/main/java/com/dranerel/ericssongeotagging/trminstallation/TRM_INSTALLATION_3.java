/*
 * Installation page with no logic: it only passes layout trm_installation_3_rangkuman_hasil to
 * PageFragment.
 */
package com.dranerel.ericssongeotagging.trminstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class TRM_INSTALLATION_3 extends PageFragment {

	public TRM_INSTALLATION_3() {
		super(R.layout.trm_installation_3_rangkuman_hasil);
	}

}
