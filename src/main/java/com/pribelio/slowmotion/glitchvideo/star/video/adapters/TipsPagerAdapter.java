/*
 * Pages through tip slides from one of three sets: five plain slides when neither flag is set,
 * otherwise three pages. For those three, gifStyle picks the gif set, and tipStyle overrides that
 * choice for both image and text. Each page is inflated from one layout, mirrored with
 * ViewRotationHelper's Y rotation, and given an image and caption and guide text by position. It
 * is then added to the container. The view itself is the page key, matched by identity in
 * isViewFromObject and removed again in destroyItem.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.ViewRotationHelper;

public class TipsPagerAdapter extends PagerAdapter {

    private boolean gifStyle;
    private boolean tipStyle;
    /**
     * Five entries, matching getCount when both flags are false; this order sets the page order.
     */
    private int[] slideImages = {R.drawable.tipgraphic, R.drawable.tipgraphic2,R.drawable.tipgraphic3, R.drawable.tipgraphic5, R.drawable.tipgraphic4};
    private int[] gifImages = {R.drawable.tip1, R.drawable.tip2, R.drawable.tip3};
    private int[] tipImages = {R.drawable.tweak_your_slideshow, R.drawable.slideshow_editor,R.drawable.change_movie_length};


    // constructor
    public TipsPagerAdapter(boolean gifStyle, boolean tipsStyle) {
        this.gifStyle = gifStyle;
        this.tipStyle = tipsStyle;

    }

    @Override
    public int getCount() {
        // Either flag selects a three-page set; for example, gifStyle false with tipStyle true
        // gives 3.
        if (!gifStyle && !tipStyle) {
            return 5; // number of slides
        }
        return 3; // number of gif or tip slides
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    // initialize page string + image
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflates through the application context because the adapter keeps no context of its
        // own.
        LayoutInflater inflater = (LayoutInflater) AADazzleApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.saving_video_single_page, container, false);

        TextView caption = (TextView) view.findViewById(R.id.saving_pager_caption);
        caption.setRotationY(ViewRotationHelper.getRotationY());
        ImageView img = (ImageView) view.findViewById(R.id.saving_pager_img);
        img.setRotationY(ViewRotationHelper.getRotationY());
        img.setTag(position);
        // set caption font
        caption.setTypeface(AADazzleApplication.getLibraryTypeface());
        // set image
        if (!gifStyle) {
            img.setImageResource(slideImages[position]);
        } else if(gifStyle){
            img.setImageResource(gifImages[position]);
        }
        if(tipStyle){
            img.setImageResource(tipImages[position]);
        }
        TextView guide = (TextView)view.findViewById(R.id.saving_pager_description);
        guide.setRotationY(ViewRotationHelper.getRotationY());
        guide.setTypeface(AADazzleApplication.getAppTypeface());

        // populate text
        switch(position){
            case 0:
                if(!gifStyle){caption.setText(getString(R.string.slide_one_caption));
                    guide.setText(getString(R.string.slide_one_text));}
                else{caption.setText(getString(R.string.gif_caption1));
                    guide.setText(getString(R.string.gif_tip1));}if(tipStyle){
                    caption.setText(getString(R.string.tip_one_caption));
                    guide.setText(getString(R.string.tip_one_text));
                }
                break;
            case 1:
                if(!gifStyle){caption.setText(getString(R.string.slide_two_caption));
                    guide.setText(getString(R.string.slide_two_text));}
                else{caption.setText(getString(R.string.gif_caption2));
                    guide.setText(getString(R.string.gif_tip2));}if(tipStyle){
                    caption.setText(getString(R.string.tip_two_caption));
                    guide.setText(getString(R.string.tip_two_text));
                }
                break;
            case 2:
                if(!gifStyle){caption.setText(getString(R.string.slide_three_caption));
                    guide.setText(getString(R.string.slide_three_text));}
                else{caption.setText(getString(R.string.gif_caption3));
                    guide.setText(getString(R.string.gif_tip3));}if(tipStyle){
                    caption.setText(getString(R.string.tip_three_caption));
                    guide.setText(getString(R.string.tip_three_text));
                }
                break;
            case 3:
                caption.setText(getString(R.string.slide_four_caption));
                guide.setText(getString(R.string.slide_four_text));
                break;
            case 4:
                caption.setText(getString(R.string.slide_five_caption));
                guide.setText(getString(R.string.slide_five_text));
        }
        // The pager expects this method to add the page itself, and the returned view is the key
        // later handed to isViewFromObject and destroyItem.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast requires the root of saving_video_single_page to be a LinearLayout, since the
        // key object is that root view.
        LinearLayout layout = (LinearLayout)object;
        container.removeView(layout);
    }

    /**
     * Resolves strings through the application context, as the inflater above also does.
     */
    private String getString(int id){
        return AADazzleApplication.getAppContext().getResources().getString(id);
    }
}
