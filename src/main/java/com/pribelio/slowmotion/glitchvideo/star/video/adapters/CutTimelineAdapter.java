/*
 * Drives a horizontal RecyclerView of timeline clips and a final footer row. Each clip row is a
 * strip of thumbnails with an overlay, and a click on the footer asks the callback to add a clip.
 * The row at selectedPosition also shows a cut header whose left margin maps linearly to a time
 * inside that clip. updatePlayhead moves the selection and the header as playback advances.
 * Dragging the header reports times to the PlaybackCutListener, and a short tap opens, closes or
 * removes a cut segment through CutSegmentCallbacks. Binding, touch handling and playhead updates
 * share selectedPosition, selectedHolder and playheadTime, and reordering and swiping come from
 * the advrecyclerview library through the drag and swipe overrides.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.globaldelight.multimedia.playback.MediaSource;
import com.globaldelight.multimedia.playback.MoviePlayer;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.DZRecyclerOverlay;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.listeners.PlaybackCutListener;
import com.pribelio.slowmotion.glitchvideo.star.video.events.EventSource;
import com.pribelio.slowmotion.glitchvideo.star.video.model.ClipCollection;
import com.pribelio.slowmotion.glitchvideo.star.video.model.ClipList;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.CoachMark;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.PreferenceKeys;
import com.pribelio.slowmotion.glitchvideo.star.video.thumbnail.ThumbnailItem;
import com.pribelio.slowmotion.glitchvideo.star.video.thumbnail.ThumbnailLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.OverlayUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.SelectorDrawables;

import java.util.ArrayList;
import java.util.Calendar;

public class CutTimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        EventSource.ClipListener, DraggableItemAdapter, SwipeableItemAdapter
{
    private static final String TAG = "e";
    private CutSegmentCallbacks callback;
    private ClipCollection timeline;
    private ClipList clipList;
    /**
     * Pixel size of the clip_margin dimension; the cut header's leftMargin is kept between
     * -clipMargin and timelineWidth - clipMargin, so leftMargin + clipMargin always runs from 0 to
     * timelineWidth.
     */
    private int clipMargin;
    private Context context;
    private ArrayList<ThumbnailItem> thumbnailSources;
    private final ThumbnailLoader thumbnailLoader;
    private final PlaybackCutListener playbackListener;
    /**
     * Set only by pauseUpdates; while true, updatePlayhead returns without touching selection,
     * playheadTime or the header.
     */
    private boolean paused;
    /**
     * Absolute timeline time, in the same units as a source's getTimelineStart and duration;
     * subtracting a clip's timeline start gives the offset inside that clip.
     */
    private long playheadTime;
    /**
     * Adapter position of the row that shows the cut header; it starts on the first clip and is
     * shifted by deletes, moves, taps and playhead updates.
     */
    private int selectedPosition = 0;
    /**
     * Holder last bound at selectedPosition; updatePlayhead and scheduleSelectCut null it when the
     * selection moves so the next bind of the selected row supplies the right holder.
     */
    private ClipViewHolder selectedHolder;
    /**
     * Row currently kept slid open by a swipe action, or -1 for none; onBindViewHolder reads it to
     * reapply the slide after rebinding.
     */
    private int swipedPosition = -1;
    /**
     * Value swipedPosition had when the current swipe began; createSwipeResult compares it with
     * the swiped row so a row that was already open gets the default action.
     */
    private int previousSwipedPosition = -1;
    /**
     * True when MoveSwipeAction opened the row and false for RemoveSwipeAction; it picks the sign
     * of the slide applied in onBindViewHolder.
     */
    private boolean swipedToRight = false;
    /**
     * Shows the cut-stop coach mark; toggleCutSegment posts it on cutHandler2 with a 3000 ms
     * delay, and closing the cut, onCutConflict or release removes it.
     */
    public Runnable pendingRunnable;
    public CoachMark coachMark;
    /**
     * Main-looper handler created anew by each scheduleSelectCut call to run the delayed
     * selection.
     */
    Handler cutHandler;
    /**
     * onCutConflict and release set this to null, so toggleCutSegment recreates it before posting.
     */
    public android.os.Handler cutHandler2 = new android.os.Handler();
    /**
     * Cut header position as a percentage of the row width, computed in updateCutHeader and used
     * to place the coach mark.
     */
    private float cutPercent = 0;
    /**
     * Set when the footer is clicked and cleared only by unlockClicks; while set,
     * itemClickListener ignores every click.
     */
    private boolean clickLocked = false;
    /**
     * Shared by the left and right delete buttons of every clip row; the holder comes from the
     * view tag set in onBindViewHolder.
     */
    View.OnClickListener deleteClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                ClipViewHolder holder = (ClipViewHolder) v.getTag();
                // The last remaining clip is never taken out of the timeline, but the callback is
                // told in both cases. The rows after it are bound again at their new positions, and
                // the selection moves up with them.
                if (timeline.getClipCount() > 1)
                {
                    timeline.removeClip(holder.position);
                    notifyItemRemoved(holder.position);
                    notifyItemRangeChanged(holder.position, getItemCount() - holder.position);
                    if (selectedPosition > holder.position)
                    {
                        selectedPosition--;
                    }
                }
                callback.onItemRemoved(holder.position);
            } catch (Exception e)
            {
                // Any exception, for example from a callback that release has cleared, is printed
                // and the click is otherwise ignored.
                e.printStackTrace();
            }
        }
    };
    /**
     * A short tap on the cut header toggles the cut, dragging moves it along the clip.
     */
    public View.OnTouchListener cutTouchListener = new View.OnTouchListener()
    {
        // Wall-clock time of ACTION_DOWN; the gesture's length against 200 ms decides between tap
        // and drag.
        private long downTime;
        private boolean dragStarted = false;

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            final int rawX = (int) event.getRawX();
            // Keeps the list and its drag and swipe handling from taking over the gesture while
            // the header is being moved.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            ClipViewHolder holder = (ClipViewHolder) v.getTag();
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    downTime = Calendar.getInstance().getTimeInMillis();
                    // Distance between the finger and the header's left edge, so the header keeps
                    // the same grip point; with rawX 300 and leftMargin 120 the offset is 180, and
                    // a later rawX of 350 gives x = 170.
                    holder.touchOffset = rawX - layoutParams.leftMargin;
                    dragStarted = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int x = rawX - (int) holder.touchOffset;
                    // Clamped to the same range updateCutHeader uses, so getClipTime never maps
                    // the header outside 0 to the clip duration.
                    if (x < (-getClipMargin()))
                    {
                        x = -getClipMargin();
                    } else if (x > (holder.timelineWidth - getClipMargin()))
                    {
                        x = (int) (holder.timelineWidth - getClipMargin());
                    }
                    layoutParams.leftMargin = x;
                    v.setLayoutParams(layoutParams);
                    // Playback is paused once per gesture, on the first move after 200 ms, so a
                    // quick tap does not pause it here.
                    if (Calendar.getInstance().getTimeInMillis() - downTime > 200 && !dragStarted)
                    {
                        pausePlayback();
                        dragStarted = true;
                    }
                    // Each move recomputes the clip time, updates overlay and cut state, and sends
                    // the time to the playback listener for scrubbing.
                    moveCutHeader(holder);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Up and cancel are treated alike; anything shorter than 200 ms counts as a
                    // tap even if the header moved, and longer presses finish as a drag that
                    // reports the final time.
                    long pressDuration = Calendar.getInstance().getTimeInMillis() - downTime;
                    if (pressDuration < 200)
                    {
                        updateCutButton(holder);
                    } else
                    {
                        endCutHeaderDrag(holder);
                    }
            }
            v.invalidate();
            // Consuming every event keeps the rest of the gesture routed to this listener.
            return true;
        }
    };
    /**
     * When true, onBindViewHolder leaves each overlay's cut position as it is.
     */
    boolean updatesPaused = false;
    boolean cutInProgress = false;
    private final SharedPreferences prefs;

    /**
     * These five library overrides cast the holder to ClipViewHolder and delegate to the public
     * helpers further down.
     */
    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y)
    {
        return canStartDragAt((ClipViewHolder) holder, position, x, y);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position)
    {
        return getDraggableRange((ClipViewHolder) holder, position);
    }

    @Override
    public int onGetSwipeReactionType(RecyclerView.ViewHolder holder, int position, int x, int y)
    {
        return computeSwipeReaction((ClipViewHolder)holder, position, x, y);
    }

    @Override
    public void onSetSwipeBackground(RecyclerView.ViewHolder holder, int position, int type)
    {
        setSwipeBackground((ClipViewHolder)holder, position, type);
    }

    @Override
    public SwipeResultAction onSwipeItem(RecyclerView.ViewHolder holder, int position, int result)
    {
        return createSwipeResult((ClipViewHolder) holder, position, result);
    }

    /**
     * Listener to track user interaction with timeline
     */
    public interface CutSegmentCallbacks
    {
        void addCutSegment(long time, long timelineDelta); //called when 'cut' button is pressed

        void removeCutSegment(long timeStamp);//called when 'delete' button is pressed

        void endOpenCutSegment(long timeStamp); //called when the open cut is closed

        void openNewCutSegment(); //called after the cut button is toggled

        void onItemMoved(int from, int to); //called when clip is moved in timeline

        void onItemSwipe(); //called when clip is swiped

        void onSwipeCancel(); //called when swipe is canceled

        void onItemRemoved(int position); //called when clip is removed

        /**
         * Told true when the time under the header lies inside an existing cut segment, and false
         * otherwise, including each time the selected row is bound.
         */
        void onCutSegmentVisible(boolean visible);

        void onAddClip(); //called when the add button is pressed at the end
    }

    public CutTimelineAdapter(Context context, PlaybackCutListener listener, ArrayList<ThumbnailItem> thumbnailItems, ThumbnailLoader thumbnailLoader, ClipList clipList)
    {
        // Stable ids rely on getItemId, which returns the clip id for clip rows and a fixed value
        // for the footer.
        setHasStableIds(true);
        updatesPaused = false;
        this.playbackListener = listener;
        this.context = context;
        this.clipList = clipList;
        thumbnailSources = thumbnailItems;
        this.thumbnailLoader = thumbnailLoader;
        // The adapter and clipList share this ClipCollection; replaceTimeline keeps them pointing
        // at the same instance.
        this.timeline = this.clipList.getTimeline();
        // getDimension returns pixels; the value is truncated to an int here, while ClipViewHolder
        // keeps the unrounded float.
        clipMargin = (int) this.context.getResources().getDimension(R.dimen.clip_margin);
        paused = false;
        prefs = AppUtils.getPreferences(context.getApplicationContext());
    }

    /**
     * Resets the selected row to the no-open-cut look, dismisses any coach mark and cancels the
     * pending one; cutHandler2 becomes null and toggleCutSegment creates a new one later.
     */
    @Override
    public void onCutConflict()
    {
        if (selectedHolder != null)
        {
            selectedHolder.cutButton.setSelected(false);
            selectedHolder.knobSlider.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        if (coachMark != null)
        {
            coachMark.dismiss();
        }
        if (cutHandler2 != null && pendingRunnable != null)
        {
            cutHandler2.removeCallbacks(pendingRunnable);
            cutHandler2 = null;
            pendingRunnable = null;
        }
    }

    /**
     * Nothing in this adapter sets paused back to false, so playhead tracking stays off once this
     * is called.
     */
    public void pauseUpdates()
    {
        paused = true;
    }

    /**
     * Replaces the thumbnail items shown on the timeline
     *
     * @param items array of thumbnail items to load onto timeline
     */
    public void setThumbnails(ArrayList<ThumbnailItem> items)
    {
        // No change is notified, so rows show the new items only when they are bound again.
        this.thumbnailSources = items;
    }

    /**
     * Builds a fresh ClipCollection from the player, hands it to clipList so both share it, and
     * rebinds every row; on an exception the failure is swallowed.
     */
    public void replaceTimeline(MoviePlayer player)
    {
        try
        {
            timeline = new ClipCollection(player);
            clipList.setTimeline(timeline);
            notifyDataSetChanged();
        } catch (Exception e)
        {
        }
    }


    /**
     * When the clip under time differs from the selection, the old row is rebound without its
     * header and selectedHolder is cleared, so the else branch asks for the new row to be bound.
     * For example, with row 0 selected and time inside clip 2, row 0 loses its header and row 2
     * binds with the header at time. When the selection is unchanged and bound, the header,
     * overlay and cut state are moved in place without rebinding.
     */
    public void updatePlayhead(long time)
    {
        try
        {
            if (!paused)
            {
                ClipCollection.TimelineClip clip = clipList.getClipAt(time);
                int position = timeline.indexOf(clip);
                if (position != selectedPosition)
                {
                    int prev = selectedPosition;
                    selectedHolder = null;
                    selectedPosition = position;
                    notifyItemChanged(prev);
                }
                // Stored before any rebinding happens, so onBindViewHolder positions the header at
                // the new time.
                playheadTime = time; //this value will be used to get played time
                if (selectedHolder != null)
                {
                    //update overlay as well
                    updateCutHeader(selectedHolder, selectedPosition);
                    selectedHolder.cutHeader.invalidate();
                    selectedHolder.overlay.setCutPosition((int) selectedHolder.timelineWidth, timeline.getClip(selectedHolder.position).getSource(), playheadTime - timeline.getClip(selectedHolder.position).getSource().getTimelineStart());
                    updateCutState(selectedHolder, playheadTime);
                } else
                {
                    notifyItemChanged(selectedPosition);
                }
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Runs on a tap of the cut header; updateCutState shows one of the two buttons and hides the
     * other, and whichever is visible decides whether the tap toggles a cut or removes the cut
     * under the header.
     */
    private void updateCutButton(ClipViewHolder holder)
    {
        if (holder.cutButton.getVisibility() == View.VISIBLE)
        {
            if (callback != null)
            {
                toggleCutSegment(holder.cutButton);
            }
        } else if (holder.deleteButton.getVisibility() == View.VISIBLE)
        {
            removeCutAt(holder.deleteButton);
        }
    }

    /**
     * Handles clicks on a clip row or the footer and always pauses playback first. While the
     * selected clip has an open cut segment the click only pulses the cut button, so the selection
     * cannot move away from an unfinished cut. Exceptions are swallowed.
     */
    private void handleItemClick(View v)
    {
        try
        {
            pausePlayback();
            if (!clipList.hasOpenCutSegment(selectedPosition))
            {
                // The tag was set in onBindViewHolder: the footer frame holds the FooterViewHolder
                // and a clip container holds its ClipViewHolder.
                RecyclerView.ViewHolder track = (RecyclerView.ViewHolder) v.getTag();
                if (track instanceof FooterViewHolder)
                {
                    // Further clicks are ignored until unlockClicks is called, so the add flow is
                    // started once.
                    clickLocked = true;
                    callback.onAddClip();
                } else
                {
                    ClipViewHolder holder = (ClipViewHolder) v.getTag();
                    cutInProgress = true;
                    scheduleSelectCut(holder);
                }
            } else
            {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.pulse_anim);
                selectedHolder.cutButton.startAnimation(animation);
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * After 50 ms on the main looper, selects the holder's row. holder.position is read when the
     * runnable runs, so it reflects the latest bind. A different row moves the playhead to that
     * clip's timeline start, reports that time through onCutHeaderDragUp and rebinds the old and
     * new rows. The same row only refreshes selectedHolder. Nothing is scheduled without a
     * callback.
     */
    private void scheduleSelectCut(ClipViewHolder holder)
    {
        if (callback != null)
        {
            cutHandler = new Handler(Looper.getMainLooper());
            cutHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    selectedHolder = holder;
                    int previous = selectedPosition;
                    if (holder.position != selectedPosition)
                    {
                        selectedHolder = null;
                        selectedPosition = holder.position;
                        try
                        {
                            // An index past the end of the timeline logs and stops before the
                            // playback listener or the rows are notified.
                            playheadTime = timeline.getClip(selectedPosition).getSource().getTimelineStart();
                        } catch (IndexOutOfBoundsException inbe)
                        {
                            Log.e(TAG, "updateCutTrack: invalid clip handle this");
                            inbe.printStackTrace();
                            return;
                        }
                        notifyCutHeaderDragUp(playheadTime);
                        notifyItemChanged(previous);
                        notifyItemChanged(selectedPosition);
                    }
                }
            }, 50);
        }
    }

    /**
     * Full-width footer row; its click goes through itemClickListener to onAddClip.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder
    {
        FrameLayout itemFrame;

        public FooterViewHolder(View itemView)
        {
            super(itemView);
            ((RecyclerView.LayoutParams) itemView.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemFrame = (FrameLayout) itemView.findViewById(R.id.item);
            itemFrame.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Holds one clip row's views. position is the adapter position from the last bind, and the
     * listeners reach the holder through view tags. timelineWidth is the pixel width mapped onto
     * the clip's duration.
     */
    class ClipViewHolder extends AbstractDraggableSwipeableItemViewHolder
    {
        DZRecyclerOverlay overlay;
        FrameLayout cutHeader;
        ImageView cutButton;
        ImageButton deleteLeftButton;
        ImageButton deleteRightButton;
        ArrayList<ImageView> thumbnailViews;
        /**
         * Field initializers run after super(itemView) returns, so itemView is already set when
         * these lookups run.
         */
        View container = itemView.findViewById(R.id.parent_container);
        View rootView;
        View knobSlider;
        View mainContainer = itemView.findViewById(R.id.parent_main);
        ImageView deleteButton;
        LinearLayout thumbnailContainer = (LinearLayout) itemView.findViewById(R.id.thumbnail_container);
        float timelineWidth;
        int position;
        float touchOffset;
        /**
         * Same clip_margin dimension as the adapter's clipMargin, kept as an unrounded float for
         * the coach-mark percentage.
         */
        public float clipMarginPx;

        public ClipViewHolder(View itemView, Context context)
        {
            super(itemView);
            rootView = itemView;
            container.setOnClickListener(itemClickListener);
            cutHeader = (FrameLayout) itemView.findViewById(R.id.cut_header);
            cutButton = (ImageView) itemView.findViewById(R.id.cut_button);
            cutButton.setImageDrawable(SelectorDrawables.createPressedSelector(context,
                    R.drawable.cut_deactive, R.drawable.cut_deactive, R.drawable.cut_active));
            cutButton.setBackground(SelectorDrawables.createPressedSelector(context,
                    R.drawable.circle_deactive, R.drawable.circle_deactive, R.drawable.circle_active));
            deleteLeftButton = (ImageButton) itemView.findViewById(R.id.delete_clip_left);
            deleteRightButton = (ImageButton) itemView.findViewById(R.id.delete_clip_right);
            deleteRightButton.setOnClickListener(deleteClickListener);
            deleteLeftButton.setOnClickListener(deleteClickListener);
            cutButton.setSelected(false);
            knobSlider = itemView.findViewById(R.id.knob_slider);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete_button);
            deleteButton.setBackground(SelectorDrawables.createPressedSelector(context,
                    R.drawable.circle_active, R.drawable.circle_deactive, R.drawable.circle_deactive));
            overlay = (DZRecyclerOverlay) itemView.findViewById(R.id.overlay);
            thumbnailViews = new ArrayList<>();
            setupThumbnails(context);
            // Header touches go through the adapter's cutTouchListener for tap and drag handling.
            cutHeader.setOnTouchListener(cutTouchListener);
            clipMarginPx = context.getResources().getDimension(R.dimen.clip_margin);
        }

        /**
         * Width is the real screen width less five margin_cut_timeline widths, and the count is
         * that width divided by the thumbnail size, rounded up. For example, 1080 px with 20 px
         * margins gives 1080 - 40 - 60 = 980 px, and 100 px thumbnails give 9 + 1 = 10 views, the
         * last one partly past the edge.
         */
        private void setupThumbnails(Context context)
        {
            // fill the timeline width with square thumbnail views
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(metrics);
            timelineWidth = metrics.widthPixels - (int) (context.getResources().getDimension(R.dimen.margin_cut_timeline) * 2) - (int) (context.getResources().getDimension(R.dimen.margin_cut_timeline) * 3);
            int thumbnailCount = (int) (timelineWidth / context.getResources().getDimension(R.dimen.margin_cut_time_single_image));
            // A remainder adds one more view so the strip has no gap at its end.
            if (timelineWidth % context.getResources().getDimension(R.dimen.margin_cut_time_single_image) != 0)
            {
                thumbnailCount++;
            }
            for (int i = 0; i < thumbnailCount; i++)
            {
                addThumbnailView(i, context);
            }
        }

        /**
         * Each thumbnail is a square view of the single-image dimension, centred vertically and
         * cropped to fill.
         */
        private void addThumbnailView(int index, Context context)
        {
            ImageView thumbnail = new ImageView(context);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) (context.getResources().getDimension(R.dimen.margin_cut_time_single_image)), ((int) context.getResources().getDimension(R.dimen.margin_cut_time_single_image)));
            param.gravity = Gravity.CENTER_VERTICAL;
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setLayoutParams(param);
            thumbnailViews.add(thumbnail);
            thumbnailContainer.addView(thumbnail);
        }

        /**
         * The library slides this container; setSwipeItemHorizontalSlideAmount in onBindViewHolder
         * acts on it.
         */
        @Override
        public View getSwipeableContainerView()
        {
            return mainContainer;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // View type 1 comes from getItemViewType for clip rows; any other type inflates the
        // footer.
        if (viewType == 1)
        {
            LayoutInflater i = LayoutInflater.from(parent.getContext());
            View v = i.inflate(R.layout.item_main, parent, false);
            ClipViewHolder holder = new ClipViewHolder(v, context);
            return holder;
        } else
        {
            LayoutInflater i = LayoutInflater.from(parent.getContext());
            View v = i.inflate(R.layout.cu_join_footer, parent, false);
            FooterViewHolder footer = new FooterViewHolder(v);
            return footer;
        }
    }

    /**
     * Tags each clickable view with the holder so the shared listeners can find the row. The
     * selected row gets the header, a white background, overlay position and cut state; other rows
     * hide the header. Thumbnails come from a flat list: with n views per row, row p shows items
     * p*n to p*n+n-1, so with n = 10 row 2 uses items 20 to 29. Views past the end of the list or
     * without a cached bitmap keep the gray background and no image.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position)
    {
        if (h instanceof ClipViewHolder)
        {
            ClipViewHolder holder = (ClipViewHolder) h;
            holder.position = position;
            holder.cutHeader.setTag(holder);
            holder.cutButton.setTag(holder);
            holder.deleteButton.setTag(holder);
            holder.deleteLeftButton.setTag(holder);
            holder.deleteRightButton.setTag(holder);
            holder.container.setTag(holder);

            if (selectedPosition == position)
            {
                selectedHolder = holder;
                holder.cutHeader.setVisibility(View.VISIBLE);
                updateCutHeader(holder, position);
                holder.container.setBackgroundResource(R.drawable.white_background);
                // The delete button is hidden first and updateCutState shows it again if a cut
                // segment covers playheadTime, so the callback may hear false and then true.
                holder.deleteButton.setVisibility(View.GONE);
                if (callback != null)
                {
                    callback.onCutSegmentVisible(false);
                }
                if (!updatesPaused)
                {
                    // The offset passed is the playhead's distance from this clip's timeline
                    // start, which is negative for clips starting after the playhead.
                    holder.overlay.setCutPosition((int) holder.timelineWidth, timeline.getClip(holder.position).getSource(), playheadTime - timeline.getClip(holder.position).getSource().getTimelineStart());
                }
                updateCutState(selectedHolder, playheadTime);
            } else
            {
                holder.cutHeader.setVisibility(View.GONE);
                if (!updatesPaused)
                {
                    holder.overlay.setCutPosition((int) holder.timelineWidth, timeline.getClip(holder.position).getSource(), playheadTime - timeline.getClip(holder.position).getSource().getTimelineStart());
                }
                holder.container.setBackgroundResource(0);
            }

            for (int i = 0; i < holder.thumbnailViews.size(); i++)
            {
                holder.thumbnailViews.get(i).setBackgroundColor(Color.parseColor("#575757"));
                Bitmap thumbnail = null;
                if (thumbnailSources.size() > (holder.thumbnailViews.size() * position) + i)
                {
                    thumbnail = thumbnailLoader.getBitmap(thumbnailSources.get((holder.thumbnailViews.size() * position) + i).getSource());
                }
                if (thumbnail == null)
                {
                    holder.thumbnailViews.get(i).setImageBitmap(null);
                } else
                {
                    holder.thumbnailViews.get(i).setImageBitmap(thumbnail);
                }
            }
            // The swiped row keeps a slide of 0.3, negative when swipedToRight is set and positive
            // otherwise; every other row is reset to 0 so recycled views don't keep an old slide.
            if (swipedPosition == position)
            {
                if (swipedToRight)
                {
                    holder.setSwipeItemHorizontalSlideAmount(-0.3f);
                } else
                {
                    holder.setSwipeItemHorizontalSlideAmount(0.3f);
                }
            } else
            {
                holder.setSwipeItemHorizontalSlideAmount(0.0f);
            }
        } else
        {
            FooterViewHolder footer = (FooterViewHolder) h;
            footer.itemFrame.setTag(footer);
        }
    }

    /**
     * Places the header at the playhead's fraction of the clip: offset = (playheadTime - start) /
     * duration * timelineWidth - clipMargin, clamped to the drag range. With start 10000, duration
     * 4000, playhead 11000, width 980 and margin 12, the fraction is 0.25 and the margin becomes
     * 245 - 12 = 233. getClipTime performs the inverse mapping.
     */
    private void updateCutHeader(ClipViewHolder holder, int position)
    {
        MediaSource source = timeline.getClip(holder.position).getSource();
        float relativeClipWidth = (float) (playheadTime - source.getTimelineStart()) / (float) source.duration;
        float cutOffset = (relativeClipWidth * holder.timelineWidth) - getClipMargin();
        if (cutOffset < (-getClipMargin()))
        {
            cutOffset = -getClipMargin();
        } else if (cutOffset > (holder.timelineWidth - getClipMargin()))
        {
            cutOffset = (int) holder.timelineWidth - getClipMargin();
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.cutHeader.getLayoutParams();
        layoutParams.leftMargin = (int) cutOffset;
        holder.cutHeader.setLayoutParams(layoutParams);
        holder.cutHeader.invalidate();
        if (coachMark != null && context != null)
        {
            // The percentage adds the clip_margin_from_clip_name pixels to the offset and divides
            // by the row width less clipMarginPx; the coach mark is repositioned with it.
            cutPercent = ((cutOffset + (AppUtils.getDimensionPx(context, R.dimen.clip_margin_from_clip_name))) / ((holder.itemView.getWidth() - holder.clipMarginPx))) * 100;
            coachMark.updatePosition(cutPercent);
        }
    }

    /**
     * The position equal to the clip count is the footer and returns 2; clip rows return 1.
     */
    public int getItemViewType(int position)
    {
        if (isAddPosition(position))
        {
            return 2;
        } else
        {
            return 1;
        }
    }

    private boolean isAddPosition(int position)
    {
        return position == timeline.getClipCount();
    }

    /**
     * One row per clip plus the footer, so an empty timeline still shows the footer; a null
     * timeline shows nothing.
     */
    public int getItemCount()
    {
        if (timeline == null)
        {
            return 0;
        }
        if (timeline.getClipCount() == 0)
        {
            return 1;
        } else
        {
            return timeline.getClipCount() + 1;
        }
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition)
    {
        // No clip may be dropped onto the footer slot, so the footer stays last.
        return !isAddPosition(dropPosition);
    }

    /**
     * The selection follows a moved selected clip, and the playhead jumps to that clip's new
     * timeline start. A selected clip that the moved one passes shifts by one.
     */
    @Override
    public void onMoveItem(int fromPosition, int toPosition)
    {
        if (fromPosition == toPosition)
        {
            return;
        }
        // The model is reordered before the callback and notification, so both see the new order.
        timeline.moveClip(fromPosition, toPosition);
        callback.onItemMoved(fromPosition, toPosition);
        if (selectedPosition == fromPosition)
        {
            selectedPosition = toPosition;
            Log.e(TAG, " move item timestamp " + timeline.getClip(selectedPosition).getSource().getTimelineStart());
            playheadTime = timeline.getClip(selectedPosition).getSource().getTimelineStart();
            // Repositions the header at the moved clip's start, unless pauseUpdates has turned
            // playhead tracking off.
            updatePlayhead(playheadTime);
        } else if (fromPosition < selectedPosition && selectedPosition <= toPosition)
        {
            // For example, moving clip 1 to 4 with clip 3 selected shifts the selected clip to 2;
            // moving 4 to 1 with 2 selected shifts it to 3.
            selectedPosition--;
        } else if (toPosition <= selectedPosition && selectedPosition < fromPosition)
        {
            selectedPosition++;
        }
        notifyItemMoved(fromPosition, toPosition);

    }

    @Override
    public long getItemId(int position)
    {
        if (isAddPosition(position))
        {
            // The footer gets a fixed id so stable ids stay consistent while clips change.
            return Integer.MAX_VALUE;
        } else
        {
            return this.timeline.getClip(position).getId();
        }
    }

    public ItemDraggableRange getDraggableRange(ClipViewHolder holder, int position)
    {
        // Returning null sets no range limit; onCheckCanDrop still keeps drops off the footer.
        return null;
    }

    /**
     * Converts the touch to coordinates inside the container, rounding each translation by adding
     * 0.5, and allows a drag only when the touch hits the overlay. The selected clip must also
     * have no open cut. Starting a drag pauses playback and schedules selection of the dragged
     * row.
     */
    public boolean canStartDragAt(ClipViewHolder holder, int position, int x, int y)
    {
        View view = holder.container;
        int offsetX = view.getLeft() + (int) (ViewCompat.getTranslationX(view) + 0.5f);
        int offsetY = view.getTop() + (int) (ViewCompat.getTranslationY(view) + 0.5f);
        if (OverlayUtils.hitTest(holder.overlay, x - offsetX, y - offsetY))
        {
            if (clipList.hasOpenCutSegment(selectedPosition))
            {
                return false;
            }
            pausePlayback();
            scheduleSelectCut(holder);
            return true;
        } else
        {
            return false;
        }

    }

    /**SWIPE METHODS**/
    public int computeSwipeReaction(ClipViewHolder holder, int position, int x, int y)
    {
        // Each new swipe clears the open row and remembers it; if one was open, the callback is
        // told the swipe was cancelled.
        previousSwipedPosition = swipedPosition;
        swipedPosition = -1;
        if (previousSwipedPosition != swipedPosition)
        {
            callback.onSwipeCancel();
        }
        // swiping allowed to the left and to the right
        return 8194;
    }

    public void setSwipeBackground(ClipViewHolder holder, int position, int type)
    {
        // empty. view is kept
    }

    /**
     * For results 2 and 4, a row that was already open when this swipe began gets
     * DefaultSwipeAction. Otherwise result 2 gets MoveSwipeAction and result 4 gets
     * RemoveSwipeAction. Any other result gets DefaultSwipeAction, or null when the position is
     * NO_POSITION.
     */
    public SwipeResultAction createSwipeResult(ClipViewHolder holder, int position, int result)
    {
        switch (result)
        {
            case 2:
                if (previousSwipedPosition == position)
                {
                    return new DefaultSwipeAction(CutTimelineAdapter.this, position);
                } else
                {
                    return new MoveSwipeAction(CutTimelineAdapter.this, position);
                }
            case 4:
                if (previousSwipedPosition == position)
                {
                    return new DefaultSwipeAction(CutTimelineAdapter.this, position);
                } else
                {
                    return new RemoveSwipeAction(CutTimelineAdapter.this, position);
                }
            default:
                if (position != RecyclerView.NO_POSITION)
                {
                    return new DefaultSwipeAction(CutTimelineAdapter.this, position);
                } else
                {
                    return null;
                }
        }
    }

    /**
     * Keeps the library's default behaviour; the constructor arguments are ignored.
     */
    private static class DefaultSwipeAction extends SwipeResultActionDefault
    {
        DefaultSwipeAction(CutTimelineAdapter adapter, int position)
        {
            // empty. view is kept
        }

        @Override
        protected void onPerformAction()
        {
            super.onPerformAction();
        }

        @Override
        protected void onCleanUp()
        {
            super.onCleanUp();
        }
    }

    /**
     * After the library's own action, records the row as open with swipedToRight false and rebinds
     * it so onBindViewHolder applies the +0.3 slide, then tells the callback.
     */
    private class RemoveSwipeAction extends SwipeResultActionRemoveItem
    {
        private final int position;

        RemoveSwipeAction(CutTimelineAdapter adapter, int position)
        {
            this.position = position;
        }

        @Override
        protected void onPerformAction()
        {
            super.onPerformAction();
            swipedPosition = this.position;
            swipedToRight = false;
            notifyItemChanged(position);
            callback.onItemSwipe();
        }

        @Override
        protected void onSlideAnimationEnd()
        {
            super.onSlideAnimationEnd();
        }

        @Override
        protected void onCleanUp()
        {
            super.onCleanUp();
        }
    }

    /**
     * Same as RemoveSwipeAction but with swipedToRight true, so the rebound row gets the -0.3
     * slide.
     */
    private class MoveSwipeAction extends SwipeResultActionMoveToSwipedDirection
    {
        private final int position;

        MoveSwipeAction(CutTimelineAdapter adapter, int position)
        {
            this.position = position;
        }

        @Override
        protected void onPerformAction()
        {
            super.onPerformAction();
            swipedPosition = position;
            swipedToRight = true;
            notifyItemChanged(position);
            callback.onItemSwipe();
        }

        @Override
        protected void onSlideAnimationEnd()
        {
            super.onSlideAnimationEnd();
        }

        @Override
        protected void onCleanUp()
        {
            super.onCleanUp();
        }
    }

    /*
     * Sets the listener that receives the timeline callbacks
     */
    public void setListener(CutSegmentCallbacks callback)
    {
        // onMoveItem, computeSwipeReaction, the swipe actions, removeCutAt and toggleCutSegment
        // call the callback without a null check, so it has to be set before the list is used.
        this.callback = callback;
    }

    private void pausePlayback()
    {
        if (playbackListener != null)
        {
            playbackListener.pausePlayer();
        }
    }

    private void removeCutAt(View v)
    {
        // The header time is relative to the clip start, and adding the clip's timeline start
        // gives the timeline time of the segment to remove.
        ClipViewHolder holder = ((ClipViewHolder) v.getTag());
        long timestamp = getClipTime(holder);  //relative to clip start
        callback.removeCutSegment(timestamp + timeline.getClip(holder.position).getSource().getTimelineStart());  //relative to timeline

        // The overlay is redrawn after the callback so it shows the segment list without the
        // removed cut.
        holder.overlay.refresh(timeline.getClip(holder.position).getSource(), holder.timelineWidth);
        // After removal the tapped delete button is hidden and the cut button shown, matching what
        // updateCutState would pick.
        v.setVisibility(View.GONE);
        holder.cutButton.setVisibility(View.VISIBLE);
    }

    private void endCutHeaderDrag(ClipViewHolder holder)
    {
        // Also updates the overlay and cut state; the returned timeline time is reported as the
        // end of the drag.
        long time = computeCutTime(holder);
        notifyCutHeaderDragUp(time);
    }

    private void moveCutHeader(ClipViewHolder holder)
    {
        // Sent on every move event while the header is dragged.
        long time = computeCutTime(holder);
        playbackListener.onCutHeaderMove(time);
    }

    /**
     * Side effects come first: the overlay gets the clip-relative time and updateCutState gets the
     * timeline time. The timeline time is returned. With the header at 25% of a 4000 ms clip
     * starting at 10000, the relative time is 1000 and 11000 is returned.
     */
    public long computeCutTime(ClipViewHolder holder)
    {
        final long time = getClipTime(holder);
        final MediaSource currentSeg = timeline.getClip(holder.position).getSource();
        holder.overlay.setCutPosition((int) holder.timelineWidth, timeline.getClip(holder.position).getSource(), time);
        updateCutState(holder, time + currentSeg.getTimelineStart());
        return time + currentSeg.getTimelineStart();
    }

    private void notifyCutHeaderDragUp(final long time)
    {
        playbackListener.onCutHeaderDragUp(time);
    }

    /**
     * time is a timeline time; a cut segment found there shows the delete button, otherwise the
     * cut button, and the callback hears which. Exceptions are ignored and leave the buttons as
     * they were.
     */
    private void updateCutState(final ClipViewHolder holder, long time)
    {
        try
        {
            if (clipList.getCutSegmentAt(time) != null)
            {
                holder.cutButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                if (callback != null)
                {
                    callback.onCutSegmentVisible(true);
                }
            } else
            {
                holder.cutButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.GONE);
                if (callback != null)
                {
                    callback.onCutSegmentVisible(false);
                }
            }
        } catch (Exception e)
        {
            //ignore
        }
    }

    /**
     * convert cut pointer margin to time
     */
    private long getClipTime(ClipViewHolder holder)
    {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.cutHeader.getLayoutParams();
        // Adding clipMargin turns the clamped leftMargin into a position from 0 to timelineWidth.
        final int headerX = layoutParams.leftMargin + getClipMargin();
        // Scales the duration by the header's fraction of the width and truncates it; a margin of
        // 233 with clipMargin 12 on 980 px gives 245 / 980 = 0.25, so 1000 for a 4000 duration.
        return (long) (timeline.getClip(holder.position).getSource().duration * ((float) headerX / holder.timelineWidth));
    }

    /**
     * The cut button's selected state marks an open segment. When unselected, a tap opens a
     * segment at the header's timeline time with a timelineDelta of -1, marks the button and
     * recolours the knob. It also schedules the stop coach mark if the stored count is below 1.
     * When selected, a tap ends the segment there, restores the look and cancels the pending coach
     * mark. Both paths move the overlay to the tap time and call openNewCutSegment.
     */
    private void toggleCutSegment(View v)
    {
        final ClipViewHolder holder = ((ClipViewHolder) v.getTag());
        final long time = getClipTime(holder);
        ImageView cutButton = (ImageView) v;
        if (!cutButton.isSelected())
        {
            callback.addCutSegment(time + timeline.getClip(holder.position).getSource().getTimelineStart(), -1);
            cutButton.setSelected(true);
            holder.knobSlider.setBackgroundColor(Color.parseColor("#fd3e3e"));
            if (prefs.getInt(PreferenceKeys.KEY_CUT_STOP_COACHMARK, 0) < 1)
            {
                pendingRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Shown over the tapped row at the last computed cutPercent and dismissed
                        // automatically.
                        coachMark = new CoachMark(context, 3, context.getString(R.string.coachmarker_stop), PreferenceKeys.KEY_CUT_STOP_COACHMARK, PreferenceKeys.KEY_CUT_STOP_COACHMARK, null);
                        coachMark.setAutoDismiss(true);
                        coachMark.show(holder.itemView, cutPercent);
                    }
                };
                // onCutConflict or an earlier release may have cleared the handler.
                if (cutHandler2 == null)
                {
                    cutHandler2 = new android.os.Handler();
                }
                cutHandler2.postDelayed(pendingRunnable, 3000);
            }
        } else
        {
            callback.endOpenCutSegment(time + timeline.getClip(holder.position).getSource().getTimelineStart());
            cutButton.setSelected(false);
            holder.knobSlider.setBackgroundColor(Color.parseColor("#ffffff"));
            if (cutHandler2 != null && pendingRunnable != null)
            {
                cutHandler2.removeCallbacks(pendingRunnable);
            }
        }
        holder.overlay.setCutPosition((int) holder.timelineWidth, timeline.getClip(holder.position).getSource(), time);
        callback.openNewCutSegment();
    }

    /**
     * Cancels pending coach-mark work and drops references to handlers, callback, context and
     * listeners. Call it last, because other methods here use the callback and context.
     */
    public void release()
    {
        if (cutHandler != null)
        {
            cutHandler.removeCallbacks(null);
        }
        if (coachMark != null)
        {
            coachMark.dismiss();
        }
        if (cutHandler2 != null && pendingRunnable != null)
        {
            cutHandler2.removeCallbacks(pendingRunnable);
        }
        cutHandler2 = null;
        pendingRunnable = null;
        coachMark = null;
        cutHandler = null;
        callback = null;
        context = null;
        itemClickListener = null;
        cutTouchListener = null;
        deleteClickListener = null;
    }

    public int getClipMargin()
    {
        return clipMargin;
    }

    /**
     * Shared by clip containers and the footer; while clickLocked is set, every click is dropped.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (!clickLocked)
            {
                handleItemClick(v);
            }
        }
    };

    /**
     * Re-enables clicks locked by a footer click.
     */
    public void unlockClicks()
    {
        clickLocked = false;
    }

    public void refreshTimeline()
    {
    }

}
