/*
 * Loads the bitmap for a thumbnail URL, after UrlHelper.toHttps, as an RxJava Single. The blocking
 * Glide fetch runs on the io scheduler, and the result is delivered on the Android main thread.
 * Nothing is fetched until the Single is subscribed.
 */
package com.zalralor.mediaplayer;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.zalralor.helpers.L;
import com.zalralor.helpers.UrlHelper;
import com.zalralor.map.LocationsBalloonOverlayView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutionException;

public class LoadPictureUseCase {

  public Single<Bitmap> load(Context context, String thumbUrl) {
    return Single.fromCallable(() -> {
      L.i(LocationsBalloonOverlayView.TAG, "thumbUrl " + thumbUrl);

      FutureTarget<Bitmap> futureTarget =
              Glide.with(context.getApplicationContext())
                      .load(UrlHelper.toHttps(thumbUrl))
                      .asBitmap()
                      .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

      Bitmap myBitmap = null;
      try {
        // get() blocks until Glide finishes. A failure is printed and leaves myBitmap null, which
        // RxJava 2 passes to subscribers as an error because it does not accept null values.
        myBitmap = futureTarget.get();
      } catch (ExecutionException e) {
        e.printStackTrace();
      } catch (InterruptedException e) {
        e.printStackTrace();
      } finally {
        // Releases the target whether or not get succeeded.
        futureTarget.clear();
      }
      return myBitmap;
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }
}
