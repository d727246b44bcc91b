/*
 * A plain holder for the view references that one video player needs. The fields are public so
 * callers set and read them directly, and the class has no logic of its own.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.library;

import android.view.TextureView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

public class PlayerViews {
    public ImageView thumbnail;
    public ImageButton playButton;
    public TextureView textureView;
    public TextView currentTime;
    public TextView totalTime;
    public TextView infoText;
    public ProgressBar progressBar;
    public SeekBar seekBar;
    public LinearLayout container;
}
