/*
 * Describes one forecast image by grid position, forecast date, language and model, and turns
 * these into a cache key and an image URL. getCacheKey joins the five fields with underscores,
 * gridY first, and parse splits such a key back into an instance, returning null on malformed
 * input. equals and hashCode use the same five fields, so two instances with the same key are
 * equal. The Context is transient and is needed only by getImageUrl, so after deserialization
 * setContext must be called first.
 */
package eu.ol0.meteo.data;

import android.content.Context;

import eu.ol0.framework.storage.StoredFile;

import java.io.Serializable;
import java.util.Calendar;

import pl.mp107.eu.ol0.meteo.R;

public class ForecastInfo implements Serializable {

	/**
	 * State codes reported by ForecastDownloader; each value from 0 to 8 is used once.
	 */
	public static final int STATE_ALREADY_DOWNLOADED = 4;
	public static final int STATE_DOWNLOAD_SUCCESS = 7;
	public static final int STATE_DOWNLOAD_FAILED = 2;
	public static final int STATE_DOWNLOAD_FAIL_EXIST = 6;
	public static final int STATE_DOWNLOADING_FAIL_UNKNOWN_MAPS_ERROR = 8;
	public static final int STATE_IN_PROGRESS = 1;
	public static final int STATE_DOWNLOADING_IMAGES = 5;
	public static final int STATE_PARSE_FAILED = 3;
	public static final int STATE_WAITING_FOR_NETWORK = 0;

	/**
	 * Indexed by mModel; the format receives forecastDate, gridY, gridX and the language code in
	 * that order.
	 */
	public final static int[] imageResIds = { R.string.STR_URL_IMAGE_UM, R.string.STR_URL_IMAGE_COAMPS };

	public int gridX;
	public int gridY;
	public long forecastDate;
	public byte mLang;
	public int mModel;
	private transient Context mContext;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (forecastDate ^ (forecastDate >>> 32));
		result = prime * result + mLang;
		result = prime * result + gridX;
		result = prime * result + gridY;
		result = prime * result + mModel;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ForecastInfo other = (ForecastInfo) obj;
		if (forecastDate != other.forecastDate)
			return false;
		if (mLang != other.mLang)
			return false;
		if (gridX != other.gridX)
			return false;
		if (gridY != other.gridY)
			return false;
		if (mModel != other.mModel)
			return false;
		return true;
	}

	public ForecastInfo(Context ctx) {
		mContext = ctx;
	}

	public void setContext(Context ctx) {
		mContext = ctx;
	}

	public String getCacheKey() {
		return gridY + "_" + gridX + "_" + forecastDate + "_" + mLang + "_" + mModel;
	}

	public boolean isValid() {
		// -1 in any of gridX, gridY or forecastDate marks the info as unusable.
		return !(gridX == -1 || gridY == -1 || forecastDate == -1);
	}

	public boolean isRecent() {
		if (forecastDate == -1) {
			return false;
		}

		// Reads forecastDate as decimal digits: year, then two-digit month, then two-digit day,
		// with the last two digits dropped by the division by 100.
		int forecastDateYear = (int) (forecastDate / 1000000L);
		int forecastDateMonth = (int) ((forecastDate - forecastDateYear * 1000000) / 10000L);
		int forecastDateDay = (int) ((forecastDate - forecastDateYear * 1000000 - forecastDateMonth * 10000) / 100L);

		// Only year, month and day are set below, so the hour, minutes and seconds keep the
		// current time of day.
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based
		cal.set(forecastDateYear, forecastDateMonth - 1, forecastDateDay);

		// Recent means at most two days (172,800,000 ms) before now; a date in the future also
		// counts as recent.
		if (System.currentTimeMillis() - cal.getTimeInMillis() > (24 * 60 * 60 * 1000) * 2) {
			return false;
		}

		return true;
	}

	public StoredFile getDownloadItem() {
		return new StoredFile(getCacheKey(), getImageUrl());
	}

	private String getLanguageCode() {
		// 0 maps to "en" and any other value to "pl".
		return mLang == 0 ? "en" : "pl";
	}

	public String getImageUrl() {
		return mContext.getString(imageResIds[mModel], forecastDate, gridY, gridX, getLanguageCode());
	}
 
	/**
	 * Any missing part or non-numeric field throws inside the try and yields null instead of a
	 * partly filled instance.
	 */
	public static ForecastInfo parse(Context context, String fullKey) {
		ForecastInfo fc;
		try {
			String[] keys = fullKey.split("_");

			fc = new ForecastInfo(context);
			fc.gridY = Integer.valueOf(keys[0]);
			fc.gridX = Integer.valueOf(keys[1]);
			fc.forecastDate = Long.valueOf(keys[2]);
			fc.mLang = Byte.valueOf(keys[3]);
			fc.mModel = Byte.valueOf(keys[4]);

			return fc;
		} catch (Exception e) {
			return null;
		}
	}
}
