/*
 * Fills a navigation list with one row per string, showing the text in the app typeface and an
 * icon picked by the same position from a fixed drawable array. Each row stores its position as a
 * view tag. The click handler reads that tag back and passes the matching string to the
 * NavItemListener given at construction.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;

public class NavListAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final String[] items;
    private NavItemListener listener;
    /**
     * Indexed by row position in getView, so entry i is the icon shown beside items[i].
     */
    private final int[] navIcons = {R.drawable.navdrawer_faq,
            R.drawable.navdrawer_rate,R.drawable.navdrawer_about};

    public interface NavItemListener{
        void onSelectingItem(String itemId);
    }

    @SuppressLint("ClickableViewAccessibility")
    public NavListAdapter(NavItemListener listener, Context context, String[] items) {
        // The layout resource is -1 because getView inflates its own layout and never uses the
        // ArrayAdapter default row view.
        super(context, -1, items);
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and a new row is inflated on every call, so no state carries over
        // from a recycled row.
        convertView = inflater.inflate(R.layout.navlist_layout, parent, false);
        String listItem = items[position];
        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.nav_base);
        // The tag holds the position so the shared click handler below can recover the tapped item
        // from the clicked view alone.
        layout.setTag(position);
        TextView textView = (TextView) convertView.findViewById(R.id.listItem);
        ImageView navIcon = (ImageView) convertView.findViewById(R.id.nav_img);
        textView.setTag(position);
        textView.setTypeface(AADazzleApplication.getAppTypeface());
        textView.setText(listItem);
        navIcon.setImageResource(navIcons[position]);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                listener.onSelectingItem(items[pos]);

            }
        });
        return convertView;
    }
}
