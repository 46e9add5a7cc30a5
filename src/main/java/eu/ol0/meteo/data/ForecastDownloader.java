/*
 * Fetches a forecast info page for a place, reads grid coordinates and a forecast date out of its
 * script text into a ForecastInfo, and then either reports an image already in storage or hands
 * the image download to FileDownloader. start builds an instance whose constructor at once starts
 * a thread with a DownloadRunnable given that instance. Every state change goes through setState.
 * setState stores the code, posts a CallbackRunnable to the main looper when there is a callback,
 * and dispatches METEO_DOWNLOADED through ViewBinder for the two success states. FileDownloader
 * reports the image result through the DownloadListener methods, and each of them sets a final
 * state.
 */
package eu.ol0.meteo.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import eu.ol0.framework.download.DownloadListener;
import eu.ol0.framework.download.DownloadTask;
import eu.ol0.framework.download.FileDownloader;
import eu.ol0.framework.datakeeper.ViewBinder;
import eu.ol0.framework.storage.StorageManager;
import eu.ol0.framework.storage.StoredFile;
import eu.ol0.meteo.application.ApplicationMeteo;
import eu.ol0.meteo.cells.CellPlace;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.mp107.eu.ol0.meteo.R;

public class ForecastDownloader implements DownloadListener {

	/**
	 * Indexed by ApplicationMeteo.getMeteoModel(), so the model must be 0 or 1; the lookup in
	 * download sits outside any try block.
	 */
	public final static int[] urlResIds = {R.string.STR_URL_INFO_UM, R.string.STR_URL_INFO_COAMPS};

	Context mContext;
	CellPlace place;
	ForecastInfo forecast;
	DownloadCallback callback;
	int state;
	private Handler mHandler;

	/**
	 * The caller gets no handle to the instance, so results reach it only through the callback and
	 * the ViewBinder event.
	 */
	public static synchronized void start(Context context, CellPlace place,
			DownloadCallback callback) {
		new ForecastDownloader(context, place, callback);
	}

	private ForecastDownloader(Context context, CellPlace place,
			DownloadCallback callback) {
		mContext = context;
		this.place = place;
		this.callback = callback;
		this.state = ForecastInfo.STATE_WAITING_FOR_NETWORK;

		// Bound to the main looper so callback notifications are posted to the main thread,
		// whether setState runs on the download thread or on a FileDownloader callback.
		mHandler = new Handler(Looper.getMainLooper());

		Thread t = new Thread(new DownloadRunnable(this));
		t.start();
	}

	private void setState(int state) {
		this.state = state;

		if (callback != null) {
			mHandler.post(new CallbackRunnable(this));
		}

		if (state == ForecastInfo.STATE_DOWNLOAD_SUCCESS
				|| state == ForecastInfo.STATE_ALREADY_DOWNLOADED) {
			// forecast is assigned during parsing, before either success state can be set, so the
			// dispatched object is never the unset field.
			ViewBinder.getInstance().dispatchTo(forecast, DataEvent.METEO_DOWNLOADED);
		}
	}

