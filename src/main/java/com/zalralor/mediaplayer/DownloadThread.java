package com.zalralor.mediaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Process;

import com.zalralor.app_39169.R;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Downloads the track at K_MUSIC_URL into cacheDir/livestream/<guid>.mp3 and posts the callback
 * once enough has been written for playback to start, or the whole of a shorter track.
 */
public class DownloadThread extends Thread {
  public static final String TAG = DownloadThread.class.getName();
  public static final String SAVE_DIR = "/livestream";
  /**
   * Number of bytes, 160000, that must be written before the callback is posted.
   */
  public static final int BUFFER_BEFORE_PLAY = 160000;

  private Handler handler;
  private Context context;
  private Runnable callback;
  private File file;
  private File dir;
  private URLConnection connection;
  private String fileName;
  // volatile: done() is called from other threads (a stop request) while run polls it.
  private volatile boolean done = false;
  private long currPos;
  private boolean notified = false;
  private DataRow item;
  private FileInputStream fdStream;

//--------------------------------------------------------------------------------

  public DownloadThread(Context context, Handler handler, DataRow item, Runnable callback) {
    super(Strings.build(TAG, "->", "constructor"));

    this.callback = callback;
    this.context = context;
    this.item = item;
    this.handler = handler;
    // The connection object is created here, but its stream is only opened in run.
    connection = HttpClient.get().makeUrlConnection(item.getValue(R.string.K_MUSIC_URL));
    buildFileName();
  }

  @Override
  public void run() {
    // done() runs after the download ends or fails, so isDone reports completion either way.
    downloadMedia();
    done();
  }

  /**
   * Streams the media into the cache file and notifies the callback once enough has been buffered.
   */
  private void downloadMedia() {
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

    // Both streams are closed however the download ends.
    try (FileOutputStream out = new FileOutputStream(file);
         InputStream inputStream = connection.getInputStream()) {
      byte buffer[] = new byte[1024];
      int numread = 0;

      // The loop ends at end of stream or once done is set. done is only checked after a read
      // returns.
      while ((numread = inputStream.read(buffer)) != -1 && !done) {
        out.write(buffer, 0, numread);
        currPos += numread;

        // once file has downloaded "x" bytes, notify playerThread to begin playback
        if (currPos >= BUFFER_BEFORE_PLAY && !notified) {
          // Posted at most once, with a 1000 ms delay, when the running total first reaches the
          // threshold. A file shorter than 160000 bytes posts it below, once written whole.
          handler.postDelayed(callback, 1000);
          notified = true;
        }
      }

      if (!notified && !done) {
        handler.postDelayed(callback, 1000);
        notified = true;
      }

    } catch (Exception e) {
      L.e(TAG, "", e);
    }
  }

  public void buildFileName() {
    // The same guid always maps to the same file, so a repeated download writes over it.
    fileName = item.getValue(R.string.K_GUID) + ".mp3";
    dir = new File(context.getCacheDir() + SAVE_DIR);
    dir.mkdirs();
    file = new File(dir.getAbsolutePath(), fileName);
  }

  public void done() {
    done = true;
  }

  public boolean isDone() {
    return done;
  }

  public String getPath() {
    return file.getAbsolutePath();
  }

  /**
   * The stream stays open in a field: closing it would close the descriptor returned
   * (MediaPlayer.setDataSource keeps its own copy of it).
   */
  public FileDescriptor getFd() {
    try {
      fdStream = new FileInputStream(file);
      return fdStream.getFD();

    } catch (Exception e) {
      L.e(TAG, "", e);
    }

    return null;
  }

}
