/*
 * Copies bundled raw and drawable resources into subfolders of a root directory so other code can
 * open them as files, and builds paths into that tree. The root is a static field shared by all
 * callers. getInstance sets it only when it first creates the instance, and the default applies
 * until then. extractAssets creates each folder and copies each listed resource under a fixed file
 * name. Files that already exist are skipped, so repeat calls only fill in missing ones.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import android.util.Log;
import android.util.Pair;

import com.pribelio.slowmotion.glitchvideo.star.video.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MediaAssetManager
{
    private static final String TAG = "u";
    /**
     * Each folder constant starts with a separator and ends with "/", so root + vizTunesDir +
     * "name.mp3" forms a full path.
     */
    public static final String audioClipsDir = File.separator + "AudioClips/";
    public static final String vizTunesDir = File.separator + "Viztunes/";
    public static final String themesDir = File.separator + "Themes/";
    public static final String imagesDir = File.separator + "images/";
    /**
     * Used by getRootPath and the path helpers until getInstance first runs.
     */
    private static String rootPath = "/data/data/com.globaldelight.vizmato/files";
    private static MediaAssetManager instance;

    private MediaAssetManager(String rootPath)
    {
        MediaAssetManager.rootPath = rootPath;
    }

    /**
     * Only the first call's rootPath takes effect. Later calls return the same instance and leave
     * the root unchanged.
     */
    public static MediaAssetManager getInstance(String rootPath)
    {
        if (instance == null) {
            instance = new MediaAssetManager(rootPath);
        }

        return instance;
    }

    public static String getRootPath()
    {
        return rootPath;
    }

    /**
     * Synchronized on the instance, so concurrent calls copy one after another rather than
     * interleaving. The folders are handled in this order: audio, tunes, themes, images.
     */
    public synchronized void extractAssets()
    {
        extractAudioClips(rootPath);
        extractVizTunes(rootPath);
        extractThemes(rootPath);
        extractImageFiles(rootPath);
    }

    private void extractAudioClips(String baseDir)
    {
        File audioClipDir = new File(baseDir + audioClipsDir);

        // mkdir creates only the final folder, not missing parents, and its result is not checked.
        if (!audioClipDir.exists()) {
            audioClipDir.mkdir();
        }

        ArrayList<Pair<String, Integer>> fileList = new ArrayList<>();
        fileList.add(new Pair<>("applause", R.raw.applause));
        fileList.add(new Pair<>("boing", R.raw.boing));
        fileList.add(new Pair<>("laugh", R.raw.laugh));
        fileList.add(new Pair<>("twang", R.raw.twang));

        Log.d(TAG, "extractAudioClips: " + fileList.size());
        extractFiles(audioClipDir, fileList);
    }

    private void extractImageFiles(String baseDir)
    {
        File imageFilesDir = new File(baseDir + imagesDir);
        if(!imageFilesDir.exists()) {
            imageFilesDir.mkdir();
        }

        ArrayList<Pair<String, Integer>> fileList = new ArrayList<>();
        fileList.add(new Pair<>("default_outro", R.drawable.default_outro));
        Log.d(TAG, "extractImageFiles: " + fileList.size());
        extractImages(imageFilesDir, fileList);

    }

    /**
     * Lowercases the name to match the lowercase names used at extraction, e.g. "TrueNorth"
     * becomes root + "/Viztunes/truenorth.mp3". A null name throws.
     */
    public static String getVizTuneFilePath(String vizTuneName)
    {
        vizTuneName = vizTuneName.toLowerCase();
        return getRootPath() + vizTunesDir + vizTuneName + ".mp3";
    }

    public static String getVizTunesDir()
    {
        return getRootPath() + vizTunesDir;
    }

    /**
     * Saves each resource as <name>.mp3 in dir. An existing file with that name is kept as is. An
     * IOException on one file is printed and the loop moves on to the next.
     */
    private void extractFiles(File dir, ArrayList<Pair<String, Integer>> fileList)
    {
        for (Pair<String, Integer> pair : fileList) {
            try {
                File audioFile = new File(dir, pair.first + ".mp3");
                if (audioFile.exists()) { continue; }
                AppUtils.copyRawResource(audioFile, pair.second);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Same skip-and-continue rules as extractFiles, but names each file <name>.png.
     */
    private void extractImages(File dir, ArrayList<Pair<String, Integer>> fileList)
    {
        for (Pair<String, Integer> pair : fileList) {
            try {
                File imgFile = new File(dir, pair.first + ".png");
                if (imgFile.exists()) { continue; }
                AppUtils.copyRawResource(imgFile, pair.second);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private void extractVizTunes(String baseDir)
    {
        // This local shadows the static field, so the suffix is read through the class name.
        File vizTunesDir = new File(baseDir + MediaAssetManager.vizTunesDir);

        if (!vizTunesDir.exists()) {
            vizTunesDir.mkdir();
        }

        ArrayList<Pair<String, Integer>> fileList = new ArrayList<>();

        fileList.add(new Pair<>("dummy", R.raw.dummy_track));
        fileList.add(new Pair<>("skate_board_music", R.raw.skate_board_music));
        fileList.add(new Pair<>("electronspark", R.raw.electronspark));
        fileList.add(new Pair<>("dreaminscapes", R.raw.dreaminscapes));
        fileList.add(new Pair<>("birdynumnum", R.raw.birdynumnum));
        fileList.add(new Pair<>("theritual", R.raw.theritual));
        fileList.add(new Pair<>("truenorth", R.raw.truenorth));
        fileList.add(new Pair<>("bigtimes", R.raw.bigtimes));
        fileList.add(new Pair<>("itbreathes", R.raw.itbreathes));

        Log.d(TAG, "extractVizTunes: " + fileList.size());

        extractFiles(vizTunesDir, fileList);
    }

    private void extractThemes(String baseDir)
    {
        File themesDir = new File(baseDir + MediaAssetManager.themesDir);

        if (!themesDir.exists()) {
            themesDir.mkdir();
        }

        ArrayList<Pair<String, Integer>> fileList = new ArrayList<>();

        // The stored name can differ from the resource name, e.g. R.raw.scifi is saved as
        // sci_fi.mp3, so lookups must use the first value of each pair.
        fileList.add(new Pair<>("chaplin", R.raw.charlie_chaplin_filter));
        fileList.add(new Pair<>("sci_fi", R.raw.scifi));
        fileList.add(new Pair<>("haunted", R.raw.dazzle_haunted_track));
        fileList.add(new Pair<>("eight_mm", R.raw.eight_mm));
        fileList.add(new Pair<>("july_4_theme", R.raw.july_4_theme));
        fileList.add(new Pair<>("hip_hop", R.raw.hip_hop));

        extractFiles(themesDir, fileList);
    }
}
