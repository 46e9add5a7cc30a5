package eu.ol0.meteo.serial;

import java.io.Serializable;

/**
 * A home-screen widget and the favourite place it shows.
 */
public class WidgetInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int mWidgetId;

	public FavPlace mFavPlace;

	public WidgetInfo(int widgetId, FavPlace favPlace) {
		mWidgetId = widgetId;
		mFavPlace = favPlace;
	}
}
