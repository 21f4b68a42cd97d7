/*
 * Downloads an APK through the system DownloadManager and opens the package installer when the
 * download finishes. onStartCommand opens the "downloadfile" preferences, registers a completion
 * receiver, and enqueues a request built from the ext_data name and the ext_data_1 URL.
 * startDownload records each download id in those preferences. The receiver uses that record to
 * tell this service's downloads from others and to find the saved file name. The preferences are
 * assigned in onStartCommand before the receiver is registered, so they exist before any broadcast
 * arrives.
 */
package oms.mmc.app.almanac.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import oms.mmc.hash.HashUtils;
import oms.mmc.app.almanac.R;
import oms.mmc.util.Logger;

public class AlcDowloadApkService extends Service {

	private DownloadManager downloadManager;
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// DownloadManager broadcasts completion for every download on the device, so only ids
			// flagged true by startDownload are handled here.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (preferences.getBoolean(String.valueOf(id), false)) {
				Logger.info("[download] onReceive id:" + id);
				try {
					Intent install = new Intent(Intent.ACTION_VIEW);
					String fileName = preferences.getString(String.valueOf(id) + "_file", null);
					if(fileName == null) {
						Logger.warn("[downlaod] path is null!");
						return;
					}
					// Rebuilds the path from the same public Downloads directory and hashed file
					// name that startDownload used as the request destination.
					String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;
					Uri uri = Uri.parse("file://" + path);
					install.setDataAndType(uri, "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(install);
					stopSelf();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};
	private SharedPreferences preferences;
	private boolean receiverRegistered;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiverRegistered) {
			unregisterReceiver(downloadReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent is returned at once without registering the receiver or starting a
		// download, and redelivery of the last intent is requested.
		if (intent == null) {
			return START_REDELIVER_INTENT;
		}

		int startType = START_STICKY;

		preferences = getSharedPreferences("downloadfile", Context.MODE_PRIVATE);

		IntentFilter downloadCompleteIntentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(downloadReceiver, downloadCompleteIntentFilter);
		receiverRegistered = true;

		String appName = intent.getStringExtra("ext_data");
		String url = intent.getStringExtra("ext_data_1");
		startDownload(appName, url);

		return startType;
	}

	public void startDownload(String appName, String url) {

		if (downloadManager == null) {
			downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		}

		// An empty or null URL stops the service without enqueuing anything.
		if (TextUtils.isEmpty(url)) {
			stopSelf();
		} else {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setAllowedOverRoaming(false);
			request.allowScanningByMediaScanner();
			request.setVisibleInDownloadsUi(true);

			request.setTitle(getString(R.string.alc_download_tip_title));
			if (TextUtils.isEmpty(appName)) appName = "应用";
			request.setDescription(getString(R.string.alc_download_app_name, appName));
			request.setMimeType("application/vnd.android.package-archive");
			// The file name is a hash of the URL, so the same URL always maps to the same file in
			// Downloads.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, HashUtils.hash(url) + ".apk");

			long DownloadId = downloadManager.enqueue(request);

			// Two keys are written per download id: "<id>_file" holds the file name and "<id>"
			// marks the id as belonging to this service, which the receiver checks.
			preferences.edit().putString(String.valueOf(DownloadId) + "_file", HashUtils.hash(url) + ".apk").commit();
			preferences.edit().putBoolean(String.valueOf(DownloadId), true).commit();
		}
	}
}
