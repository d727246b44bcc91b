package com.pribelio.slowmotion.glitchvideo.star.video.library;

import java.util.Locale;

/**
 * The app's terms and privacy pages, and where their link words sit in a text.
 */
public class LegalLinks {

    private static final String TERMS_URL = "https://www.videoapp.example/terms.html";
    private static final String PRIVACY_POLICY_URL = "https://www.videoapp.example/privacy.html";

    public static String getTermsUrl() {
        return TERMS_URL;
    }

    public static String getPrivacyPolicyUrl() {
        return PRIVACY_POLICY_URL;
    }

    /**
     * Where the words start in the text, ignoring case, or -1 when they are not in it.
     */
    public static int indexOf(String words, String text) {
        return text.toLowerCase(Locale.getDefault()).indexOf(words.toLowerCase(Locale.getDefault()));
    }
}
