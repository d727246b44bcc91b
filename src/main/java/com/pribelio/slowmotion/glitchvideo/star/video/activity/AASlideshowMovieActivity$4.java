package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

class AASlideshowMovieActivity$4 implements Runnable {
   final AASlideshowMovieActivity this$0;

   AASlideshowMovieActivity$4(AASlideshowMovieActivity activity) {
      this.this$0 = activity;
   }

   @Override
   public void run() {
      try {
         this.this$0.mService.setState(1);
      } catch (NullPointerException e) {
         e.printStackTrace();
      }

      if(!AppUtils.isRtlLayout()) {
         AAMakeMovieActivity.slideStyle = AAMakeMovieActivity.SlideStyle.RIGHT_TO_LEFT;
      } else {
         AAMakeMovieActivity.slideStyle = AAMakeMovieActivity.SlideStyle.LEFT_TO_RIGHT;
      }

      this.this$0.finish();
      this.this$0.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
   }
}
