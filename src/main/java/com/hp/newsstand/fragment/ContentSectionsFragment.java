/*
 * Screen listing content sections. onCreateView builds a ContentSectionsFragmentController, finds
 * the views it reads through the getters, and then calls create. The host later calls setResult
 * and hasAtLeastOneSection, both of which use that controller, so they need the view to have been
 * created first.
 */
package com.hp.newsstand.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.newsstand.R;
import com.hp.newsstand.controller.ContentSectionsFragmentController;

public class ContentSectionsFragment extends Fragment {

	ContentSectionsFragmentController controller;

	public static final String ARRAY_LIST_IDS_SECTIONS = "array_list_ids_sections";
	private TextView printableName;
	ListView listView;

	String screenName = "Content Sections";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_sections, container,
				false);
		controller = new ContentSectionsFragmentController(this);
		setupViews(view);
		controller.create();
		return view;
	}

	public void setupViews(View view) {
		printableName = (TextView) view.findViewById(R.id.tv_printable_name);
		listView = (ListView) view.findViewById(R.id.lv_content_sections);
	}

	public void setResult(FragmentActivity activity) {
		boolean isSectionsChanged = controller.getAdapter().isChanged();
		// Only a change reported by the adapter sets RESULT_OK with the checked section IDs under
		// ARRAY_LIST_IDS_SECTIONS; otherwise the activity result is left as it was.
		if (isSectionsChanged) {
			Intent data = new Intent();
			data.putStringArrayListExtra(ARRAY_LIST_IDS_SECTIONS, controller.getCheckedSections());
			activity.setResult(activity.RESULT_OK, data );
		}
	}
	
	public ListView getListView() {
		return listView;
	}

	public TextView getPrintableName() {
		return printableName;
	}

	public boolean hasAtLeastOneSection() {
		return controller.hasAtLeastOneSection();
	}
	
	public String getScreenName() {
		return screenName;
	}
}
