/*
 * Base page for the form pagers: each subclass passes one layout resource id, and this fragment
 * only inflates it.
 */
package com.dranerel.ericssongeotagging.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A form page that only inflates its layout. The form widgets in the layout bind themselves to
 * the form data.
 */
public class PageFragment extends Fragment {

	private final int layout;

	/**
	 * Fragment recreation needs a public no-argument constructor, so each subclass supplies one
	 * that passes a fixed layout here.
	 */
	public PageFragment(int layout) {
		this.layout = layout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(layout, container, false);
	}

}
