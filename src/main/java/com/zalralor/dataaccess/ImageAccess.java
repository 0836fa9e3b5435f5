/*
 * Caches images from URLs as PNG files in the app cache directory, naming each file by the URL's
 * hashCode. getImage tries the disk copy first and then the network, each up to maxAttempts times.
 * put downloads images into the cache, either inline or on new threads, and posts completion
 * runnables to a main-looper handler. getImagePath makes sure a file exists and returns its path,
 * and the clear methods delete cached files. The shared instance and its handler are the only
 * state; the file helpers are static.
 */
package com.zalralor.dataaccess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageAccess {

	public final static String TAG = ImageAccess.class.getName();

	// Instance(s) and Utils
	private static ImageAccess instance;	
	/**
	 * Limit on tries per source: with 2, disk decoding and network download are each tried at most
	 * twice in one getImage call.
	 */
	private int maxAttempts;
	/**
	 * Bound to the main looper, so every completion runnable runs on the UI thread whichever
	 * thread posted it.
	 */
	private Handler handler;

	// Constructor
	private ImageAccess() {
		maxAttempts = 2;
		handler = new Handler(Looper.getMainLooper());
	}


	/**
	 * Builds the shared instance on the first call and returns that same object afterwards.
	 */
	public static ImageAccess get() {
		if(instance == null) {
			instance = new ImageAccess();
		}
		return instance;
	}


	/**
	 * Unlike get(), this gives a separate instance with its own handler.
	 */
	public static ImageAccess newInstance() {
		return new ImageAccess();
	}


	// GET Method
	public Bitmap getImage(String url) {
		// A null or empty URL returns null before any file path is built.
		if( Utils.isEmpty(url) ) {
			return null;
		}
		// Each call counts its own attempts: the instance is shared between threads.
		int attempts = 1;	
		Bitmap bitmap = null;
		// The file name is the decimal hashCode and may be negative, for example "-1234567";
		// exists(), writeFile and getImagePath build the same path.
		String filePath = Strings.build(App.get().getCacheDir().getAbsolutePath(), "/", String.valueOf(url.hashCode()));
		try {	
			// If the image exists, try to get it from the file system
			// If the file system fails, try to get it from the network until both sources are exhausted 
			// and then return NULL, or the image is returned.
			if(exists(url)) {	
				long startTime = System.currentTimeMillis();
				// attempts runs 1 then 2, so with maxAttempts 2 decodeFile is called at most twice
				// before the loop gives up.
				while(bitmap == null && attempts <= maxAttempts) {			
					bitmap = getImageByPath(filePath);
					attempts++;							
				}
				Log.v(TAG, Strings.build("Transaction Duration (Disk-Image): ", String.valueOf(System.currentTimeMillis() - startTime), "ms -> ", url));
			}	

			// Network Call is needed here
			attempts = 1;
			if( bitmap == null && Utils.isNetworkUp() ) {
				while(bitmap == null && attempts <= maxAttempts) {			
					// retrieveFile also writes the downloaded image to the cache file, so the next
					// call for this URL finds it on disk.
					bitmap = retrieveFile(url);
					attempts++;							
				}
			}
		} catch (OutOfMemoryError outOfMemoryError) {
			System.gc();
			Log.e(TAG, "OOM Exception getting image: " + url, outOfMemoryError);
		}
		return bitmap;
	}

	/**
	 * Each per-URL completion is posted to the main-thread handler, so the counter is advanced on
	 * that one thread. With 3 URLs, the third completion reaches 3 and posts imagesRetrieved.
	 * Failed downloads still count, and an empty list never posts imagesRetrieved.
	 */
	public void put(final List<String> urls, final boolean async, final Runnable imagesRetrieved) {
		final AtomicInteger count = new AtomicInteger(0);

		Runnable imageRetrieved = new Runnable() {
			@Override public void run() {
				count.getAndIncrement();

				if (count.get() == urls.size()) {
					handler.post(imagesRetrieved);
				}
			}
		};

		for (String url : urls) {
			put(url, async, imageRetrieved);
		}
	}

	// PUT Method
	// Don't return the bitmap, just ensure it's in the cache. So 
	// a subsequent GET call will have the image in the file system.
	public void put(final String url, final boolean async, final Runnable imageRetrieved) {
			
		// The async path starts one new thread per call; the sync path blocks the caller for the
		// whole download.
		if (async) {
			Runnable runnable = new Runnable() {
				@Override public void run() {
					// The result is ignored, so imageRetrieved is posted even when the download or
					// decode failed.
					retrieveFile(url);

					if (imageRetrieved != null) {
						handler.post(imageRetrieved);
					}
				}
			};

			Thread thread = ThreadFactory.newThread(runnable, Strings.build(TAG, "->put() for url: ", url));
			thread.start();
		} else {
			retrieveFile(url);
			if (imageRetrieved != null) {
				handler.post(imageRetrieved);
			}
		}
	}

	/**
	 * Downloads the bytes, decodes them, writes them to the cache file and returns the bitmap
	 * after GraphicsHelper.rotateBitmapIfNeeded has been given that file path. Any failure returns
	 * null.
	 */
	private static Bitmap retrieveFile(String url) { 
		if( Utils.isEmpty(url) ) {
			return null;
		}
		try {		
			// Get from network. Converts to Bitmap
			// Rotates if necessary
			long startTime = System.currentTimeMillis();
			byte[] imgBytes = HttpClient.get().getBinary(url);
			Log.v(TAG, Strings.build("Transaction Duration (Network-Image): ", String.valueOf(System.currentTimeMillis() - startTime), "ms -> ", url));	
			if(imgBytes == null) {
				return null;
			}
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// Asks BitmapFactory for purgeable pixel memory; newer Android releases ignore this
			// option.
			options.inPurgeable = true;
			Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, options);
			if(bitmap == null) {
				return null;
			}
			// The file is written before rotation, so it holds the bitmap as decoded. For PNG the
			// quality argument 0 is ignored because the format is lossless.
			String filePath = writeFile(url, bitmap);
			return GraphicsHelper.rotateBitmapIfNeeded(bitmap, filePath);
		} catch (OutOfMemoryError outOfMemoryError) {
			System.gc();
			Log.e(TAG, "OOM Exception retrieving image: " + url, outOfMemoryError);
		} catch (Exception exception) {
			Log.e(TAG, "Exception retrieving image", exception);
		}

		return null;
	}
	
	/**
	 * Unlike retrieveFile, this downloads through getImageBitmap only when no file exists; an
	 * existing file is decoded once just to check it is readable. Any exception, including a null
	 * URL failing at hashCode, yields null.
	 */
	public static String getImagePath(String url)  {	
		HttpClient httpClient = HttpClient.get();		
		Bitmap bitmap;
		String filePath;
		try {			
			filePath = Strings.build(App.get().getCacheDir().getAbsolutePath(), "/", String.valueOf(url.hashCode()));
			File file = new File(filePath);  
			if(!file.exists()) {	 
				bitmap = httpClient.getImageBitmap(new URL(url));
				if(bitmap == null) {
					return null;
				}
				FileOutputStream out = new FileOutputStream(file);
				boolean written = false;
				try {
					written = bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
				} finally {
					out.close();
					// A failed write leaves no file, so a later call downloads again.
					if(!written) {
						file.delete();
					}
				}
				if(!written){
					return null;
				}				
			} else {
				if(getImageByPath(filePath) == null) {
					return null;
				} 
			}
		}  catch (Exception exception) {
			Log.e(TAG, "", exception);
			return null;
		} 
		return filePath;
	}
	

	/**
	 * Returns the path even when the write failed, since the exception is only logged, so callers
	 * cannot tell from the result whether a file was written.
	 */
	private static String writeFile(String url, Bitmap bitmap) {	
		String filePath = Strings.build(App.get().getCacheDir().getAbsolutePath(), "/", String.valueOf(url.hashCode()));
		File file = new File(filePath);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
			out.close();
		} catch (Exception exception) {
			Log.e(TAG, "", exception);
		}

		return file.getAbsolutePath();
	}


	/**
	 * Only checks that the file is present, not that it decodes; a null URL throws here.
	 */
	public static boolean exists(String url) {
		String filePath = Strings.build(App.get().getCacheDir().getAbsolutePath(), "/", String.valueOf(url.hashCode()));
		File file = new File(filePath);    
		return file.exists();
	}

	/**
	 * BitmapFactory.decodeFile returns null for a missing or undecodable file, which is what the
	 * retry loops in getImage test for.
	 */
	public static Bitmap getImageByPath(String filePath) {
		return BitmapFactory.decodeFile(filePath);
	}

	/**
	 * File.delete removes only files and empty directories, so a non-empty subfolder stays, and
	 * with it the livestream folder.
	 */
	public static void clearLivestreamCache() {
		String path = App.get().getCacheDir() + "/livestream";
		File livestreamFolder = new File(path);
		if(livestreamFolder.isDirectory()) {
			String[] fileNames;
			fileNames = livestreamFolder.list();
			if(fileNames != null && fileNames.length > 0){
				for (String fileName : fileNames) {
					File file = new File(path + "/" + fileName);
					file.delete();
				}
			}
			livestreamFolder.delete();
		}
	}
	
	/**
	 * Removes every entry directly inside the cache directory, including image files, and then
	 * tries to remove the directory itself; that last step only succeeds if everything inside was
	 * deleted.
	 */
	public static void clearCache() {
		String path = App.get().getCacheDir().getAbsolutePath();
		File cache = new File(path);
		if(cache.isDirectory()) {
			String[] cacheList = cache.list();
			if(cacheList != null && cacheList.length > 0) {
				for(String cacheFile: cacheList) {
					File file = new File(path + "/" + cacheFile);
					file.delete();
				}
			}
			cache.delete();
		}
	}

}
