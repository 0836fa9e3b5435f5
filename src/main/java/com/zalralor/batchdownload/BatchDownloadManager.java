/*
 * Downloads a whole app's content ahead of use, one configured section at a time, through a single
 * shared instance. start launches a low-priority runner thread that fills a first level of feed
 * and image transactions for a section. It then runs that level and two follow-on levels on a
 * download thread, and polls until each level completes before the next begins. Feed results
 * return through onDataReady or onDataError, which find the transaction by its request id in
 * activeLevel, store its rows and run its finished runnable; that runnable appends follow-up
 * transactions to the next level and raises totalWork. One notification, replaced in place on the
 * main thread, shows the start, the progress, the finish or an interruption.
 */
package com.zalralor.batchdownload;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicModel;
import com.zalralor.devpackage.news.NewsModel;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DownloadManager;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import com.zalralor.app_39169.R;

/**
 * Extends OnDataReadyAdapter so that the instance itself is the listener for every feed request it
 * sends.
 */
public class BatchDownloadManager extends OnDataReadyAdapter {

	public static final String TAG = BatchDownloadManager.class.getName();
	/**
	 * Built eagerly when the class loads, and the constructor calls App.get(), so the application
	 * object must already be available at the first call to get().
	 */
	private static final BatchDownloadManager INSTANCE = new BatchDownloadManager();
	
	/**
	 * Every notification change is posted through this main-looper handler, whichever thread asks
	 * for it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private NotificationManager notificationMan;
	private ConfigManager confMan;
	/**
	 * Filled by the component's inject call in the constructor and used only for image
	 * transactions not already on disk.
	 */
	@Inject DownloadManager downloadManager;
	/**
	 * Holds the builder from the latest sendNotification so that updateProgress can change only
	 * the progress bar; it stays null until the first notification is built.
	 */
	private NotificationCompat.Builder mBuilder;	
	/**
	 * runnerThread carries one whole run, while downloadThread is replaced by a new thread for
	 * each level.
	 */
	private Thread runnerThread;
	private Thread downloadThread;
	private long startTimeMs;
	
	/**
	 * first, second and third levels: preparers fill the first, and finished runnables of one
	 * level fill the next. They are volatile because the runner thread replaces them while
	 * callback and download threads read them.
	 */
	private volatile List<Transaction> firstLevel;
	private volatile List<Transaction> secondLevel;	
	private volatile List<Transaction> thirdLevel;
	/**
	 * The list that request ids from callbacks are resolved against, so it must point at the level
	 * currently running.
	 */
	private volatile List<Transaction> activeLevel;
	/**
	 * Feed transactions sent but not yet answered; image transactions never enter it.
	 */
	private volatile List<Transaction> running;
	/**
	 * Transactions that have already been retried once after a feed error.
	 */
	private volatile List<Transaction> retries;
	
	/**
	 * workDone counts only successful completions, while totalWork keeps growing as finished
	 * runnables add work, so the shown percentage can drop during a run.
	 */
	private volatile int workDone;
	private volatile int totalWork = 0;
	
	private boolean isRunning;
	
	private static final int DOWNLOAD_STARTING = 0;
	private static final int DOWNLOAD_FINISHED = 1;
	private static final int DOWNLOAD_INTERRUPTED = 2;
	
	/**
	 * Passed to extendTimeout for every feed request.
	 */
	private static final int TRANSACTION_TIMEOUT = 300000;
	private static final String CHANNEL_ID = "channel_batch_download";
	/**
	 * Width and height requested for the application image in prepareMiscellaneous.
	 */
	private static int IMG_WIDTH = 80;
	private static int IMG_HEIGHT = 80;	
	
	public static BatchDownloadManager get() {
		return INSTANCE;
	}
	
