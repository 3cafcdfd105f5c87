/*
 * Shows one tutorial page: the layout resource id taken from the LAYOUT_ARG argument, inflated and
 * returned as the whole view.
 */
package com.hp.newsstand.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TutorialPageFragment extends Fragment {

	public static final String LAYOUT_ARG = "layout_arg";
	public static final String FROM_ARG = "from_arg";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Expects the arguments to hold LAYOUT_ARG; if the key is missing, getInt returns 0, which
		// is not a layout id.
		int layout = args.getInt(LAYOUT_ARG);
		View view = inflater.inflate(layout, container, false);
		
		return view;
	}

}
