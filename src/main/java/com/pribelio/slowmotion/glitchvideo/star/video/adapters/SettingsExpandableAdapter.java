/*
 * Backs an expandable settings list whose group titles come from a list, with each group's
 * children looked up in a map keyed by that title. A child row shows a toggle switch only as child
 * 0 of groups 0 and 1. Children 1 and 2 of group 1, and every child of group 2, are wired to
 * handleChildClick. That handler opens CommunityActivity with a page address for group 1 and the
 * store app's launcher for any other group. Rows are reused through convertView, so each call
 * resets the switch visibility and click wiring it needs.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.CommunityActivity;

import java.util.HashMap;
import java.util.List;

public class SettingsExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groups;
    private HashMap<String, List<String>> children;

    public SettingsExpandableAdapter(Context context, List<String> parent_list, HashMap<String, List<String>> child_list) {
        this.context = context;
        this.groups = parent_list;
        this.children = child_list;
    }

    @Override
    public Object getChild(int group_pos, int child_pos) {
        // Every group title must have a list in children, or the lookup yields null and this
        // throws NullPointerException.
        return children.get(groups.get(group_pos)).get(child_pos);
    }

    @Override
    public long getChildId(int group_pos, int child_pos) {
        // Ids are child positions only and repeat across groups, which fits hasStableIds returning
        // false.
        return child_pos;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int group_pos, final int child_pos, boolean is_last_child, View convertView, ViewGroup parent) {
        Log.d("group", "getChildView: "+group_pos+"**:**"+child_pos);

        final String child_text = (String) getChild(group_pos, child_pos);
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout params declared on the row's root are not
            // applied.
            convertView = inflater.inflate(R.layout.list_item, null);
        }
        Switch toggleSwitch = (Switch) convertView.findViewById(R.id.toggle_switch);
        // Only child 0 of groups 0 and 1 shows the switch; children 1 and 2 there and every child
        // of other groups hide it.
        if(group_pos != 0 && group_pos != 1) {
            Log.d("group", "childposition:not 0 ");
            toggleSwitch.setVisibility(View.GONE);
        }
        else if(child_pos == 0){
            Log.d("group", "childposition:0 ");
            toggleSwitch.setVisibility(View.VISIBLE);
        }
        else if(child_pos == 1 || child_pos == 2){
            Log.d("group", "childposition:not 0 ");
            toggleSwitch.setVisibility(View.GONE);
        }

        // A new listener is attached on each call so a reused row reports its current group and
        // child positions, not those of the row it was before.
        if(group_pos == 1){
            if(child_pos == 1 || child_pos == 2) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleChildClick(group_pos, child_pos);
                    }
                });
            }else convertView.setClickable(false);
        }
        else if(group_pos == 2){
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleChildClick(group_pos, child_pos);
                }
            });
        }else convertView.setClickable(false);

        TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);
        txtListChild.setTypeface(AADazzleApplication.getAppTypeface());
        txtListChild.setText(child_text);
        return convertView;
    }
    /**
     * Rows call this only for groups 1 and 2, and any group other than 1 takes the store branch.
     */
    public void handleChildClick(int groupPos,int childPos){
        if(groupPos == 1) {
            // The page address travels under the extra key key_url for CommunityActivity to read.
            Intent intent = new Intent(context,CommunityActivity.class);
            intent.putExtra("key_url", "http://web.example/android/test-android-url/banner.html");
            context.startActivity(intent);
        }else {
             // Uses the package's main launcher intent, so the store opens at its start screen
             // rather than at a particular listing.
             Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
             // the store app may be missing on the device
             if (launchIntent != null) {
                 context.startActivity(launchIntent);
             }
        }
    }

    @Override
    public int getChildrenCount(int group_pos) {
        return children.get(groups.get(group_pos)).size();
    }

    @Override
    public Object getGroup(int group_pos) {
        return groups.get(group_pos);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int group_pos) {
        return group_pos;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int group_pos, boolean is_expanded, View convertView, ViewGroup parent) {

        String group_text = (String) getGroup(group_pos);
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_group, null);
        }
        TextView txtListTitle = (TextView) convertView.findViewById(R.id.lblListHeader);
        // Group headers use the library typeface, while child rows use the app typeface.
        txtListTitle.setTypeface(AADazzleApplication.getLibraryTypeface());
        txtListTitle.setText(group_text);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int group_pos, int child_pos) {
        return true;
    }
}