	private BatchDownloadManager() {
		L.i(TAG, "BatchDownloadManager() construction");	
		
		((App) App.get()).getComponent().inject(this);
		confMan = ConfigManager.get();
		notificationMan = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);	
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String name = App.get().getResources().getString(R.string.app_name);
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
			notificationMan.createNotificationChannel(notificationChannel);	
		}
	}

	/**
	 * Does nothing when the network is down; otherwise it returns at once and all work happens on
	 * the runner thread.
	 */
	public void start(Activity activity) {
		
		if (Utils.isNetworkUp()) {
			
			runnerThread = ThreadFactory.newThread(new Runnable() {						
				public void run() {
					startTimeMs = System.currentTimeMillis();
					// Posted rather than called, because the notification is built on the main
					// thread.
					handler.post(new Runnable() {public void run() {sendNotification(DOWNLOAD_STARTING);}});
					L.d(TAG, "Batch Download Starting"); 
					isRunning = true;
					// Each run counts its own work and numbers its first level from 0: a stopped or
					// failed run leaves both behind.
					workDone = totalWork = 0;
					Factory.resetIdGenerator();
					try {
						setupTransactions();
					} catch (CancellationException e) {
						L.w(TAG, "Batch download stopped");	// interrupted: the run ends here
					}
				}
			}, Strings.build(TAG, "->runnerThread.start()"));    
			
			runnerThread.setPriority(Thread.MIN_PRIORITY);
			runnerThread.start();
		}
	}
	
	/**
	 * Acts only after the runner thread has set isRunning. Interrupting the runner makes its
	 * current or next three-second poll throw, which ends the run through CancellationException.
	 */
	public void stop() {
		if (isRunning) {
			handler.removeCallbacks(updateProgress);
			handler.post(new Runnable() {public void run() {sendNotification(DOWNLOAD_INTERRUPTED);}});
			// Before the first level starts there is no download thread yet.
			if (downloadThread != null)
				downloadThread.interrupt();	
			runnerThread.interrupt();			
			isRunning = false;
		}
	}
	
	/**
	 * Each section is prepared and then run to completion across all three levels before the next
	 * section is prepared, so only one section's transactions are ever in the level lists.
	 */
	private void setupTransactions() {
		
		// New lists for every run, so nothing from an earlier or stopped run remains.
		firstLevel = new ArrayList<>();
		secondLevel = new ArrayList<>();	
		thirdLevel = new ArrayList<>();
		
		running = new ArrayList<>();
		retries = new ArrayList<>();
		
		prepareCategories();
		// Skipped when no tab maps to a section, because the first level would be empty.
		if (!firstLevel.isEmpty())
			startTransactions();
		
		if (confMan.hasSection("SpeakersViewController")) {
			prepareItems(5);
			startTransactions();
		}
		
		if (confMan.hasSection("DirectoryViewController")) {
			prepareItems(6);
			startTransactions();
		}		
		
		if (confMan.hasSection("ItemsViewController")) {
			prepareItems(1);
			startTransactions();
		}		
		
		if (confMan.hasSection("TourBusViewController") || confMan.hasSection("SessionsViewController")) {
			prepareTour();
			startTransactions();
		}

		if (confMan.hasSection("AttendeesViewController")) {
			prepareAttendees();
			startTransactions();
		}		
		
		if (confMan.hasSection("DiscViewController")) {
			prepareDiscography();
			startTransactions();
		}
		
		if (confMan.hasSection("FavoritesViewController")) {
			prepareFavorites();
			startTransactions();
		}
		
		if (confMan.hasSection("FeaturesViewController")) {
			prepareFeatures();
			startTransactions();
		}

		if (confMan.hasSection("MusicViewController")) {
			prepareMusic();
			startTransactions();
		}		
		
		if (confMan.hasSection("NewsViewController")) {
			prepareNews();
			startTransactions();
		}			
		
		if (confMan.hasSection("PhotosViewController")) {
			preparePhotos();
			startTransactions();
		}
		
		if (confMan.hasSection("LocationsViewController")) {
			prepareLocations();
			startTransactions();
		}
		
		// Always runs and always adds at least the application image, so this last batch is never
		// empty.
		prepareMiscellaneous();
		startTransactions();
		
		// Equal only if every transaction succeeded. A failed image or a feed that fails twice is
		// not counted into workDone, and a failed feed's follow-ups are never added. For example,
		// 40 queued with one image failing gives 39 against 40, and the flag is not set.
		if (workDone == totalWork)
			PreferenceManager.get().setBoolean("batchDownloadFinished", true);
		
		long elapsed = System.currentTimeMillis() - startTimeMs;
		// For example, 754000 ms elapsed gives 754000 / 60000 = 12 minutes and (754000 % 60000) /
		// 1000 = 34 seconds.
		L.i(TAG, Strings.build("Batch download has finished in -> ", String.valueOf(elapsed / 60000), " minutes, " , String.valueOf((elapsed % 60000) / 1000), " seconds"));
		handler.removeCallbacks(updateProgress);
		// isRunning is cleared only once the main thread has shown the finished notification.
		handler.post(new Runnable() {public void run() {sendNotification(DOWNLOAD_FINISHED);isRunning = false;}});
	}		
	
	/**
	 * activeLevel is set before each level starts so that callbacks find ids in the list being
	 * run. The second and third lists are filled while earlier levels run, and are only started
	 * once those levels are complete.
	 */
	private void startTransactions() {
		activeLevel = firstLevel;
		beginLevelAndMonitor(activeLevel);
		activeLevel = secondLevel;
		beginLevelAndMonitor(activeLevel);
		activeLevel = thirdLevel;
		beginLevelAndMonitor(activeLevel);
		// Empties the lists so the next section's preparer starts from nothing.
		clearTransactions();
	}	
	
	private void clearTransactions() {
		firstLevel.clear();
		secondLevel.clear();
		thirdLevel.clear();
	}
	
	/**
	 * Polls every three seconds. An empty list counts as finished at once. An interrupt ends the
	 * whole run: the download thread stops starting transactions, so the level would never finish.
	 */
	private void beginLevelAndMonitor(List<Transaction> list) {
		//--Start the downloading
		runTransactions(list);
		//--Wait for each level to finish or be interrupted
		while (!isLevelFinished(list))
			try {
				Thread.sleep(3000); //Poll for completion
			} catch (InterruptedException e) {
                L.w(TAG, "Batch download manager interrupted", e);
                // This unchecked exception passes up through startTransactions and
                // setupTransactions to the catch in start, which skips the remaining sections and
                // the finished notification.
                throw new CancellationException("Batch download interrupted");
			}
	}
	
	/**
	 * Returns true for an empty list, so a level with nothing in it is passed at once.
	 */
	private boolean isLevelFinished(List<Transaction> list) {
		for (Transaction t : list)
			if (!t.isComplete())
				return false;
        return true;
	}
	
	private void runTransactions(final List<Transaction> list) {
		// The reset comes after this level's transactions exist but before its callbacks create
		// the next level's. That keeps the next level's ids in step with their list positions,
		// which the callbacks use as indexes.
		Factory.resetIdGenerator();
		
		downloadThread = ThreadFactory.newThread(new Runnable() {						
			public void run() {
				for (Transaction transaction : list) {
					// Reads the download thread's own interrupt flag, so after stop or a network
					// loss no further transactions are started.
					if (!downloadThread.isInterrupted()) {
						// Waits while more than five feeds are in flight, so at most six feed
						// requests run at once.
						while (running.size() > 5)					
							Utils.sleep(250);						
						executeTransaction(transaction);
					} else
						break;
					// Runs after every transaction, so a lost network is noticed within one
					// transaction.
					checkNetwork();
				}
			}
		}, Strings.build(TAG, "-> runTransactions().downloadThread"));    
		
		downloadThread.setPriority(Thread.MIN_PRIORITY);
		downloadThread.start();		
	}	
	
	/**
	 * Shares the instance monitor with both callbacks. onDataError re-enters it on the same thread
	 * to retry, which the reentrant lock allows.
	 */
	private synchronized void executeTransaction(final Transaction transaction) {
		String curUrl = transaction.getUrl();
		switch (transaction.getType()) {
			case DataFeed:				
				// Added before the request is sent, so a quick callback can find and remove it.
				running.add(transaction);
				
				DataAccess da = DataAccess.newInstance();
				da.setSuspendTimeoutNotifications(true);
				da.extendTimeout(TRANSACTION_TIMEOUT);
				// The listener is this instance and the request id is the transaction id; the
				// answer arrives in onDataReady or onDataError.
				da.getFreshData(curUrl, transaction.getFeedType(), this, transaction.getId());
				
				break;
				
			case Image:

				// An image already cached on disk counts as done without being fetched.
				if (DataAccess.isOnDisk(transaction.getUrl()))
				{
		            transaction.setComplete(true);
					workDone++;
					
					// Refreshes the progress bar only at every fifth unit of work, such as 5, 10
					// or 15.
					if(workDone % 5 == 0)
						handler.post(updateProgress);					
				}
				else
				{
					try {
						downloadManager.loadImage(transaction.getUrl());
						// Counted only when loadImage returns normally. A failing image is still
						// marked complete below so that the level can finish, but it stays out of
						// workDone.
						workDone++;
					}catch (Exception e) {
						L.e(TAG, e.getMessage());
					}		            
		            transaction.setComplete(true);		            
				}
				
				break;
		}
	}		
	
	
	/**
	 * Checks twice, five seconds apart, and only a second failure ends the run.
	 */
	private void checkNetwork() {
		if (!Utils.isNetworkUp()) //Wait 5 seconds and check again
			Utils.sleep(5000);			
		
		if (!Utils.isNetworkUp()) {

			handler.removeCallbacks(updateProgress);
			handler.post(new Runnable() {
				public void run() {
					sendNotification(DOWNLOAD_INTERRUPTED);
					isRunning = false;
				}
			});

			// The download loop stops at its next interrupt check, and the runner's polling sleep
			// throws, ending setupTransactions.
			downloadThread.interrupt();	
			runnerThread.interrupt();
		}		
	}
	
	
	/**
	 * Builds a fresh builder on every call and posts it under the fixed id TAG.hashCode(), so each
	 * call replaces the previous notification instead of adding one.
	 */
	private void sendNotification(int type){	


		Context context = App.get();	

		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(R.drawable.ic_stat_notify_download);	
		
		// The app icon is scaled to the platform's large-icon width.
		int maxSize = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_width);
		mBuilder.setLargeIcon(GraphicsHelper.getScaledBitmap(R.drawable.icon, maxSize));		
		mBuilder.setOnlyAlertOnce(true);
		mBuilder.setContentTitle(context.getString(R.string.content_download));
		mBuilder.setWhen(System.currentTimeMillis());	
		mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		
		// From Android O a notification needs a channel; this is the one created in the
		// constructor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			mBuilder.setChannelId(CHANNEL_ID);		
		
		String mNotificationText = context.getString(R.string.downloading_all_content);

		// The start notification is ongoing, with an indeterminate bar until updateProgress sets a
		// value.
		if (type == DOWNLOAD_STARTING){
			mBuilder.setOngoing(true);
			mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
			mBuilder.setProgress(100, 0, true);
		}
		else if (type == DOWNLOAD_FINISHED){
			mNotificationText = context.getString(R.string.downloading_content_finished);
			mBuilder.setAutoCancel(true);
			// A max and progress of zero with indeterminate off removes the bar.
			mBuilder.setProgress(0, 0, false);
		}	
		else if (type == DOWNLOAD_INTERRUPTED){
			mNotificationText = context.getString(R.string.downloading_content_interrupted);
			mBuilder.setAutoCancel(true);
			mBuilder.setProgress(0, 0, false);
		}
		
		mBuilder.setTicker(mNotificationText);		
		mBuilder.setContentText(mNotificationText);
		
		Intent resultIntent = new Intent(context, HomeActivity.class);
		// Brings an existing HomeActivity to the front instead of stacking a new one.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
		mBuilder.setContentIntent(contentIntent);
		
		notificationMan.notify(TAG.hashCode(), mBuilder.build());			
	}

	/**
	 * Adds one categories feed for each tab whose controller maps to a section. Each feed's rows
	 * then add a featured image if present, the row image, and an items feed for the category.
	 */
	private void prepareCategories() {
		List<DataRow> menu = confMan.getTabData();

		ArrayList<String> sectionList = new ArrayList<>();
		
		for (DataRow mRow : menu) {
			// Tabs whose controller maps to an empty section are left out.
			String section = ConfigManager.getSectionForCategory(mRow.getValue(R.string.K_TAB_CONTROLLER));
			
			if (!Utils.isEmpty(section))
				sectionList.add(section);
		}

		for (final String section : sectionList) {
			
			final Transaction trx = Factory.newTransaction(confMan.getCategoriesUrl(section), AppSections.CATEGORIES);
			
			firstLevel.add(trx);
			
			totalWork++;

			// Runs inside onDataReady after the categories rows are stored, and before the
			// transaction is marked complete.
			trx.setFinishedRunnable(new Runnable() {
				public void run() {
					for (DataRow mRow : trx.getResults()) {
						String featuredImageUrl = mRow.getValue(R.string.K_FEATURED_IMAGE);				

						if (!Utils.isEmpty(featuredImageUrl)) {
							secondLevel.add(Factory.newTransaction(featuredImageUrl, Type.Image));
							totalWork++;
						}
						
						secondLevel.add(Factory.newTransaction(mRow.getValue(R.string.K_ROW_IMAGE), Type.Image));
						totalWork++;
						
						String id = mRow.getValue(R.string.K_ID);
						String url = confMan.getCategorizedSectionUrl(section, id);
						// The items feed is queued only when both the row id and the resulting URL
						// are non-empty.
						if (!Utils.isEmpty(id) && !Utils.isEmpty(url)){
							Transaction transaction = Factory.newTransaction(url, AppSections.ITEMS);
							secondLevel.add(transaction);
							totalWork++;
						}               
					}
				}
			});
		}
	}
	
	/**
	 * Adds the attendees feed, whose rows each add a list image and, when a country is given, a
	 * flag image.
	 */
	private void prepareAttendees() {
		final Transaction trx = Factory.newTransaction(confMan.getAttendeesUrl("0"), AppSections.ATTENDEES);
		firstLevel.add(trx);		
		totalWork++;
		
		trx.setFinishedRunnable(new Runnable() {
			public void run() {
				for (DataRow mRow : trx.getResults()) {
					secondLevel.add(Factory.newTransaction(UrlUtils.getListImageUrl(mRow), Type.Image));
					totalWork++;
					
					String country = mRow.getValue(R.string.K_COUNTRY);
					if (!Utils.isEmpty(country)) {
						String flagUrl = confMan.getFlagUrl(country);
						secondLevel.add(Factory.newTransaction(flagUrl, Type.Image));
						totalWork++;
					}
				}
			}
		});
	}

	/**
	 * Adds the news feed. Each row adds the model's featured image if set, a list image and a
	 * detail feed. For twitter rows, the detail feed adds a third-level image.
	 */
	private void prepareNews() {
		final Transaction trx = Factory.newTransaction(confMan.getNewsUrl(1, "0"), AppSections.NEWS);
		firstLevel.add(trx);	
		totalWork++;
		
		trx.setFinishedRunnable(new Runnable() {
			public void run() {
				// The model is whatever onDataReady stored with setDataModel for this feed.
				NewsModel model = (NewsModel) trx.getDataModel();
				
				for (DataRow mRow : trx.getResults()) {
					
					String featuredImageUrl = model.getFeaturedImageUrl();
					if (!Utils.isEmpty(featuredImageUrl)) {
						secondLevel.add(Factory.newTransaction(featuredImageUrl, Type.Image));
						totalWork++;					
					}						
					
					String modeltype = model.getType(mRow);					
					boolean isTwitter = NewsModel.NewsTypes.twitter.toString().equals(modeltype);

					// Twitter rows take the detail image URL, and other rows take the list image
					// URL.
					String imageUrl = !isTwitter ? UrlUtils.getListImageUrl(mRow) : UrlUtils.getDetailImageUrl(mRow);				
					secondLevel.add(Factory.newTransaction(imageUrl, Type.Image));					
					totalWork++;
					
					final Transaction detail = Factory.newTransaction(confMan.getNewsDetailUrl(mRow.getValue(R.string.K_GUID)), AppSections.NEWS_DETAIL);
					secondLevel.add(detail);
					totalWork++;
					
					if (isTwitter) {
						detail.setFinishedRunnable(new Runnable() {						
							public void run() {
								// Uses the list image of the detail feed's first row.
								String imageUrl = UrlUtils.getListImageUrl(detail.getResults().get(0));
								thirdLevel.add(Factory.newTransaction(imageUrl, Type.Image));
								totalWork++;
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * Adds the photos feed, whose rows each add a detail image and a list image.
	 */
	private void preparePhotos() {
		final Transaction trx = Factory.newTransaction(confMan.getPhotosUrl("0"), AppSections.PHOTOS);
		firstLevel.add(trx);	
		totalWork++;
		
		trx.setFinishedRunnable(new Runnable() {
			public void run() {
				for (DataRow mRow : trx.getResults()) {
					String url = UrlUtils.getDetailImageUrl(mRow);
					
					// A row without a detail URL is skipped whole, so its list image is not
					// fetched either.
					if (Utils.isEmpty(url))//Some children may not have image urls
						continue;
					
					secondLevel.add(Factory.newTransaction(url, Type.Image));
					totalWork++;
					
					secondLevel.add(Factory.newTransaction(UrlUtils.getListImageUrl(mRow), Type.Image));
					totalWork++;
				}
			}
		});
	}
	
	/**
	 * Adds the features feed, whose rows each add one image.
	 */
	private void prepareFeatures() {
		final Transaction trx = Factory.newTransaction(confMan.getFeaturesUrl("0"), AppSections.FEATURES);
		firstLevel.add(trx);	
		totalWork++;
		
		trx.setFinishedRunnable(new Runnable() {
			public void run() {
				for (DataRow mRow : trx.getResults()) {
					secondLevel.add(Factory.newTransaction(mRow.getValue(R.string.K_IMGURL), Type.Image));
					totalWork++;
				}
			}
		});
	}

    /**
     * Adds the locations feed. Each row adds its icon and a detail feed, and that detail's first
     * row adds one more image at the third level.
     */
    private void prepareLocations() {
        final Transaction trx = Factory.newTransaction(confMan.getLocationsUrl(null, null,"0", null), AppSections.LOCATIONS);
        firstLevel.add(trx);

        totalWork++;

        trx.setFinishedRunnable(new Runnable() {
            public void run() {
                for (DataRow mRow : trx.getResults()) {
                    String iconUrl = mRow.getValue(R.string.K_ICON_IMGURL);
                    secondLevel.add(Factory.newTransaction(iconUrl, Type.Image));
                    totalWork++;

                    final Transaction detail = Factory.newTransaction(confMan.getLocationsDetailUrl(mRow.getValue(R.string.K_ID)), AppSections.LOCATIONS_DETAIL);
                    secondLevel.add(detail);
                    totalWork++;

                    detail.setFinishedRunnable(new Runnable() {
                        public void run() {
                            String imageUrl = detail.getResults().get(0).getValue(R.string.K_IMGURL);
                            thirdLevel.add(Factory.newTransaction(imageUrl, Type.Image));
                            totalWork++;
                        }
                    });
                }
            }
        });
    }

	/**
	 * Adds the favorites index feed, whose rows each add one image.
	 */
	private void prepareFavorites() {
		final Transaction trx = Factory.newTransaction(confMan.getFavoritesUrl("index", null), AppSections.FAVORITES);
		firstLevel.add(trx);
		totalWork++;

		trx.setFinishedRunnable(new Runnable() {
			public void run() {
				for (DataRow mRow : trx.getResults()) {
					secondLevel.add(Factory.newTransaction(mRow.getValue(R.string.K_IMGURL), Type.Image));
					totalWork++;
				}
			}
		});
	}

    /**
     * Adds the tours feed. Each row adds only a detail feed, and that detail's first row adds its
     * flyer image at the third level.
     */
    private void prepareTour() {
        final Transaction trx = Factory.newTransaction(confMan.getToursUrl("0", 1, "",""), AppSections.TOUR);
        firstLevel.add(trx);        
        totalWork++;
        
        trx.setFinishedRunnable(new Runnable() {
            public void run() {
            	for (DataRow mRow : trx.getResults()) {
                	final String guid = mRow.getValue(R.string.K_GUID);
                	final Transaction detail = Factory.newTransaction(confMan.getToursDetailUrl(guid), AppSections.TOUR_DETAIL);
                	secondLevel.add(detail);
                	totalWork++;
                	
                	detail.setFinishedRunnable(new Runnable() {						
						public void run() {
		                	String imageURL = detail.getResults().get(0).getValue(R.string.K_FLYER_IMAGE);
		                	thirdLevel.add(Factory.newTransaction(imageURL, Type.Image));
		                	totalWork++;
						}
					});
                }
            }
        });
    }
    
    /**
     * Adds the roster feed, whose rows each add a headshot image.
     */
    private void prepareRoster() {
        final Transaction trx = Factory.newTransaction(confMan.getRosterUrl("0"), AppSections.ROSTER);
        firstLevel.add(trx);
        totalWork++;
        
        trx.setFinishedRunnable(new Runnable() {
            public void run() {
                for (DataRow mRow : trx.getResults()) {
                	secondLevel.add(Factory.newTransaction(mRow.getValue(R.string.K_HEADSHOT), Type.Image));
                	totalWork++;
                }
            }
        });
    }
    
    /**
     * Adds the discography feed. Each row adds its cover image and a detail feed, and that
     * detail's first row adds a third-level cover image.
     */
    private void prepareDiscography() {
        final Transaction trx = Factory.newTransaction(confMan.getDiscographyUrl("0"), AppSections.DISCOGRAPHY);
        firstLevel.add(trx);        
        totalWork++;
        
        trx.setFinishedRunnable(new Runnable() {
            public void run() {
            	for (DataRow mRow : trx.getResults()) {            		
                	
                	String imgURL = mRow.getValue(R.string.K_CFIMAGE);                	
                	secondLevel.add(Factory.newTransaction(imgURL, Type.Image));
                	totalWork++;
                	
                	final Transaction detail = Factory.newTransaction(confMan.getDiscographyDetailUrl(mRow.getValue(R.string.K_GUID)), AppSections.DISCOGRAPHY_DETAIL);
                	secondLevel.add(detail);
                	totalWork++;
                	
                	detail.setFinishedRunnable(new Runnable() {						
						public void run() {
		                	String imageURL = detail.getResults().get(0).getValue(R.string.K_CFIMAGE);
		                	thirdLevel.add(Factory.newTransaction(imageURL, Type.Image));
		                	totalWork++;
						}
					});
                }
            }
        });
    }
    
    /**
     * The id chooses which items feed is read; setupTransactions passes 5, 6 and 1 for three
     * different sections.
     */
    private void prepareItems(int id) {
        final Transaction trx = Factory.newTransaction(confMan.getItemsUrl(id, "0"), AppSections.ITEMS);
        firstLevel.add(trx);        
        totalWork++;
        
        trx.setFinishedRunnable(new Runnable() {
            public void run() {
            	for (DataRow mRow : trx.getResults()) {            		
                	
                	secondLevel.add(Factory.newTransaction(mRow.getValue(R.string.K_IMG), Type.Image));
                	totalWork++;
                	
                	
                	
                	final Transaction detail = Factory.newTransaction(confMan.getItemsDetailUrl(mRow.getValue(R.string.K_GUID)), AppSections.ITEMS_DETAIL);
                	secondLevel.add(detail);
                	totalWork++;
                	
                	detail.setFinishedRunnable(new Runnable() {						
						public void run() {
		                	String imageURL = detail.getResults().get(0).getValue(R.string.K_IMG);
		                	thirdLevel.add(Factory.newTransaction(imageURL, Type.Image));
		                	totalWork++;
		                	
		                	final String description = detail.getResults().get(0).getValue(R.string.K_DESCRIPTION);
		                	
		                	if (!TextUtils.isEmpty(description)) {
		                		// Every match of the pattern with a non-empty first group becomes
		                		// a third-level image. For example, a description with two such
		                		// matches adds two transactions and raises totalWork by 2.
		                		Pattern imgPattern = Pattern.compile(WebHelper.IMG_BODY_PATTERN);
			                    Matcher mat = imgPattern.matcher(description);
			                    
			                    while(mat.find()) {
			                    	if (!TextUtils.isEmpty(mat.group(1))) {
			                    		thirdLevel.add(Factory.newTransaction(mat.group(1), Type.Image));
			                    		totalWork++;
			                    	}
			                    }
		                	}
						}
					});                	
                }
            }
        });
    }
    
    /**
     * Adds the menus index feed; its rows add section feeds, and those add item-detail feeds, all
     * into firstLevel.
     */
    private void prepareMenus() {
        final Transaction trx = Factory.newTransaction(confMan.getMenusUrl("index", null), AppSections.MENUS);
        firstLevel.add(trx);
        totalWork++;

        trx.setFinishedRunnable(new Runnable() {
            public void run() {
                for (DataRow mRow : trx.getResults()) {            		
                	
                	final Transaction sectionTransaction = Factory.newTransaction(confMan.getMenusUrl("section", mRow.getValue(R.string.K_GUID)), AppSections.MENUS_SECTION);
                	firstLevel.add(sectionTransaction);
                	totalWork++;

                	sectionTransaction.setFinishedRunnable(new Runnable() {						
						public void run() {
							
							for (DataRow mRow : trx.getResults()) {            		
								Transaction detail = new Transaction();
								detail.setFeedType(AppSections.MENUS_ITEM_DETAIL);
								detail.setUrl(confMan.getMenusUrl("itemDetail", mRow.getValue(R.string.K_GUID)));
								firstLevel.add(detail);
								totalWork++;
	                        }
	                	}
					});
                }
            }
        });
    }    
    
    @SuppressWarnings("unused")
	private void prepareTopUsers() {
    	prepareTopUserFiltered(R.string.ALL);
    	prepareTopUserFiltered(R.string.MONTHLY);
    	prepareTopUserFiltered(R.string.WEEKLY);
    	prepareTopUserFiltered(R.string.DAILY);
    }    
    
    /**
     * The filter resource is turned into a key with Keys.get, and page 1 is requested.
     */
    private void prepareTopUserFiltered(int filterResource) {
        final Transaction trx = Factory.newTransaction(confMan.getTopUsersUrl(Keys.get(filterResource), 1), AppSections.TOP_USERS);
        firstLevel.add(trx);
        totalWork++;

        trx.setFinishedRunnable(new Runnable() {
            public void run() {
                for (DataRow mRow : trx.getResults()) {
                	secondLevel.add(Factory.newTransaction(mRow.getValue(R.string.K_PROFILE_IMAGE), Type.Image));
                	totalWork++;
                }
            }
        });
    }    
    
	/**
	 * Adds the music feed. The model's header image is added if present, and each row adds a
	 * detail feed whose first row adds a list image at the third level.
	 */
	private void prepareMusic() {
		final Transaction trx = Factory.newTransaction(confMan.getMusicUrl("0"), AppSections.MUSIC);
		firstLevel.add(trx);	
		totalWork++;
		
		trx.setFinishedRunnable(new Runnable() {
			public void run() {
				MusicModel model = (MusicModel) trx.getDataModel();
				
				// Checks for a null model before reading the header.
				if (model != null && !Utils.isEmpty(model.getHeader())) {
					secondLevel.add(Factory.newTransaction(model.getHeader(), Type.Image));
					totalWork++;
				}
				
				for (DataRow mRow : trx.getResults()) {

					final Transaction detail = Factory.newTransaction(confMan.getMusicDetailUrl(mRow.getValue(R.string.K_GUID)), AppSections.MUSIC_DETAIL);
					secondLevel.add(detail);
					totalWork++;
					
					detail.setFinishedRunnable(new Runnable() {						
						public void run() {
							String imageUrl = UrlUtils.getListImageUrl(detail.getResults().get(0));
							thirdLevel.add(Factory.newTransaction(imageUrl, Type.Image));
							totalWork++;
						}
					});
				}
			}
		});
	}	
	
	/**
	 * Adds only first-level images with no finished runnables, so the second and third levels stay
	 * empty for this batch.
	 */
	private void prepareMiscellaneous() {
		String applicationImageUrl = confMan.getApplicationImageUrl(IMG_WIDTH, IMG_HEIGHT);		
		firstLevel.add(Factory.newTransaction(applicationImageUrl, Type.Image));
		totalWork++;
		
		Set<String> backgroundUrls = ThemeManager.get().getBackgroundUrls();
		
		for (String url : backgroundUrls) {
			firstLevel.add(Factory.newTransaction(url, Type.Image));
			totalWork++;
		}
	}
	
	/**
	 * Compares by identity to name the running level, for example "Active Level: 2nd level". A
	 * null activeLevel leaves only the prefix.
	 */
	private String buildLevelLogString(){
		StringBuilder levelLog = new StringBuilder("Active Level: ");
		
		if (activeLevel == firstLevel)
			levelLog.append("1st level");
		else if (activeLevel == secondLevel)
			levelLog.append("2nd level");
		else if (activeLevel == thirdLevel)
			levelLog.append("3rd level");
		
		return levelLog.toString();
	}
	
	private void logWork() {
		L.d(TAG, Strings.build("Batch work done: ", String.valueOf(workDone), " of ", String.valueOf(totalWork)));	
	}
	
	// ======= OnDataReadyAdapter =======		

	public synchronized void onDataError(Exception e, String wsMethod, Object requestId) {
		try {
			// The request id is the transaction id sent with getFreshData, used here as an index
			// into the running level.
			int idx = (Integer) requestId;
			Transaction transaction = activeLevel.get(idx);
			running.remove(transaction);
			
			//If we haven't retried, then retry once.
			if (!retries.contains(transaction)) {
                L.w(TAG, "Retrying batch transaction: " + transaction.getUrl());
                retries.add(transaction);
                // Runs the request again on this thread while it still holds the monitor, and the
                // transaction is put back into running.
                executeTransaction(transaction);
            } 
			else //Otherwise let's just accept it....
            {
                L.e(TAG, "Batch transaction failed: " + transaction.getUrl());
                logWork();
                // Marked complete so the level can end, but workDone is not raised, so the run's
                // workDone == totalWork check fails.
                transaction.setComplete(true);
                L.e(TAG, buildLevelLogString(), e);
				
				// workDone is unchanged here, so the same progress value can be posted again.
				if (workDone % 5 == 0)
					handler.post(updateProgress);					
            }            
		} catch (Exception ex) {
			// Any exception, for example a bad index, is logged with the active level.
			L.e(TAG, buildLevelLogString(), ex);
		}
	}
	
	/**
	 * Success callback for a data feed. The results are stored and the finished runnable is run
	 * before setComplete(true), so the monitor loop never sees a level as done before its
	 * follow-up transactions have been added to the next level; a runnable that throws still
	 * completes its transaction, so the level can end. Both callbacks arrive on their feeds' own
	 * threads, so they are synchronized with executeTransaction over the counters and lists.
	 */
	public synchronized void onDataReady(Object results, String wsMethod, Object requestId) {
		try {
			// Counted before the result type is checked, so any successful answer counts as one
			// unit of work.
			workDone++;

			logWork();
			
			int idx = (Integer) requestId;
			Transaction transaction = activeLevel.get(idx);		
			running.remove(transaction);
			
			// Only an AbstractDataRowModel adds rows. Any other result leaves getResults empty, so
			// loops over the results in finished runnables add nothing.
			if (results instanceof AbstractDataRowModel) {
				AbstractDataRowModel model = (AbstractDataRowModel) results;
				transaction.getResults().addAll(model.getData());
				
				L.v(TAG, "Model count: type=" + wsMethod + ", count=" + transaction.getResults().size());
			}
			transaction.setDataModel(results);
			
			Runnable finishedRunnable = transaction.getFinishedRunnable();
			try {
				if (finishedRunnable != null)
					finishedRunnable.run();
			} finally {
				transaction.setComplete(true);
			}
			if (workDone % 5 == 0)
				handler.post(updateProgress);
		} catch (Exception e) {
			// A failure here is logged with the active level and not passed on.
			L.e(TAG, buildLevelLogString(), e);
		}
	}
	// ======= OnDataReadyAdapter END =======	
	
	private Runnable updateProgress = new Runnable() {
		// Rounds workDone / totalWork to two decimals and scales it to a percent. For example, 37
		// of 120 gives 0.3083, rounded to 0.31, which becomes 31.
		public void run () {	
			
			BigDecimal progress = new BigDecimal((double)workDone);
			progress = progress.divide(new BigDecimal((double) totalWork), 2, BigDecimal.ROUND_HALF_UP);
			progress = progress.multiply(new BigDecimal(100));		
			
			int status = progress.intValue();
			
			// Above 95 the bar is left at its previous value.
			if (status > 95)			
				return;
			
			// Nothing is shown until sendNotification has created a builder.
			if (mBuilder != null) {
				mBuilder.setProgress(100, status, false);
				notificationMan.notify(TAG.hashCode(), mBuilder.build());
			}
		}
	};
}
