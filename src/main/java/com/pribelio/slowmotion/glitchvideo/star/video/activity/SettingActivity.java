/*
 * Builds the settings screen from string-array resources: one array gives the group titles, and
 * group i takes its rows from the i-th entry of a fixed list of row arrays. The titles and a
 * title-to-rows map go to the expandable adapter, and every group is then opened so all rows show
 * at once.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ExpandableListView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.SettingsExpandableAdapter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Settings: an expandable list of groups (notifications, about, Play Store) and their rows.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Resources res = getResources();
        List<String> groups = Arrays.asList(res.getStringArray(R.array.settings_groups));
        // Needs one entry for each group title, in the same order; a title past the end of this
        // array throws.
        int[] rows = {R.array.settings_group_notifications, R.array.settings_group_about,
                R.array.settings_group_store};
        HashMap<String, List<String>> children = new HashMap<>();
        for (int i = 0; i < groups.size(); i++) {
            children.put(groups.get(i), Arrays.asList(res.getStringArray(rows[i])));
        }

        ExpandableListView list = (ExpandableListView) findViewById(R.id.settings_list);
        list.setAdapter(new SettingsExpandableAdapter(this, groups, children));
        for (int i = 0; i < groups.size(); i++) {
            list.expandGroup(i);
        }
    }
}
