package com.hp.newsstand;

import com.hp.newsstand.activity.MainActivity;
import com.hp.newsstand.fragment.GenericWebViewFragment;

	/**
	 * On every resume, runs the host MainActivity's banner visibility logic with true; any other
	 * host fails the cast.
	 */
	public class SupportFragment extends GenericWebViewFragment{

		@Override
		public void onResume() {
			super.onResume();
			((MainActivity)getActivity()).performVisibilityBannerLogic(true);
		}	
		
	}
