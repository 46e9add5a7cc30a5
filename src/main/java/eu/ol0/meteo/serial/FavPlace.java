/*
 * Serializable record of a place plus the identity of its last forecast, so that a widget can be
 * redrawn from storage. It is built from a CellPlace or copied from another FavPlace, and
 * toCellPlace turns it back into a place. The forecast part moves between it and ForecastInfo
 * through updateInfo and toMeteoInfo, and it stays at -1 until updateInfo runs.
 */
package eu.ol0.meteo.serial;

import eu.ol0.meteo.cells.CellPlace;
import eu.ol0.meteo.cells.CellPlaceLowHeap;
import eu.ol0.meteo.cells.CellPlaceNormal;
import eu.ol0.meteo.data.ForecastInfo;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A favourite place as it is stored: the place and the last forecast downloaded for it.
 */
public class FavPlace implements Serializable {

	/**
	 * A fixed value lets stored instances still deserialize after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	public static final Comparator<FavPlace> sFavPlaceComparator = new FavPlaceComparator();

	private String name;
	private int latLonData;
	private short powiat;
	private int type;
	private double customLatitude;
	private double customLongitude;

	/**
	 * -1 marks that no forecast has been recorded; toMeteoInfo copies these values unchanged, and
	 * WidgetUpdateService checks isValid on the result before it loads an image.
	 */
	private int gridX = -1;
	private int gridY = -1;
	private long forecastDate = -1;
	private byte lang = -1;
	private int model = -1;

	public FavPlace(CellPlace place) {
		name = place.mName;
		latLonData = place.getLatLonData();
		powiat = place.getPowiatShort();
		type = place.getType();
		customLatitude = place.getCustomLatitude();
		customLongitude = place.getCustomLongitude();
	}

	/**
	 * Copies every field, so a caller can change the copy's forecast without touching the
	 * original, as WidgetDownloadCallback does.
	 */
	public FavPlace(FavPlace other) {
		name = other.name;
		latLonData = other.latLonData;
		powiat = other.powiat;
		type = other.type;
		customLatitude = other.customLatitude;
		customLongitude = other.customLongitude;
		gridX = other.gridX;
		gridY = other.gridY;
		forecastDate = other.forecastDate;
		lang = other.lang;
		model = other.model;
	}

	public CellPlace toCellPlace() {
		// Type 2 rebuilds the place from its custom coordinates; every other type goes through the
		// compact form, with latLonData and powiat, two zeroed shorts and the type narrowed to a
		// byte.
		if (type == 2) {
			return new CellPlaceNormal(name, customLatitude, customLongitude);
		}
		return new CellPlaceLowHeap(name, (short) 0, (short) 0, powiat, latLonData, (byte) type);
	}

	/**
	 * @return the last forecast of the place; not valid when there is none
	 */
	public ForecastInfo toMeteoInfo() {
		ForecastInfo info = new ForecastInfo(null);
		info.gridX = gridX;
		info.gridY = gridY;
		info.forecastDate = forecastDate;
		info.mLang = lang;
		info.mModel = model;
		return info;
	}

	public void updateInfo(ForecastInfo info) {
		gridX = info.gridX;
		gridY = info.gridY;
		forecastDate = info.forecastDate;
		lang = info.mLang;
		model = info.mModel;
	}

	/**
	 * Hashes only the place part, through a freshly built CellPlace, unlike hashCode, which also
	 * covers the forecast fields.
	 */
	public int placeHashCode() {
		return toCellPlace().hashCode();
	}

	public String getName() {
		return name;
	}

	public int getLatLonData() {
		return latLonData;
	}

	public short getPowiatShort() {
		return powiat;
	}

	public int getType() {
		return type;
	}

	public double getCustomLatitude() {
		return customLatitude;
	}

	public double getCustomLongitude() {
		return customLongitude;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FavPlace)) {
			return false;
		}
		FavPlace other = (FavPlace) o;
		// Compares every field, the forecast included, so the same place with a newer forecast is
		// not equal; name must be non-null because it is dereferenced here.
		return name.equals(other.name) && latLonData == other.latLonData && powiat == other.powiat
				&& type == other.type && customLatitude == other.customLatitude
				&& customLongitude == other.customLongitude && gridX == other.gridX && gridY == other.gridY
				&& forecastDate == other.forecastDate && lang == other.lang && model == other.model;
	}

	@Override
	public int hashCode() {
		// Folds the same fields that equals compares with the multiplier 31, so equal objects hash
		// alike; the long date is folded by xor of its two 32-bit halves.
		int result = name.hashCode();
		result = 31 * result + latLonData;
		result = 31 * result + powiat;
		result = 31 * result + type;
		result = 31 * result + Double.valueOf(customLatitude).hashCode();
		result = 31 * result + Double.valueOf(customLongitude).hashCode();
		result = 31 * result + gridX;
		result = 31 * result + gridY;
		result = 31 * result + (int) (forecastDate ^ (forecastDate >>> 32));
		result = 31 * result + lang;
		result = 31 * result + model;
		return result;
	}
}
