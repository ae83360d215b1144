/*
 * Installation page with no logic of its own: it only passes layout
 * trm_installation_1d_instalasi_indoor_secara_umum to PageFragment.
 */
package com.dranerel.ericssongeotagging.trminstallation;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.PageFragment;

public class TRM_INSTALLATION_1D extends PageFragment {

	public TRM_INSTALLATION_1D() {
		super(R.layout.trm_installation_1d_instalasi_indoor_secara_umum);
	}

}
