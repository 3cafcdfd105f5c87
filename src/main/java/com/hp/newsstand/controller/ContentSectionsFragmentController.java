/*
 * Fills the content-sections screen from fragment arguments and reports which sections the user
 * checked. create reads the App and Settings stored under "extra_app" and "extra_subscription",
 * shows the app name, and binds an adapter preselected with the subscription's section ids. The
 * other methods read that adapter, so create must run first.
 */
package com.hp.newsstand.controller;

import android.widget.ListView;
import android.widget.Toast;

import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.adapter.ContentSectionsAdapter;
import com.hp.newsstand.fragment.ContentSectionsFragment;
import com.hp.newsstand.model.App;
import com.hp.newsstand.model.Settings;

import java.util.ArrayList;

public class ContentSectionsFragmentController {

    ContentSectionsFragment fragment;
    ContentSectionsAdapter adapter;

    App app;
    Settings subscription;

    public ContentSectionsFragmentController(ContentSectionsFragment fragment) {
        this.fragment = fragment;
    }

    public void create() {
        app = (App) (fragment.getArguments().getSerializable("extra_app"));
        subscription =
                (Settings) (fragment.getArguments().getSerializable(
                        "extra_subscription"));

        fragment.getPrintableName().setText(app.getName());

        adapter = new ContentSectionsAdapter(fragment, app, subscription.getSectionIds());
        ListView listView = fragment.getListView();
        listView.setAdapter(adapter);
    }

    public ArrayList<String> getCheckedSections() {
        return adapter.getSelectedSectionIds();
    }

    public boolean hasAtLeastOneSection() {
        // With no section checked, a short toast on the application context tells the user at
        // least one is needed, and false is returned.
        boolean valid = adapter.getSelectedSectionCount() > 0;
        if (!valid) {
            Toast.makeText(
                    NSApplication.getInstance(),
                    fragment.getString(R.string.settings_content_sections_msg_minimum_section),
                    Toast.LENGTH_SHORT).show();
        }

        return valid;
    }

    public ContentSectionsAdapter getAdapter() {
        return this.adapter;
    }
}
