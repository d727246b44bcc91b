// Stand-in for the Facebook SDK's AppInviteDialog (the SDK can't be had here). There is no Facebook
// app on this host, so showing an invite fails.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;

public final class AppInviteDialog {
    public static void show(Activity activity, AppInviteContent content) {
        throw new FacebookException("Facebook app invites are not available");
    }
}
