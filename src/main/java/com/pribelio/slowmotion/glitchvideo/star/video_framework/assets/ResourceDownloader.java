/*
 * Downloads one zip archive over HTTP on a background task, extracts it into a folder and records
 * success in AppPrefs under a key. DownloadProvider calls configure with the URL, preference key,
 * target folder and request id, and the caller then calls start. The inner task streams the
 * response into a file, reports percent progress, and on the main thread either extracts the
 * archive and calls onComplete or reports an error code. The state field follows the request from
 * not downloaded through will start and did start to complete, failed or cancelled.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.assets;

import android.os.AsyncTask;

import com.pribelio.slowmotion.glitchvideo.star.video.network.ServerBase;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.OnDemandDownloadState;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadRequest;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.common.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *
 * Downloads a zip resource over HTTP and extracts it into a folder.
 *
 */
public class ResourceDownloader implements DownloadRequest {
  private static final String TAG = "b";
  private String url;
  private String destinationKey;
  private Listener listener;
  /**
   * Written by both the calling thread and the background task, so reads elsewhere may see a value
   * one step behind.
   */
  private OnDemandDownloadState state = OnDemandDownloadState.VZOnDemandNotDownloaded;
  private String folder;
  private DownloadTask task;
  private int requestId;

  @Override
  public void setListener(Listener listener) {
    this.listener = listener;
  }

  /**
   * Must run before start, which reads url and folder; the key is later set to true, and
   * DownloadProvider's is*Downloaded checks read that value.
   */
  void configure(String url, String destinationKey, String folder, int requestId) {
    this.url = url;
    this.destinationKey = destinationKey;
    this.folder = folder;
    this.requestId = requestId;
  }

  @Override
  public void start() {
    // A fresh task is needed on every start because an AsyncTask instance can be executed only
    // once.
    task = new DownloadTask();
    File folderFile = new File(folder);
    if (!folderFile.exists()) {
      folderFile.mkdirs();
    }
    String folderPath = folderFile.getPath();
    state = OnDemandDownloadState.VZOnDemandDownloadWillStart;
    // The background method receives the URL as pairs[0] and the folder path as pairs[1].
    task.execute(url, folderPath);
  }

  @Override
  public void cancel() {
    // Sets the cancelled state even when start was never called and no task exists.
    state = OnDemandDownloadState.VZOnDemandDownloadCancelled;
    if (task != null) {
      task.cancel(true);
    }
  }

  /**
   * Inner Download's task which shows progress and changes DownloadRequest state
   * */
  private class DownloadTask extends AsyncTask<String, Integer, String> {

    private File outputFile;
    private String outputDir;
    @Override
    protected String doInBackground(String... pairs) {

      // Returns null on success and a message string on any failure; onPostExecute looks only at
      // whether it is null.
      InputStream input = null;
      OutputStream output = null;
      HttpURLConnection connection = null;
      try {
        String fileUrl = pairs[0];
        outputDir = pairs[1];

        connection = (HttpURLConnection) new URL(ServerBase.resolve(fileUrl)).openConnection();

        connection.setDoInput(true);
        connection.setConnectTimeout(5000); // 5 seconds
        connection.connect();

        String contentType = connection.getContentType();
        // A missing content type makes getContentType return null, and the resulting exception is
        // caught below and returned as its message.
        if (!contentType.equals("application/zip")) {
          return "Invalid Content Type";
        }

        // expect HTTP 200 OK, file not available otherwise
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
          return "Server returned HTTP " + connection.getResponseCode()
              + " " + connection.getResponseMessage();
        }

        // this will be useful to display download percentage
        // might be -1: server did not report the length
        int fileLength = connection.getContentLength();
        // catch url with final file name to be downloaded
        String outputFileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.length());

        // download the file
        input = connection.getInputStream();
        // The file is named after the last URL segment, so a URL ending in /Chaplin.zip is written
        // to folder/Chaplin.zip, overwriting any earlier copy.
        outputFile = new File(outputDir + File.separator + outputFileName);
        output = new FileOutputStream(outputFile, false);

        byte data[] = new byte[4096];
        long total = 0;
        int count;
        state = OnDemandDownloadState.VZOnDemandDownloadDidStart;
        if (listener != null) {
          listener.onStart();
        }

        while ((count = input.read(data)) != -1) {
// stop when the task was cancelled
          if (isCancelled()) {
            input.close();
            // After cancellation AsyncTask calls onCancelled instead of onPostExecute.
            return "Cancelled!";
          }
          total += count;
// publishing the progress....
          if (fileLength > 0) { // only if total length is known
            // Uses long arithmetic so total*100 cannot overflow; 2048 of 8192 bytes gives 25.
            publishProgress((int) (total * 100 / fileLength));
          }
          output.write(data, 0, count);

        }

        return null;
      } catch (Exception e) {
        return e.toString();
      } finally {
        try {
          if (output != null) {
            output.close();
          }
          if (input != null) {
            input.close();
          }
        } catch (IOException ignored) {

        }

        if (connection != null) {
          connection.disconnect();
        }
      }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      super.onProgressUpdate(values);

      // Drops progress that arrives after the task was cancelled.
      if (listener != null && !isCancelled()) {
        listener.onProgress(values[0]);
      }

    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);

      try {
        // Extraction and the preference flag happen only when the download succeeded.
        if (result == null) {
          ZipExtractor zip = new ZipExtractor();
          File outputFileDirectory = new File(outputDir);
          zip.extractZip(outputFile.getPath(), outputFileDirectory.getAbsolutePath());
          AppPrefs.putBoolean(destinationKey, true);
          state = OnDemandDownloadState.VZOnDemandDownloadComplete;
          if (listener != null) {
            listener.onComplete();
          }
        } else {
          // error
          state = OnDemandDownloadState.VZOnDemandDownloadFailed;
          if (listener != null) {
            // Error codes: -2 for a failed download, -1 for a failed extraction, -4 for
            // cancellation.
            listener.onError(-2, requestId);
          }
        }

      } catch (IOException e) {
        state = OnDemandDownloadState.VZOnDemandDownloadFailed;
        if (listener != null) {
          listener.onError(-1, requestId);
        }
      }
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();

      // Removes the partly written archive.
      if (outputFile != null) {
        outputFile.delete();
      }
      state = OnDemandDownloadState.VZOnDemandDownloadCancelled;
      if (listener != null) {
        listener.onError(-4, requestId);
      }
    }
  }
}
