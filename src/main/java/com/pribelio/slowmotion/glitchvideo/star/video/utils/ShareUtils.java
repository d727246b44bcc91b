/*
 * Chooses share text and titles for a target package, tells whether a package is YouTube or
 * Facebook, and asks the Facebook SDK whether its ShareDialog can show link content. The text
 * comes from string resources, and most of it has the app's store link appended. A
 * NullPointerException, from a null context or a null package name in the switch, falls back to
 * fixed English text.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import android.content.Context;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pribelio.slowmotion.glitchvideo.star.video.R;

public class ShareUtils {

    public static String getShareText(Context context, String pkgName) {
        try {
            switch (pkgName) {
                // This package's text is returned alone, without the store link.
                case "com.globaldelight.vizmato":
                    return  context.getString(R.string.vizmato_share_text);

                case "com.whatsapp":
                    return context.getString(R.string.whatsapp_share_text)+"\nhttps://play.google.com/store/apps/details?id=com.pribelio.slowmotion.glitchvideo.star.video";

                case "com.facebook.katana":
                    return context.getString(R.string.facebook_share_text)+"\nhttps://play.google.com/store/apps/details?id=com.pribelio.slowmotion.glitchvideo.star.video";

                case "com.twitter.android":
                    return context.getString(R.string.twitter_share_text)+"\nhttps://play.google.com/store/apps/details?id=com.pribelio.slowmotion.glitchvideo.star.video";

                case "com.google.android.youtube":
                    // YouTube text adds the try_app_now line before the link.
                    return context.getString(R.string.youtube_share_text)+"\n"+
                            context.getString(R.string.try_app_now)+" - https://play.google.com/store/apps/details?id=com.pribelio.slowmotion.glitchvideo.star.video";

                default:
                    break;
            }

            // Any package not listed above, e.g. a messaging app other than WhatsApp, gets the
            // default text plus the store link.
            return context.getString(R.string.default_share_text)+"\nhttps://play.google.com/store/apps/details?id=com.pribelio.slowmotion.glitchvideo.star.video";
        }
        catch (NullPointerException ignore) {
            return  "Check out my latest creation using #GlitchStar.";
        }
    }

    public static boolean isYouTubePackage(String pkgName)
    {
        // equals is called on pkgName, so a null name throws NullPointerException rather than
        // returning false.
        return pkgName.equals("com.google.android.youtube");
    }

    public static boolean isFacebookPackage(String pkgName)
    {
        return pkgName.equals("com.facebook.katana");
    }

    public static boolean canShowShareDialog()
    {
        return ShareDialog.canShow(ShareLinkContent.class);
    }

    public static String getYouTubeShareTitle(Context context)
    {
        try {
            return context.getString(R.string.youtube_share_title);
        } catch (NullPointerException e) {
            return  "Create awesome videos with #vizmato!";
        }
    }
}
