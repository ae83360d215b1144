/*
 * Installation page with no logic: it only passes layout
 * trm_installation_2d_instalasi_outdoor_umum to PageFragment.
 */
package com.dranerel.ericssongeotagging.trminstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class TRM_INSTALLATION_2D extends PageFragment {

	public TRM_INSTALLATION_2D() {
		super(R.layout.trm_installation_2d_instalasi_outdoor_umum);
	}

}
