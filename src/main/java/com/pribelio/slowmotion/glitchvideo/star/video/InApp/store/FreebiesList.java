/*
 * Keeps one application-wide list of referral rewards. On creation it loads the list saved in the
 * app's files directory. When that yields nothing, it takes the freebies of the asset catalogue
 * through GateKeepClass.readCatalogue. writeFreebiesStoreObjects saves the current list, so the
 * next creation reads it back before the catalogue.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.InApp.store;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The referral rewards ("freebies") of the store catalogue. They are written next to the store
 * objects so the rewards are known before the catalogue is read again.
 */
public class FreebiesList {
    private static final String TAG = "FreebiesList";
    private static final String FREEBIES_FILE = "freebies_objects.json";

    private static FreebiesList instance;

    private final Context context;
    /**
     * Only ever replaced, never edited in place, and never null: both loaders assign only a
     * non-null list.
     */
    private ArrayList<FreebiesProduct> freebies = new ArrayList<>();

    private FreebiesList(Context context) {
        // The application context is kept so the singleton holds no screen, and getInstance
        // compares against it.
        this.context = context.getApplicationContext();
        readFreebiesStoreObjects();
        // A saved list wins over the catalogue; a saved file holding an empty array still falls
        // through to the catalogue.
        if (freebies.isEmpty()) {
            fetchFreebiesInfo();
        }
    }

    public static synchronized FreebiesList getInstance(Context context) {
        // one per application (a new application, as in each test run, gets a new one)
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FreebiesList(context);
        }
        return instance;
    }

    /**
     * Hands out the live list: callers' edits change the store's copy, and a later fetch or read
     * replaces it without their seeing it.
     */
    public synchronized ArrayList<FreebiesProduct> getFreebiesProductList() {
        return freebies;
    }

    /** Reads the rewards from the store catalogue. */
    public synchronized void fetchFreebiesInfo() {
        GateKeepClass.Catalogue catalogue = GateKeepClass.readCatalogue(context);
        // A catalogue that cannot be read, or one without freebies, leaves the current list as it
        // was.
        if (catalogue != null && catalogue.freebies != null) {
            freebies = catalogue.freebies;
        }
    }

    public synchronized void writeFreebiesStoreObjects() {
        File file = new File(context.getFilesDir(), FREEBIES_FILE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new Gson().toJson(freebies.toArray(new FreebiesProduct[0])).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "freebies not written", e);
        }
    }

    private void readFreebiesStoreObjects() {
        File file = new File(context.getFilesDir(), FREEBIES_FILE);
        // Without a saved file the list stays empty, which makes the constructor fall back to the
        // catalogue.
        if (!file.exists()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            FreebiesProduct[] list = new Gson().fromJson(GateKeepClass.readAll(in), FreebiesProduct[].class);
            if (list != null) {
                freebies = new ArrayList<>(Arrays.asList(list));
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "freebies not readable", e);
        }
    }
}
