package com.pribelio.slowmotion.glitchvideo.star.video.resources;

/**
 * Resource ids of asset files bundled with the app, one public static int field per file, named
 * like the file without its extension (AssetLoader looks them up by reflection). No asset pack is
 * bundled: every pack is downloaded into the files folder, so there are no fields.
 */
public final class ResourceIds {

    private ResourceIds() {
    }
}
