package it.belleno.agencymaster.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import it.belleno.agencymaster.R;
import it.belleno.agencymaster.asynctask.GetAgencyAsyncTask;
import it.belleno.agencymaster.asynctask.GetTypologicAsyncTask;
import it.belleno.agencymaster.classes.GetRequestAgency;
import it.belleno.agencymaster.classes.GetRequestTypologic;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.commons.NetWorking;
import it.belleno.agencymaster.database.DatabaseHelper;


/**
 * Sticky background service that starts the typologic downloads on its own looper thread.
 */
public class SyncService extends Service {

	private ServiceHandler mServiceHandler;
	private Looper mServiceLooper;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while the service lives in
	 * this process. The polling loop in handleMessage goes on only while this holds its own
	 * service.
	 */
	private static volatile SyncService instance = null;
	
    public static boolean isInstanceCreated() { 
        return instance != null; 
     }

	@Override
	public void onCreate() {
		// Work runs on this thread, so the blocking loop in handleMessage never holds the main
		// thread.
		HandlerThread thread = new HandlerThread("ServiceStartDup");
		thread.start();
		instance = this;
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		mServiceHandler.sendMessage(msg);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound, only started.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
		// The cleared instance ends the polling loop; then the looper's thread ends too.
		mServiceLooper.quit();
		// Releases the service's hold on the shared DatabaseHelper; the connection closes only
		// once no other caller still holds it.
		DatabaseHelper.getInstance(SyncService.this).close();
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SyncService.this);
			// 36000000 ms is 10 hours between sync rounds.
			long timeout = 36000000;
			// Starting one interval in the past makes the first round run immediately.
			long start = System.currentTimeMillis() - timeout;
			// polls once a second until the service is destroyed; a sync round runs once the
			// interval has elapsed
			while (instance == SyncService.this) {
				if (System.currentTimeMillis() > start) {
					synchronized (this) {
						try {
	                        if (NetWorking.getInstance().isNetworkAvailable(SyncService.this) && DatabaseHelper.getInstance(SyncService.this).checkDataBase()) {
	                            if (getDownloadTypologic("typologic_agency")) {
	                                GetRequestAgency model = new GetRequestAgency();
	                                model.ApiKey = AgencyApp.api_key;
	                                GetAgencyAsyncTask asyncTask = new GetAgencyAsyncTask(SyncService.this);
	                                asyncTask.execute(model);
	                            }
	                            if (getDownloadTypologic("typologic_category")) {
	                                GetRequestTypologic model = new GetRequestTypologic();
	                                model.Key = "category";
	                                model.Language = AgencyApp.language;
	                                GetTypologicAsyncTask asyncTask = new GetTypologicAsyncTask(SyncService.this);
	                                asyncTask.execute(model);
	                            }
	                            if (getDownloadTypologic("typologic_contract")) {
	                                GetRequestTypologic model = new GetRequestTypologic();
	                                model.Key = "contract";
	                                model.ApiKey = AgencyApp.api_key;
	                                GetTypologicAsyncTask asyncTask = new GetTypologicAsyncTask(SyncService.this);
	                                asyncTask.execute(model);
	                            }
	                            if (getDownloadTypologic("typologic_type")) {
	                                GetRequestTypologic model = new GetRequestTypologic();
	                                model.Key = "type";
	                                model.ApiKey = AgencyApp.api_key;
	                                model.Language = AgencyApp.language;
	                                GetTypologicAsyncTask asyncTask = new GetTypologicAsyncTask(SyncService.this);
	                                asyncTask.execute(model);
	                            }
							}
						} catch (Exception e) {
						} finally {
							// Set even when the network or database check fails or throws, so
							// the next try waits a full interval.
							start = System.currentTimeMillis() + timeout;
						}
					}
				} else {
					// Waits between polls instead of keeping a core busy.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	/**
	 * Returns true when the key has no stored value, or its stored yyyyMMdd date is at least 7 days
	 * before today or cannot be read.
	 */
	private Boolean getDownloadTypologic(String key) {
        Boolean download = false;
        SharedPreferences prefs = this.getSharedPreferences(getApplicationContext().getResources().getString(R.string.app_name), MODE_PRIVATE);
        // Stored under the upper-cased key, for example "TYPOLOGIC_AGENCY"; a missing value reads
        // as 0.
        long from = prefs.getLong(key.toUpperCase(), 0);
        if (from > 0) {
            long days = AgencyApp.daysSince(from);
            if (days >= 7) {
                download = true;
            }
        }
        else {
            download = true;
        }
        return download;
    }

}
