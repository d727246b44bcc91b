/*
 * Feeds a RecyclerView with a music list made of a "no music" card, a header, one card per track
 * and then genre cards laid out two per row. The constructor builds one list with two null
 * placeholders ahead of the tracks, and getItemViewType, getItemCount and the bind code all work
 * out which section a position falls in from that list's size. Selection state (selectedItem,
 * selectedPath, pendingSelection) is shared between binding and the track click handler, and each
 * change is reported to the MusicSelectionListener before the list is redrawn. Genre clicks are
 * passed to a separate callback that must be set through setListener. GenreColorLookup is a
 * separate, lazily created helper that maps a genre name to a color.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.DZMusicListFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MusicTrack;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MusicListAdapter extends BaseMusicAdapter {

    private final static String TAG = "m";


    /*
     * Viewholder factory
     * */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // All binding goes through bindMusicViewHolder, which picks its branch from the holder's
        // runtime type rather than from the position.
        bindMusicViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The type value comes from getItemViewType, so 0 gives a header, 1 a track card and
        // anything else a genre row.
        return createMusicViewHolder(parent, type);
    }

    /**
     * Genre names, label ids, image ids and cached drawables are parallel arrays: one index names
     * the same genre in all four.
     */
    private String[] genreNames;
    private int[] genreLabelIds;
    /**
     * Starts full of nulls and is filled as each genre card is first bound, so each bitmap is
     * decoded and rounded only once.
     */
    private Drawable[] genreDrawables;
    private int[] genreImageIds;
    /**
     * Receives genre clicks; while it is null, clicks on genre cards do nothing.
     */
    private DZMusicListFragment.DZMusicListCallback genreListener;
    public boolean selectable = false;

    public MusicListAdapter(Context context, ArrayList<MusicTrack> items,
                            MusicSelectionListener listener) {

        // The tracks are copied, then nulls are inserted at index 0 (the "no music" entry) and
        // index 1 (the header), so track positions start at 2; for example, 5 tracks give a list
        // of size 7 with tracks at positions 2 to 6.
        this.allItems = new ArrayList<>(items);
        this.allItems.add(0, null);
        this.allItems.add(1, null);

        this.context = context;
        this.listener = listener;
        elevation = context.getResources().getDimension(R.dimen.music_elevation);
        // items and allItems point to the same list, so the placeholders also count in
        // items.size().
        this.items = allItems;

        // Genre cards: names from the factory, labels and card images from the arrays of the same
        // order.
        genreNames = FilterListFactory.getGenreNames();
        TypedArray labels = context.getResources().obtainTypedArray(R.array.music_genre_labels);
        TypedArray images = context.getResources().obtainTypedArray(R.array.music_genre_images);
        // The label and image arrays are read only up to the number of factory names; a missing
        // resource index yields 0 from getResourceId.
        genreLabelIds = new int[genreNames.length];
        genreImageIds = new int[genreNames.length];
        for (int i = 0; i < genreNames.length; i++) {
            genreLabelIds[i] = labels.getResourceId(i, 0);
            genreImageIds[i] = images.getResourceId(i, 0);
        }
        // Both TypedArrays are recycled once every id has been copied out, and they must not be
        // read after this.
        labels.recycle();
        images.recycle();
        genreDrawables = new Drawable[genreNames.length];

        try {
            // If the listener is null the NullPointerException is caught and an empty path is
            // used, so no track matches it while binding.
            selectedPath = this.listener.getActivePath();
        }catch (NullPointerException e){
            selectedPath="";
            e.printStackTrace();
        }
    }

    public void setSelectable(boolean f) {
        selectable = f;
    }

    public void setListener(DZMusicListFragment.DZMusicListCallback listener) {
        this.genreListener = listener;
    }

    // View types: 0 = header, 1 = track, 2 = genre row.
    // Position 0 holds the "no music" track entry, position 1 the header.
    @Override
    public int getItemViewType(int position) {
        // Positions at or past allItems.size() are genre rows; with a list of size 7, position 7
        // is the first genre row.
        if (position == 0)
            return 1;
        else if (position == 1)
            return 0;
        else if (position > 1 && position < allItems.size())
            return 1;
        else
            return 2;
    }

    public BaseViewHolder createMusicViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder;
        View view;

        // Type 0 is the header and type 1 a track; every other value, in practice 2, gets a genre
        // card row.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.music_viztunes_header_item, parent, false);
            baseViewHolder = new HeaderViewHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dz_phone_music_single_layout, parent, false);
            baseViewHolder = new TrackViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.music_viztunes_genre_card_item, parent, false);
            baseViewHolder = new GenreViewHolder(view);
        }
        return baseViewHolder;
    }

    public void bindMusicViewHolder(BaseViewHolder holder, int position) {

        if (holder instanceof TrackViewHolder) {
            TrackViewHolder trackHolder = (TrackViewHolder) holder;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    trackHolder.cardView.getLayoutParams();

            // Position 0 holds null, so it cannot be read from the list and is drawn as the
            // special "no music" card.
            if (allItems.size() > 0 && allItems.get(0) == null && position == 0) {
                trackHolder.title.setText(R.string.no_music_text);
                // hide the animation drawable.
                trackHolder.animImage.setVisibility(View.GONE);
                params.height = context.getResources().getDimensionPixelSize(R.dimen
                        .music_item_no_music_height);
                // The "no music" card shows as selected only while no track is selected.
                if (selectedItem != null)
                    trackHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color
                            .music_deselect));
                else
                    trackHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color
                            .music_select));
                // A null tag means this card's click is told apart by its adapter position, not by
                // its tag.
                trackHolder.cardView.setTag(null);

                // special layout, we hide these.
                trackHolder.description.setVisibility(View.GONE);
                trackHolder.duration.setVisibility(View.GONE);
                trackHolder.ellipse.setVisibility(View.GONE);
            } else {

                // Holders are recycled, so a card that last showed the "no music" entry must get
                // its hidden views and normal height back here.
                trackHolder.description.setVisibility(View.VISIBLE);
                trackHolder.duration.setVisibility(View.VISIBLE);
                trackHolder.ellipse.setVisibility(View.VISIBLE);
                params.height = context.getResources().getDimensionPixelSize(R.dimen.music_item_height);

                final MusicTrack track = items.get(position);

                trackHolder.title.setText(track.getTitle());
                trackHolder.description.setText(track.getDescription());

                trackHolder.cardView.setTag(track);

                trackHolder.duration.setText(AppUtils.formatDuration(track.getDuration()));


                // Restores a selection taken from the listener's active path the first time that
                // track is bound; clearing pendingSelection keeps it from firing on later binds.
                if (selectedPath.equals(track.getPath()) && pendingSelection) {
                    selectedItem = track;
                    // Posting delays the redraw of row 0 until after this bind pass, because
                    // RecyclerView rejects change notifications while it is laying out; row 0 then
                    // redraws in the deselected color.
                    trackHolder.title.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(0);
                        }
                    });
                    track.setSelected(true);
                    listener.onAudioSelected(track);
                    pendingSelection = false;
                    listener.pausePlayer();
                }


                if (track.isSelected()) {
                    trackHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color
                            .music_select));
                    trackHolder.cardView.setCardElevation(elevation);
                    trackHolder.animImage.setVisibility(View.VISIBLE);
                    // The bar animation comes from the image's background; if none is set, the
                    // animation drawable resource is attached first.
                    trackHolder.barAnimation = (AnimationDrawable) trackHolder.animImage.getBackground();

                    if (trackHolder.barAnimation != null) {

                        // The animation runs only while the listener reports that playback is
                        // active, so a paused player shows still bars.
                        if (!listener.isPlaying()) {

                            trackHolder.barAnimation.stop();
                        } else
                            trackHolder.barAnimation.start();
                    } else {
                        trackHolder.animImage.setBackgroundResource(R.drawable.music_bar_anim);
                        trackHolder.barAnimation = (AnimationDrawable) trackHolder.animImage.getBackground();
                        if (!listener.isPlaying())
                            trackHolder.barAnimation.stop();
                        else
                            trackHolder.barAnimation.start();
                    }
                } else {
                    trackHolder.animImage.setVisibility(View.GONE);
                    trackHolder.cardView.setCardElevation(0);
                    trackHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color
                            .music_deselect));
                    // The animation is stopped and dropped so that a recycled holder does not keep
                    // animating on an unselected track.
                    if (trackHolder.barAnimation != null) {
                        trackHolder.barAnimation.stop();
                        trackHolder.barAnimation = null;
                    }
                }
            }
            // Applied in every track case, because both branches change the height on the shared
            // params object.
            trackHolder.cardView.setLayoutParams(params);
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).headerTitle.setText(R.string.music_viztunes_popular_tracks);
        } else if (holder instanceof GenreViewHolder) {
            GenreViewHolder genreHolder = (GenreViewHolder) holder;

            // Maps a row to the index of its first genre; with a list of size 7, position 7 gives
            // index 0 and position 8 gives index 2 (the genres at 2 and 3).
            int firstPosition = (position - allItems.size()) * 2;
            genreHolder.firstName.setText(genreLabelIds[firstPosition]);
            genreHolder.firstHolder.setOnClickListener(genreHolder);
            Drawable drawable;
            drawable = genreDrawables[firstPosition];
            // On the first bind of a genre, its image is decoded and wrapped with rounded corners,
            // and the result is cached by index.
            if (drawable == null) {
                Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(),
                        genreImageIds[firstPosition]);
                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), mBitmap);
                drawable = roundedDrawable;
                roundedDrawable.setCornerRadius(AppUtils.getDimension(context,
                        R.dimen.music_viztunes_genre_card_radius));
                genreDrawables[firstPosition] = drawable;
            }
            genreHolder.firstBackground.setBackground(drawable);
            // The genre index is kept in the name's tag so GenreViewHolder.onClick can look up the
            // name.
            genreHolder.firstName.setTag(firstPosition);

            int secondPosition = firstPosition + 1;

            // With an odd number of genres the last row has one card; for example, 5 genres give 3
            // rows, and the third row's second index 5 fails the check.
            if (secondPosition < genreNames.length) {
                genreHolder.secondName.setTag(secondPosition);
                genreHolder.secondName.setText(genreLabelIds[secondPosition]);
                drawable = genreDrawables[secondPosition];
                if (drawable == null) {
                    Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(),
                            genreImageIds[secondPosition]);
                    RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), mBitmap);
                    drawable = roundedDrawable;
                    roundedDrawable.setCornerRadius(AppUtils.getDimension(context,
                            R.dimen.music_viztunes_genre_card_radius));
                    genreDrawables[secondPosition] = drawable;
                }
                genreHolder.secondBackground.setBackground(drawable);
                genreHolder.secondHolder.setVisibility(View.VISIBLE);
                genreHolder.secondHolder.setOnClickListener(genreHolder);
            } else
                genreHolder.secondHolder.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        try {
            // items already holds the two placeholders, so 5 tracks and 5 genres give 7 + ceil(5 /
            // 2.0) = 7 + 3 = 10 positions.
            return items.size() + (genreRowCount());
        } catch (Exception ex) {
            // If the track list cannot be read, only the genre rows are counted.
            return genreRowCount();
        }
    }

    private int genreRowCount() {
        try {
            // Two genres per row, rounded up; null genre names give 0 rows.
            return (int) Math.ceil(genreNames.length / 2.0);
        } catch (NullPointerException ex) {
            return 0;
        }
    }

    @Override
    public boolean canSelectNext() {
        // items.size() - 1 is the last track's position, because the placeholders shift tracks by
        // two; with 5 tracks that is position 6.
        return getSelectedPosition() != (items.size() - 1);
    }

    // Position 2 is the first track after the "no music" entry and the header.
    @Override
    public boolean canSelectPrevious() {
        return 2 != getSelectedPosition();
    }

    /**
     * Empty implementation.
     */
    @Override
    public void removeNoMusicEntry() {
    }

    /**
     * Empty implementation.
     */
    @Override
    public void addNoMusicEntry() {
    }

    /**
     * Empty implementation.
     */
    @Override
    public void ensureNoMusicEntry() {
    }

    /**
     * Always reports a selectable entry.
     */
    @Override
    public boolean hasSelectableMusic() {
        // The "no music" entry is always at position 0, so there is always something to select.
        return true;
    }

    /* Viewholders  */
    private class HeaderViewHolder extends BaseViewHolder {

        TextView headerTitle;

        HeaderViewHolder(View mView) {
            super(mView);
            headerTitle = (TextView) mView.findViewById(R.id.music_header_title);
            // Header text is forced to black and uses the app typeface, whatever the layout says.
            headerTitle.setTextColor(Color.BLACK);

            Typeface defaultTypeface = AADazzleApplication.getAppTypeface();
            headerTitle.setTypeface(defaultTypeface);
        }
    }

    public class TrackViewHolder extends BaseViewHolder implements View.OnClickListener {

        public TextView title;
        TextView description;
        RelativeLayout parentLayout;
        TextView duration;
        public CardView cardView;
        ImageView animImage;
        /**
         * Set only while the holder shows the selected track; bindMusicViewHolder starts, stops
         * and clears it.
         */
        AnimationDrawable barAnimation;
        View ellipse;

        TrackViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.music_title);
            description = (TextView) view.findViewById(R.id.music_description);
            parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
            duration = (TextView) view.findViewById(R.id.duration);
            cardView = (CardView) view.findViewById(R.id.card_view);
            animImage = (ImageView) view.findViewById(R.id.music_anim);
            ellipse = view.findViewById(R.id.ellipse);
            Typeface defaultTypeface = AADazzleApplication.getAppTypeface();
            title.setTypeface(defaultTypeface);
            description.setTypeface(defaultTypeface);
            duration.setTypeface(defaultTypeface);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // A click on position 0 clears the selection and tells the listener audio is off.
                if (allItems.size() > 0 && allItems.get(0) == null && getAdapterPosition() == 0) {
                    listener.onAudioDeselected();

                    if (selectedItem != null) {
                        selectedItem.setSelected(false);
                        selectedItem = null;
                    }
                } else {
                    MusicTrack track = (MusicTrack) (v.getTag());
                    // A second click on the selected track clears the selection and the stored
                    // path.
                    if (track.isSelected()) {
                        track.setSelected(false);
                        listener.onAudioDeselected();
                        selectedPath = "";
                        selectedItem = null;
                    } else {

                        // The earlier track is cleared first, so at most one track has its
                        // selected flag set when the new one is marked.
                        if (selectedItem != null) {
                            selectedItem.setSelected(false);
                            selectedItem = null;
                        }
                        selectedPath = track.getPath();
                        selectedItem = track;
                        track.setSelected(true);
                        listener.onAudioSelected(track);
                    }
                }
                // Every row is rebound so the old card, the new card and the "no music" card all
                // update their colors and animations.
                notifyDataSetChanged();
            } catch (Exception ex) {
            }
        }
    }

    private class GenreViewHolder extends BaseViewHolder implements View.OnClickListener {

        TextView firstName;
        TextView secondName;

        View firstHolder;
        View secondHolder;

        View firstBackground;
        View secondBackground;

        /**
         * Both genre names are drawn in white with the app typeface.
         */
        GenreViewHolder(View mView) {
            super(mView);

            firstName = (TextView) mView.findViewById(R.id.music_first_genre_name);
            secondName = (TextView) mView.findViewById(R.id.music_second_genre_name);
            firstHolder = mView.findViewById(R.id.music_first_genre_holder);
            secondHolder = mView.findViewById(R.id.music_second_genre_holder);
            firstBackground = mView.findViewById(R.id.music_first_genre_background);
            secondBackground = mView.findViewById(R.id.music_second_genre_background);
            firstName.setTextColor(Color.WHITE);
            secondName.setTextColor(Color.WHITE);

            Typeface defaultTypeface = AADazzleApplication.getAppTypeface();
            firstName.setTypeface(defaultTypeface);
            secondName.setTypeface(defaultTypeface);
        }

        @Override
        public void onClick(View v) {

            String genre = "";
            // The tapped half decides which tag to read; the tags hold indexes set in
            // bindMusicViewHolder.
            if (v.equals(firstHolder))
                genre = genreNames[(int) firstName.getTag()];
            else
                genre = genreNames[(int) secondName.getTag()];
            if (genreListener != null)
                genreListener.openGenreList(genre);
        }
    }

    /**
     * Contains color lookup for genre names, lazy initialized
     */
    static public class GenreColorLookup {
        /**
         * Genre names and colors are read from the factory in the same order, so one index names a
         * genre and its color.
         */
        private List<String> genreList;
        private int[] colors;

        private static GenreColorLookup instance;

        private GenreColorLookup() {
            colors = FilterListFactory.getGenreColors();
            genreList = Arrays.asList(FilterListFactory.getGenreNames());
        }

        /**
         * Creates the single instance on the first call and returns that same instance on every
         * later call.
         */
        public static GenreColorLookup getInstance() {
            if (instance == null)
                instance = new GenreColorLookup();
            return instance;
        }

        public int getColorFor(String genre) {
            // A name not in the list gives index -1, and reading colors at -1 throws
            // ArrayIndexOutOfBoundsException.
            int colorIndexOf = genreList.indexOf(genre);
            return colors[colorIndexOf];
        }
    }

}
