/*
 * Orders ResolveInfo share targets so that a fixed set of app labels comes first, in a set rank,
 * followed by every other app. Apps with equal priority, including any two unlisted apps, are
 * ordered by display name. compare casts the raw objects and passes them to compareApps, which
 * looks up each app's label priority through getPriority.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;
import java.util.HashMap;

public class AppSortComparator implements Comparator {

    @Override
    public int compare(Object app1, Object app2)
    {
        return compareApps((ResolveInfo) app1, (ResolveInfo) app2);
    }

    private final HashMap<String, Integer> priorityMap = new HashMap<>();
    private ResolveInfo.DisplayNameComparator displayNameComparator;
    private PackageManager packageManager;
    private final int defaultPriority;

    public AppSortComparator(PackageManager packageManager)
    {
        priorityMap.put(SaveToGallery.LABEL, 1);
        priorityMap.put("WhatsApp", 3);
        priorityMap.put("YouTube", 4);
        priorityMap.put("Facebook", 5);
        priorityMap.put("Instagram", 6);
        priorityMap.put("Gmail", 7);
        priorityMap.put("Messenger", 8);
        priorityMap.put("WeChat", 9);
        // One past the map size, which is 9 when the eight labels are distinct, so any unlisted
        // app sorts after every listed one.
        defaultPriority = priorityMap.size() + 1;
        this.packageManager = packageManager;
        this.displayNameComparator = new ResolveInfo.DisplayNameComparator(packageManager);
    }

    public final int compareApps(ResolveInfo app1, ResolveInfo app2)
    {

        int priority1 = getPriority(app1);
        int priority2 = getPriority(app2);
        if( priority1 == priority2) {
            return displayNameComparator.compare(app1, app2);
        }

        // Priorities are small positive ints, so the subtraction can't overflow. For example,
        // WhatsApp (3) against Gmail (7) gives -4, which puts WhatsApp first.
        return (priority1 - priority2);
    }

    // Lower values sort first; apps not in the map go after the listed ones
    private int getPriority(ResolveInfo app)
    {
        // A null app ranks level with the top entry (1).
        if( app == null )
            return 1;

        final Integer p;

        try {
            String label = app.loadLabel(packageManager).toString();
            p = priorityMap.get(label);
            if ( p == null ) { return defaultPriority; }
        } catch (NullPointerException e) {
            return defaultPriority;
        }
        return p;
    }
}
