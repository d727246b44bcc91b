/*
 * Pairs a VideoRenderer, for which it is the render listener, with a FilterGraph that processes
 * audio samples, and most methods pass straight through to one of the two. The engine's
 * frame-ready callback reaches an optional RenderListener as onRenderStart, and
 * notifyRenderComplete sends onRenderEnd. After close the engine reference is null, so only
 * getCurrentPosition among the engine calls stays usable. A released filter is rebuilt on demand
 * by setFilterIndex from the stored type and id.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback2;

import com.globaldelight.multimedia.data.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.audio.FilterGraph;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gles.GlGeometry;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.Orientation;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.VideoRenderer;

import java.util.HashMap;

public class FilterRenderer implements VideoRenderer.RenderListener {
    private static final String TAG = "c";

    public interface RenderListener {
        void onRenderStart();
        void onRenderEnd();
        void onRenderReset();
    }
    private RenderListener listener;
    private VideoRenderer engine;
    private final FilterGraph.FilterType filterType;
    private final GlGeometry rectangle = new GlGeometry(GlGeometry.GeometryType.FULL_RECTANGLE);
    /**
     * Read from the application when the object is built and passed to the engine; setFlavourInfo
     * replaces it.
     */
    private HashMap<String, Object> flavourInfo  = AADazzleApplication.getmActiveFlavourInfo();

    private FilterGraph filter;
    /**
     * Used to rebuild the filter and to tell in updateFilter whether a new id was chosen.
     */
    private int filterId;
    /**
     * Volatile so a change from setReady on one thread is seen by processAudio running on another.
     */
    private volatile boolean ready;
    public FilterRenderer(int eglContext, FilterGraph.FilterType type, int filterId) {

        // The engine is created first with this object as its listener, so frame-ready callbacks
        // arrive through onFrameReady.
        engine = new VideoRenderer(eglContext, true, flavourInfo, this);
        this.filterId = filterId;
        filter = new FilterGraph(type, FilterListFactory.getFilterById(this.filterId));
        this.filterType = type;
        // Starts true, so audio is filtered as soon as the object is built.
        ready = true;
    }

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isRunning() {
        return engine.isPostDraw();
    }

    public void setViewport(int x, int y, int width, int height) {
        engine.setViewport(x, y, width, height);
    }

    /**
     * With releaseContext false the engine is only dropped, not released. The filter is released
     * in both cases.
     */
    public void close( boolean releaseContext) {
        if (engine != null) {
            if (releaseContext) engine.release();

            engine = null;
        }
        releaseFilter();
    }

    public int getOutputTexture() {
        return engine.getOutputTexture();
    }

    public void setOrientation(Orientation rotation, float zoomLevel) {
        engine.setOrientation(rotation, zoomLevel);
    }

    public void setOrientation(Orientation rotation) {
        engine.setOrientation(rotation,0.0f);
    }

    public void drawFrame(int textureHandle, float[] texMatrix, float[] mvpMatrix) {
        // Draws the full-screen rectangle geometry with the given texture and matrices.
        engine.draw(mvpMatrix, rectangle.getVertexArray(), 0, rectangle.getVertexCount(),
                texMatrix, rectangle.getTexCoordArray(), textureHandle,
                rectangle.getTexCoordStride());
    }

    public void setSize(int width, int height) {
        engine.resize(width, height);
    }

    public boolean applySpeed(int speed) {
        // Both 50 and 49 map to filter id 0, and any other value is passed unchanged, so 75 sets
        // id 75. The result is whatever the engine reports.
        if (speed == 50 || speed == 49) return engine.setFilterId(0);
        return engine.setFilterId(speed);
    }

    public long getCurrentPosition() {
        if (engine != null) return engine.getFilterTime();
        // -1 tells the caller the engine has been closed.
        return -1;
    }

    public void setFilterIndex(int index) {
        if (filter != null) filter.setIndex(index);
        else {
            // After releaseFilter has nulled the filter, it is rebuilt from the stored type and id
            // before the index is set.
            rebuildFilter();
            filter.setIndex(index);
        }
    }

    public void setOverlayTexture(MediaItem item) {
        engine.setOverlayTexture(item);
    }

    public void setOverlayMode(int id) {
        engine.setOverlayMode(id);
    }

    public void setFlavourInfo(HashMap<String, Object> flavourInfo ){
        this.flavourInfo = flavourInfo;
        // The engine is reconfigured with the new map straight away, not on the next frame.
        engine.reconfigure(flavourInfo);
    }
    public void processAudio(short[] fragment, long presentationTimeUS, short[] out) {
        // When ready is false, out is left untouched. While ready is true, the filter must be
        // non-null.
        if (ready) filter.process(fragment, presentationTimeUS, out);
    }

    public void startFilter() {
        filter.start();
    }

    public void stopFilter() {
        filter.stop();
    }
    public void updateFilter(HashMap<String, Object> map){
        try{
            // Updates only on a new id: with 3 stored, a map holding 3 does nothing and one
            // holding 5 updates and stores 5. A map without FILTER_ID unboxes null, and that
            // NullPointerException is caught, so the call does nothing.
            if(filterId != (int)map.get("FILTER_ID")) {
                filter.update(map);
                filterId = (int)map.get("FILTER_ID");
            }
        } catch (NullPointerException e){e.printStackTrace();}
    }
    public void releaseFilter() {
        if (filter != null) {
            filter.release();
            filter = null;
        }
    }

    private void rebuildFilter() {
        // Uses the type fixed at construction, so a rebuilt filter matches the original kind.
        filter = new FilterGraph(filterType, FilterListFactory.getFilterById(filterId));
    }

    @Override
    public void onFrameReady() {
        // The engine's frame-ready event is reported to the listener as the start of rendering.
        if (listener != null) listener.onRenderStart();
    }

    public void notifyRenderComplete() {
        if (listener != null) listener.onRenderEnd();
    }

    public HashMap<String, Object> getFlavourInfo() {
        return flavourInfo;
    }

    /**
     * Returns the engine's flavour id. getVideoEffectId and getFilterId likewise
     * return the video-effect and filter ids.
     */
    public int getFlavourId() {
        return engine.getFlavourId();
    }

    public int getVideoEffectId() {
        return engine.getVideoEffectId();
    }

    public int getFilterId() {
        return engine.getFilterId();
    }

}