	/**
	 * Runs the steps in order: mark in progress, fetch the info page, parse it, check storage,
	 * start the image download; each failure sets a final state and returns.
	 */
	final void download() {
		setState(ForecastInfo.STATE_IN_PROGRESS);

		int model = ApplicationMeteo.getMeteoModel();

		byte[] contentBuffer = null;

		String infoUrl = mContext.getString(urlResIds[model],
				place.getLatitude(), place.getLongitude());

		HttpURLConnection urlConnection = null;

		try {
			// Waits up to about five seconds for a network, sleeping one second per offline check;
			// once online the remaining checks pass without sleeping, and after five checks the
			// connection is tried anyway.
			for (int i = 0; i < 5; i++) {
				if (!this.isNetworkAvailable()) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {

					}
				}
			}

			URL url = new URL(infoUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			InputStream in = new BufferedInputStream(
					urlConnection.getInputStream());

			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			byte[] chunk = new byte[1000];
			int c;

			// Reads in 1000-byte chunks until read returns -1 at end of stream.
			while ((c = in.read(chunk)) != -1) {
				byteStream.write(chunk, 0, c);
			}

			byteStream.close();
			contentBuffer = byteStream.toByteArray();
		} catch (Exception e) {

		} finally {
			if (urlConnection != null) {
				try {
					urlConnection.disconnect();
				} catch (Exception e) {

				}
			}
		}

		// Any exception while connecting or reading leaves contentBuffer null, which is reported
		// as DOWNLOAD_FAILED.
		if (contentBuffer == null) {
			setState(ForecastInfo.STATE_DOWNLOAD_FAILED);
			return;
		} else {
			try {
				String content = new String(contentBuffer);

				// Each search starts at the previous match, so the markers must appear in the
				// order act_x, act_y, fcstdate for all three to be found.
				int startIndexN = content.indexOf("var act_x = ");
				int startIndexM = content.indexOf("var act_y = ", startIndexN);
				int startIndexDATE = content.indexOf("fcstdate = ", startIndexM);

				if (startIndexN == -1 || startIndexM == -1
						|| startIndexDATE == -1) {
					setState(ForecastInfo.STATE_DOWNLOAD_FAILED);
					return;
				}

				int endIndexN = content.indexOf(";", startIndexN);
				// Takes the text between the marker and the next ';'; for "var act_x = 123;" this
				// gives 123, and any non-digit text throws and becomes PARSE_FAILED.
				int gridX = Integer.valueOf(content.substring(
						startIndexN + "var act_x = ".length(), endIndexN));

				int endIndexM = content.indexOf(";", startIndexM);
				int gridY = Integer.valueOf(content.substring(
						startIndexM + "var act_y = ".length(), endIndexM));

				// the date value has one extra character on each side
				int endIndexDATE = content.indexOf(";", startIndexDATE) - 1;
				// For "fcstdate = '12345';" the start skips the marker plus one character and the
				// end stops one before ';', giving 12345.
				long date = Long.valueOf(content.substring(startIndexDATE
						+ "fcstdate = ".length() + 1, endIndexDATE));

				ForecastInfo fi = new ForecastInfo(mContext);
				fi.gridX = gridX;
				fi.gridY = gridY;
				fi.forecastDate = date;
				// The language flag is part of the cache key, so the same forecast in another
				// language is stored as a separate file.
				fi.mLang = (byte) (ApplicationMeteo.isPolishLanguage() ? 1 : 0);
				fi.mModel = model;

				forecast = fi;
			} catch (Exception e) {
				setState(ForecastInfo.STATE_PARSE_FAILED);
				return;
			}
		}

		// is cached?
		if (StorageManager.getInstance(mContext).hasFile(
				forecast.getCacheKey())) {
			// A stored file counts only if isCached accepts its size; a smaller file is deleted so
			// the image is fetched again.
			if (this.isCached(forecast.getCacheKey())) {
				setState(ForecastInfo.STATE_ALREADY_DOWNLOADED);
				return;
			} else {
				StorageManager.getInstance(mContext).deleteFile(
						forecast.getCacheKey());
			}
		}

		// From here the outcome arrives asynchronously through onDownloaded or onDownloadFailed,
		// with this instance as the listener.
		setState(ForecastInfo.STATE_DOWNLOADING_IMAGES);

		// requires downloading
		FileDownloader.getInstance(mContext).download(
				forecast.getDownloadItem(), this);
	}

	/**
	 * True only when a ConnectivityManager exists, there is active network info, and that network
	 * is both available and connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null) {
				return false;
			} else {
				if (!info.isAvailable()) {
					return false;
				} else {
					return info.isConnected();
				}
			}
		}
	}

	/**
	 * Accepts a file only when StorageManager returns it and its getSize() is at least 1000.
	 */
	private boolean isCached(String cacheKey) {
		StoredFile storedFile = StorageManager.getInstance(mContext).getFile(
				cacheKey);

		if (storedFile != null && storedFile.getSize() >= 1000) {
			return true;
		}
		return false;
	}

	@Override
	public void onDownloaded(StoredFile storedFile, DownloadTask task) {
		// The stored file's name is the forecast's cache key, so the same size check as in
		// download decides whether the image is usable; if it is not, the file is deleted.
		if (!isCached(storedFile.getName())) {
			setState(ForecastInfo.STATE_DOWNLOADING_FAIL_UNKNOWN_MAPS_ERROR);
			StorageManager.getInstance(mContext).deleteFile(
					storedFile.getName());
		} else {
			setState(ForecastInfo.STATE_DOWNLOAD_SUCCESS);
		}
	}

	@Override
	public void onDownloadFailed(StoredFile storedFile) {
		setState(ForecastInfo.STATE_DOWNLOAD_FAIL_EXIST);
	}

	@Override
	public boolean isCancelled(StoredFile storedFile) {
		// Never cancels, so each started image download runs until it succeeds or fails.
		return false;
	}
}
