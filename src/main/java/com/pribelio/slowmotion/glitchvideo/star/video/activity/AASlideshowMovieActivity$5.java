package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.n.MovieFileRemover;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.DialogUtils;

class AASlideshowMovieActivity$5 implements DialogUtils.ConfirmDialogListener {
   final AASlideshowMovieActivity this$0;

   AASlideshowMovieActivity$5(AASlideshowMovieActivity activity) {
      this.this$0 = activity;
   }

   @Override
   public void onPositiveClicked() {
      this.this$0.clearTitle();
      (new MovieFileRemover()).delete(this.this$0.mService);
      int videoId = AASlideshowMovieActivity.getVideoIdFromMediaStore(this.this$0.mVideoPath, this.this$0);
      Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, (long)videoId);
      this.this$0.getContentResolver().delete(uri, null, null);
      AADazzleApplication.setLibraryStatus(true);
      Intent intent = new Intent(this.this$0, AASlideshowActivity.class);
      intent.putExtra("parent_context", "main_screen");
      intent.putExtra("key_show_recommended_tab", false);
      intent.putExtra("key_show_library", true);
      intent.putExtra("is_slideshow", true);
      intent.putExtra("outro_logo", false);
      intent.putExtra("save_selections", false);
      intent.addFlags(536870912);
      AADazzleApplication.clearSelectedMedias(true);
      AADazzleApplication.clearDropboxSelection();
      AADazzleApplication.setLibraryCount(0);
      AADazzleApplication.setLibraryStatus(false);
      this.this$0.startActivity(intent);
      this.this$0.finish();
      this.this$0.overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
   }
}
