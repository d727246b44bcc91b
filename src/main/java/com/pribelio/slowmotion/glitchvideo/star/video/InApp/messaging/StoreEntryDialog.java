/*
 * Shows an in-app offer entry as a modal dialog and builds the Intents that offer actions open.
 * showEntry fills the store_new_entry layout from an OfferEntry, starts a background image
 * download, and routes button clicks and cancels to a StoreDialogListener. The owner closes the
 * dialog through dismiss(). The dialog field holds the latest dialog, and the image callback
 * writes into whichever dialog that field holds when the download ends. createIntent is a static
 * helper that maps an action word to a screen.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.InApp.messaging;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AAMyVideosActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AASlideshowActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AAStoreActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AAVideoEditingActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.ExploreActivity;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

class StoreEntryDialog {
    private static final String TAG = "b";

    private Dialog dialog;
    /**
     * Receives buy and close events. It is not null-checked, and any exception it throws is
     * swallowed by the click handlers.
     */
    private StoreDialogListener listener;

    interface StoreDialogListener {
        void onBuyClick();

        void onCloseClick();
    }

    StoreEntryDialog(StoreDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Maps an action word to an Intent for one of the app's screens, or to null when no case
     * matches. For example, "camera" gives the video editor with key_show_library false and
     * gif_mode false, while "edit" gives the same screen with the library shown. A null action
     * throws NullPointerException, as any switch on a String does.
     */
    static Intent createIntent(Context context, String action) {
        Intent intent = null;

        switch (action) {
            case "store":

                intent = new Intent(context, AAStoreActivity.class);

                break;

            case "edit":

                intent = new Intent(context, AAVideoEditingActivity.class);
                intent.putExtra("xvalue", 0f);
                intent.putExtra("yvalue", 0f);
                intent.putExtra("parent_context", "main_screen");
                intent.putExtra("gif_mode", false);
                intent.putExtra("key_show_library", true);
                intent.putExtra("is_slideshow", false);
                intent.putExtra("save_selections", false);
                // Side effect on the application object, done only here and in the "gif" case,
                // before the editor opens with its library.
                AADazzleApplication.setLibraryAnimationStatus(true);


                return intent;
            case "camera":

                intent = new Intent(context, AAVideoEditingActivity.class);
                intent.putExtra("xvalue", 0f);
                intent.putExtra("yvalue", 0f);
                intent.putExtra("parent_context", "main_screen");
                intent.putExtra("gif_mode", false);
                intent.putExtra("key_show_library", false);
                intent.putExtra("is_slideshow", false);
                intent.putExtra("save_selections", false);

                return intent;
            case "explore":
                intent = new Intent(context, ExploreActivity.class);
                intent.putExtra("xvalue", 0f);
                intent.putExtra("yvalue", 0f);
                intent.putExtra("parent_context", "main_screen");

                return intent;
            case "slideshow":

                intent = new Intent(context, AASlideshowActivity.class);
                intent.putExtra("parent_context", "main_screen");
                intent.putExtra("key_show_recommended_tab", false);
                intent.putExtra("key_show_library", true);
                intent.putExtra("is_slideshow", true);
                intent.putExtra("outro_logo", false);
                intent.putExtra("save_selections", true);


                intent.putExtra("xvalue", 0f);
                intent.putExtra("yvalue", 0f);


                return intent;

            case "mystudio":

                intent = new Intent(context, AAMyVideosActivity.class);
                intent.putExtra("xvalue", 0f);
                intent.putExtra("yvalue", 0f);
                intent.putExtra("parent_context", "main_screen");

                return intent;

            case "gif":

                intent = new Intent(context, AAVideoEditingActivity.class);
                intent.putExtra("xvalue", 0f);
                intent.putExtra("yvalue", 0f);
                intent.putExtra("parent_context", "main_screen");
                // Same editor extras as "edit", except that gif_mode is true.
                intent.putExtra("gif_mode", true);
                intent.putExtra("key_show_library", true);
                intent.putExtra("is_slideshow", false);
                intent.putExtra("save_selections", false);
                AADazzleApplication.setLibraryAnimationStatus(true);

                return intent;


            default:
                break;
        }

        // Reached by "store" and by unknown words, so unknown actions return null.
        return intent;
    }

    /**
     * Returns quietly on a null context or entry, or while the previous dialog is still showing,
     * so repeated calls don't stack dialogs.
     */
    void showEntry(Context context, OfferEntry entry) {
        if (context == null) return;
        if (entry == null) return;
        try {
            if (dialog != null && dialog.isShowing())
                return;

            // The new Dialog replaces the field's old one. The image callback reads this field, so
            // it must be set before the download starts.
            dialog = new Dialog(context, R.style.iam_dialog);
            dialog.setContentView(R.layout.store_new_entry);
            // The download runs on the thread pool and posts back on the main thread. A null or
            // empty imageUrl leaves the image unset.
            new BitmapLoadTask(imageCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry.imageUrl);
            RelativeLayout deepLink = dialog.findViewById(R.id.iam_deep_link);
            Button closeButton = dialog.findViewById(R.id.cancel_button);
            TextView title = dialog.findViewById(R.id.new_entry_title);
            TextView description = dialog.findViewById(R.id.new_entry_description);
            TextView deepLinkText = dialog.findViewById(R.id.iam_deep_link_text);
            TextView deepLinkPrice = dialog.findViewById(R.id.iam_deep_link_price);

            title.setText(entry.title);

            description.setTypeface(AADazzleApplication.getAppTypeface());
            description.setText(entry.description);
            deepLinkText.setTypeface(AADazzleApplication.getStoreStandardBoldTypeface(), Typeface.BOLD);
            deepLinkText.setText(entry.buttonText);

            // For entry types 0 and 1 the regular face replaces the bold one and the price is
            // shown. This needs storeProduct to be non-null; otherwise the exception is caught
            // below and the dialog is never shown.
            if (entry.isLimited()) {
                deepLinkText.setTypeface(AADazzleApplication.getStoreStandardRegularTypeface());
                deepLinkPrice.setText(entry.storeProduct.getPrice());
                deepLinkPrice.setVisibility(View.VISIBLE);
            }

            // Clicks only notify the listener and don't close the dialog themselves; dismiss()
            // does that.
            deepLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        listener.onBuyClick();
                    } catch (Exception ignore) {}
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        listener.onCloseClick();
                    } catch (Exception ignore) {}
                }
            });

            // Cancelling by back press or by touching outside is reported the same way as the
            // close button.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        listener.onCloseClick();
                    } catch (Exception ignore) {}
                }
            });

            dialog.show();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Any exception, such as when showEntry never created a dialog, is ignored.
     */
    void dismiss() {
        try {
            dialog.dismiss();
        } catch (Exception ignore) {}
    }

    private interface ImageLoadCallback {
        void onImageLoaded(Bitmap bitmap);
    }

    /**
     * Held strongly by this field, so the task's weak reference stays valid while this
     * StoreEntryDialog is reachable.
     */
    private ImageLoadCallback imageCallback = new ImageLoadCallback() {
        public void onImageLoaded(Bitmap bitmap) {
            ImageView imageView = dialog.findViewById(R.id.new_entry_image);
            imageView.setImageBitmap(bitmap);
        }
    };

    /**
     * Static, so it holds no implicit reference to the outer object; it reaches the UI only
     * through the weakly held callback.
     */
    private static class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
        private WeakReference<ImageLoadCallback> callbackRef;

        BitmapLoadTask(ImageLoadCallback callback) {
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            deliverBitmap(bitmap);
        }

        /**
         * Returns null for a missing or empty URL or for any I/O failure. BitmapFactory also
         * yields null for data it can't decode. The stream is closed on every path once it has
         * been opened.
         */
        protected Bitmap loadBitmap(String... params) {
            try {
                if (params[0] != null && !params[0].isEmpty()) {
                    InputStream stream = (InputStream) new URL(params[0]).getContent();
                    try {
                        return BitmapFactory.decodeStream(stream);
                    } finally {
                        stream.close();
                    }
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }

            return null;
        }

        /**
         * If the callback was collected, get() returns null and the resulting exception is only
         * logged. A null bitmap leaves the image view empty.
         */
        protected void deliverBitmap(Bitmap bitmap) {
            try {
                callbackRef.get().onImageLoaded(bitmap);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }
}
