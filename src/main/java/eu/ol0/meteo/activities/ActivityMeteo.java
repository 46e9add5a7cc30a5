/*
 * Shows the forecast image for one CellPlace, which it reads from the launching intent, and lets
 * the user move between favourite places and forecast models. setupContent reads the place, and
 * possibly a cached ForecastInfo, from the extras and calls startLoading. ForecastDownloader then
 * reports back through onStateChanged, onSuccess and onFailed, and onSuccess hands the image file
 * to the image loader. onBitmapLoaded keeps the bitmap, and updateImageView draws it alone or
 * beside a legend. Choosing another favourite, whether from the action bar list, the landscape
 * dialog or the volume keys, goes through onNavigationItemSelected, which builds a fresh intent
 * and reruns setupContent on this same activity. The current model index lives in ApplicationMeteo
 * and indexes the static resource tables here.
 */
package eu.ol0.meteo.activities;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.ol0.framework.images.MeteoCallback;
import eu.ol0.framework.storage.StoredFile;
import eu.ol0.meteo.TitleProvider;
import eu.ol0.meteo.application.ApplicationMeteo;
import eu.ol0.meteo.cells.CellPlace;
import eu.ol0.meteo.data.DataEvent;
import eu.ol0.meteo.data.DownloadCallback;
import eu.ol0.meteo.data.ForecastDownloader;
import eu.ol0.meteo.data.ForecastInfo;
import eu.ol0.meteo.data.PlaceStore;
import eu.ol0.meteo.dialogs.ErrorHelper;
import eu.ol0.meteo.fragments.FavPlacesListener;
import eu.ol0.meteo.fragments.FragmentComment;
import eu.ol0.meteo.fragments.FragmentFavPlacesList;
import eu.ol0.meteo.fragments.FragmentHelp;
import eu.ol0.meteo.fragments.FragmentRateDialog;
import eu.ol0.meteo.fragments.RateDialogListener;
import eu.ol0.meteo.serial.FavPlace;
import eu.ol0.meteo.views.MeteoView;
import eu.ol0.meteo.widget.WidgetStorage;

import java.util.ArrayList;
import java.util.List;

import pl.mp107.eu.ol0.meteo.R;

public class ActivityMeteo extends ActivityBase
		implements ActionBar.OnNavigationListener, View.OnClickListener, MeteoCallback, TitleProvider, DownloadCallback,
		FavPlacesListener, RateDialogListener {
	/**
	 * Indexed by the first argument of setState: 0 for work in progress, 1 for a failure while a
	 * cached image is shown, 2 for a loaded forecast and 3 for a failure with nothing cached.
	 */
	private static final int[] stateIcons = new int[] { R.drawable.jog_tab_target_gray, R.drawable.jog_tab_target_yellow,
			R.drawable.jog_tab_target_green, R.drawable.jog_tab_target_red };

	/**
	 * Indexed directly by ApplicationMeteo.getMeteoModel(), as is stateTexts below, so each table
	 * needs one entry per model number that can be selected.
	 */
	private static final int[] legendImages = new int[] { R.drawable.legend_um, R.drawable.legend_coamps };

	private static final int[] stateTexts = new int[] { R.string.STR_METEO_STATE_OK_UM, R.string.STR_METEO_STATE_OK_COAMPS };

	private CellPlace place;

	private MeteoView meteoView;

	private ImageView stateImage;

	private TextView stateText;

	private TextView sourceText;

	private ProgressBar progressBar;

	/**
	 * Forecast whose image is shown or being loaded; set from the cached extra in setupContent or
	 * from the download result in onSuccess.
	 */
	private ForecastInfo meteoInfo;

	/**
	 * The bitmap callbacks compare against this reference by identity, so results for a file from
	 * an earlier request are ignored.
	 */
	private StoredFile imageFile;

	private Bitmap meteoBitmap;

	/**
	 * Cached legend, kept across legend toggles; updateImageView discards it when the language
	 * flag or the model no longer matches the values recorded with it.
	 */
	private Bitmap legendBitmap;

	private boolean lastPolishLanguage;

	/**
	 * Legend and forecast drawn side by side; it is reused until a model mismatch clears it.
	 */
	private Bitmap combinedBitmap;

	private View summaryLayout;

	/**
	 * True when setupContent accepted a cached forecast; failures then show the yellow icon
	 * instead of red, and onSuccess can skip reloading an identical forecast.
	 */
	private boolean hasCachedInfo;

	PlaceStore placesDatabase;

	private BaseAdapter spinnerAdapter;

	/**
	 * Time of the last startLoading; onResume reloads once more than an hour has passed since it.
	 */
	private long loadTime;

	private int lastModel = -1;

	private boolean legendVisible;

	private FragmentFavPlacesList placesFragment;

	/**
	 * Position of the current place in the favourites list, or -1 when it is not a favourite;
	 * onNavigationItemSelected ignores a reselection of this position.
	 */
	private int selectedIndex = -1;

	public ActivityMeteo() {
		// Built here so the adapter already exists when applyOrientationLayout or onEvent first
		// touch it.
		spinnerAdapter = new PlaceNavAdapter(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fetched before the base onCreate, so any code reached from there that uses the store
		// finds it set.
		placesDatabase = PlaceStore.getInstance(this);
		super.onCreate(savedInstanceState);

		// If the activity is already finishing, for example after setupContent rejected the
		// extras, layout and housekeeping are skipped.
		if (!isFinishing()) {
			applyOrientationLayout();
			removeDuplicateFiles();
			updateWidget();
			showRateDialogIfNeeded();
		}
	}

	private void showRateDialogIfNeeded() {
		if (!ApplicationMeteo.wasRated()) {
			// Needs both thresholds: with 12 launches but 9 days since install, nothing is shown;
			// onRateLater resets both counters, so another 10 launches and 10 days must pass.
			if ((ApplicationMeteo.getNumLaunches() >= 10) && (ApplicationMeteo.getDaysSinceInstall() >= 10)) {
				showFragment(FragmentRateDialog.class, getString(R.string.STR_RATE_TITLE), null, this);
			}
		}
	}

	@Override
	protected boolean usesActionBar() {
		return false;
	}

	// Volume keys: mode 0 switches the favourite place, mode 1 leaves them to the system, mode 2 switches the model
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In mode 0 the press is consumed even when the place is not a favourite or there is only
		// one favourite. Up wraps past the end: with 3 favourites and selectedIndex 2, 3 becomes
		// 0; down from 0 gives -1, which becomes 2.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			switch (ApplicationMeteo.getVolumeButtons()) {
			case 0:
				if (findSelectedPlaceIndex() != -1) {
					int numFavs = placesDatabase.getFavPlaces().size();
					if (numFavs > 1) {
						int newSelection = selectedIndex + 1;
						if (newSelection >= numFavs) {
							newSelection = 0;
						}
						onNavigationItemSelected(newSelection, 0);
					}
				}
				return true;
			case 1:
				break;
			case 2:
				// Steps through the model numbers and wraps: with N labels, model N-1 goes back to
				// 0.
				int newModel = ApplicationMeteo.getMeteoModel() + 1;
				if (newModel >= ActivitySettings.modelLabels.length) {
					newModel = 0;
				}
				ApplicationMeteo.setMeteoModel(newModel);
				startLoading();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			switch (ApplicationMeteo.getVolumeButtons()) {
			case 0:
				if (findSelectedPlaceIndex() != -1) {
					int numFavs = placesDatabase.getFavPlaces().size();
					if (numFavs > 1) {
						int newSelection = selectedIndex - 1;
						if (newSelection < 0) {
							newSelection = numFavs - 1;
						}
						onNavigationItemSelected(newSelection, 0);
					}
				}
				return true;
			case 1:
				break;
			case 2:
				int newModel = ApplicationMeteo.getMeteoModel() - 1;
				if (newModel < 0) {
					newModel = ActivitySettings.modelLabels.length - 1;
				}
				ApplicationMeteo.setMeteoModel(newModel);
				startLoading();
				return true;
			}
		}

		// An exception from the base handler is swallowed and the key is reported as unhandled.
		boolean result = false;
		try {
			result = super.onKeyDown(keyCode, event);
		} catch (Exception ex) {
			// ignore
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Volume releases are consumed unless the mode is 1, so the system never sees half of a
		// press that onKeyDown took.
		boolean swallow = false;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (ApplicationMeteo.getVolumeButtons() == 1) {
				swallow = false;
			} else {
				swallow = true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (ApplicationMeteo.getVolumeButtons() == 1) {
				swallow = false;
			} else {
				swallow = true;
			}
		}

		if (swallow) {
			return true;
		}
		try {
			return super.onKeyUp(keyCode, event);
		} catch (Exception ex) {
			// ignore
		}
		return false;
	}

	// Deletes the older of stored forecasts that cover the same cell, language and model
	private void removeDuplicateFiles() {
		// Names that ForecastInfo.parse rejects give null and are left alone; parsedFiles stays
		// index-aligned with parsedList.
		List<StoredFile> filesList = getFileStorage().getFiles();
		ArrayList<StoredFile> duplicatesList = new ArrayList<StoredFile>();
		List<ForecastInfo> parsedList = new ArrayList<ForecastInfo>();
		List<StoredFile> parsedFiles = new ArrayList<StoredFile>();
		for (int i = 0; i < filesList.size(); i++) {
			ForecastInfo s = ForecastInfo.parse(this, filesList.get(i).getName());
			if (s != null) {
				parsedList.add(s);
				parsedFiles.add(filesList.get(i));
			}
		}

		// Every ordered pair is compared, so a file can be queued more than once: with dates 1, 2
		// and 3 for one cell, the first is queued twice and the second once, and only the newest
		// survives. Equal dates queue neither file.
		for (int i = 0; i < parsedList.size(); i++) {
			for (int j = 0; j < parsedList.size(); j++) {
				if (i == j) {
					continue;
				}
				ForecastInfo s1 = parsedList.get(i);
				ForecastInfo s2 = parsedList.get(j);
				if (s1.gridX == s2.gridX && s1.gridY == s2.gridY && s1.mLang == s2.mLang && s1.mModel == s2.mModel) {
					if (s1.forecastDate < s2.forecastDate) {
						duplicatesList.add(parsedFiles.get(i));
					} else if (s1.forecastDate > s2.forecastDate) {
						duplicatesList.add(parsedFiles.get(j));
					}
				}
			}
		}

		for (StoredFile stored : duplicatesList) {
			getFileStorage().deleteFile(stored.getName());
		}
	}

	private void updateWidget() {
		final WidgetStorage widgetStorage = WidgetStorage.getInstance(this);
		widgetStorage.removeStaleWidgets();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyOrientationLayout();
	}

	@Override
	public int getMenuId() {
		return R.menu.menu_meteo;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_meteo;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent must come first, because setupContent reads its extras through getIntent().
		setIntent(intent);
		setupContent();
	}

	private int findSelectedPlaceIndex() {
		// The code treats -1 as meaning the place is not among the favourites.
		return placesDatabase.indexOfPlace(place);
	}

	private void applyOrientationLayout() {
		// In landscape the action bar is hidden and the inline place header and buttons take its
		// place. In portrait the action bar shows a favourites list when the place is a favourite,
		// and a plain title otherwise.
		switch (getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			getActionBar().hide();

			findViewById(R.id.layout_spinner_meteo).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_buttons_container).setVisibility(View.VISIBLE);

			String s = getTitleText();
			if (s != null) {
				((TextView) findViewById(R.id.textview_horiz_nav_place_title)).setText(getTitleText());
			}

			s = getSubtitleText();
			if (s != null) {
				((TextView) findViewById(R.id.textview_horiz_nav_place_subtitle)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textview_horiz_nav_place_subtitle)).setText(getSubtitleText());
			} else {
				((TextView) findViewById(R.id.textview_horiz_nav_place_subtitle)).setVisibility(View.GONE);
			}
			break;
		case Configuration.ORIENTATION_PORTRAIT:
		default:
			findViewById(R.id.layout_spinner_meteo).setVisibility(View.GONE);
			findViewById(R.id.layout_buttons_container).setVisibility(View.GONE);
			getActionBar().show();

			int sel = findSelectedPlaceIndex();
			if (sel == -1) {
				getActionBar().setDisplayShowTitleEnabled(true);
				getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				updateTitle();
			} else {
				getActionBar().setDisplayShowTitleEnabled(false);
				getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
				// The callbacks are attached before the selection is set; a resulting
				// onNavigationItemSelected call for the current position returns early.
				getActionBar().setListNavigationCallbacks(spinnerAdapter, this);
				getActionBar().setSelectedNavigationItem(sel);
				spinnerAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void setupContent() {
		sourceText = (TextView) findViewById(R.id.textview_meteo_source);
		sourceText.setOnClickListener(this);

		meteoView = (MeteoView) findViewById(R.id.imageview_meteo_image);
		meteoView.setImageDrawable(null);
		// Zoom 1 crops to fill the view, any other value fits the whole image; onResume repeats
		// this so a changed setting applies on return.
		if (ApplicationMeteo.getZoom() == 1) {
			meteoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			meteoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		// Missing extras or an extra that is not a CellPlace end the activity, because nothing can
		// be shown without a place.
		Object obj = null;
		try {
			obj = getIntent().getExtras().getSerializable("ActivityMeteo.CellPlace");
		} catch (Exception ex) {
			finish();
			return;
		}
		if (!(obj instanceof CellPlace)) {
			finish();
			return;
		}

		hasCachedInfo = false;
		if (getIntent().getExtras().containsKey("ActivityMeteoFS.MeteoInfo")) {
			ForecastInfo cachedInfo = (ForecastInfo) getIntent().getExtras().get("ActivityMeteoFS.MeteoInfo");
			// A cached forecast is used only if it is valid, matches the current model, is recent
			// and its file is still stored; its image then starts loading at once while the
			// downloader checks for a newer one.
			if (cachedInfo.isValid() && cachedInfo.mModel == ApplicationMeteo.getMeteoModel() && cachedInfo.isRecent()) {
				if (getFileStorage().hasFile(cachedInfo.getCacheKey())) {
					meteoInfo = cachedInfo;
					meteoInfo.setContext(this);
					imageFile = meteoInfo.getDownloadItem();
					hasCachedInfo = true;
					getImageLoader().loadImage(imageFile, this);
				}
			}
		}

		stateImage = (ImageView) findViewById(R.id.imageview_meteo_state);
		stateText = (TextView) findViewById(R.id.textview_meteo_state);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_meteo);
		summaryLayout = findViewById(R.id.layout_meteo_summary);
		summaryLayout.setOnClickListener(this);

		findViewById(R.id.layout_spinner_meteo).setOnClickListener(this);
		findViewById(R.id.imagebutton_legend).setOnClickListener(this);
		findViewById(R.id.imagebutton_settings).setOnClickListener(this);
		findViewById(R.id.imagebutton_help).setOnClickListener(this);
		findViewById(R.id.imagebutton_comment).setOnClickListener(this);
		findViewById(R.id.imagebutton_places).setOnClickListener(this);
		findViewById(R.id.imagebutton_model).setOnClickListener(this);

		// place must be set before startLoading and applyOrientationLayout, since both read it.
		place = (CellPlace) obj;
		startLoading();
		applyOrientationLayout();

		selectedIndex = findSelectedPlaceIndex();
		if (selectedIndex != -1) {
			// The last viewed place is remembered only when it is a favourite.
			ApplicationMeteo.setLastViewedFavHash(place.hashCode());
		}
	}

	protected void startLoading() {
		loadTime = System.currentTimeMillis();
		// Resets the status row to gray; the downloader's progress and results arrive through the
		// DownloadCallback methods below.
		setState(0, R.string.STR_METEO_STATE_DOWNLOADING_INFO);
		ForecastDownloader.start(this, place, this);
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			spinnerAdapter.notifyDataSetChanged();
		} catch (Exception ex) {
			// ignore
		}

		// 60 * 60 * 1000 is 3,600,000 ms, one hour; a shorter absence still reloads if the model
		// was changed elsewhere, such as in settings.
		if ((System.currentTimeMillis() - loadTime) > (60 * 60 * 1000)) {
			startLoading();
		} else {
			if (meteoInfo != null) {
				if (meteoInfo.mModel != ApplicationMeteo.getMeteoModel()) {
					startLoading();
				}
			}
		}

		if (ApplicationMeteo.getZoom() == 1) {
			meteoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			meteoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}

	@Override
	public String getTitleText() {
		return place != null ? place.mName : null;
	}

	@Override
	public String getSubtitleText() {
		// Returns null when there is no place or its district name is empty, which makes the
		// landscape subtitle disappear.
		return (place != null && !place.getPowiatName(this).equals("")) ? place.getPowiatName(this) : null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.action_model: {
			logEvent("Model");
			// Same wrap-around cycling as the model button and the volume keys.
			int newModel = ApplicationMeteo.getMeteoModel() + 1;
			if (newModel >= ActivitySettings.modelLabels.length) {
				newModel = 0;
			}
			ApplicationMeteo.setMeteoModel(newModel);
			startLoading();
			break;
		}

		case R.id.action_legend: {
			logEvent("Legend");
			legendVisible = !legendVisible;
			updateImageView();
			break;
		}

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	private void setState(int state, int textId) {
		// state must be 0 to 3 to index stateIcons.
		stateImage.setImageResource(stateIcons[state]);
		stateText.setText(getString(textId));
	}

	private void setLoading(boolean isLoading) {
		if (isLoading) {
			progressBar.setVisibility(View.VISIBLE);
			// The source label stays hidden until onSuccess finds the cached forecast current or
			// updateImageView shows an image.
			sourceText.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSuccess(CellPlace place_, ForecastInfo info) {
		// Results for another place, such as one left behind by switching favourites, are dropped
		// by this equality check.
		if (place_.equals(place)) {
			if (hasCachedInfo) {
				// If the download returns the forecast already shown from cache, the image is not
				// loaded again; only the state turns green.
				if (meteoInfo.getCacheKey().equals(info.getCacheKey())) {
					setState(2, stateTexts[ApplicationMeteo.getMeteoModel()]);
					setLoading(false);
					sourceText.setVisibility(View.VISIBLE);
					return;
				}
			}
			meteoInfo = info;
			imageFile = meteoInfo.getDownloadItem();
			setState(0, R.string.STR_METEO_STATE_LOADING_IMAGE);
			setLoading(true);
			// onBitmapLoaded accepts the result only if it belongs to the imageFile assigned just
			// above.
			getImageLoader().loadImage(imageFile, this);
		}
	}

	@Override
	public void onFailed(CellPlace place_, int error) {
		if (!place_.equals(place)) {
			return;
		}
	}

	@Override
	public void onStateChanged(CellPlace place_, int state) {
		if (place_.equals(place)) {
			switch (state) {
			case ForecastInfo.STATE_IN_PROGRESS:
				setState(0, R.string.STR_METEO_STATE_DOWNLOADING_INFO);
				setLoading(true);
				break;

			case ForecastInfo.STATE_DOWNLOAD_FAILED:
				// Yellow when a cached image is still on screen, red when nothing is;
				// ErrorHelper.showErrorOnce is passed the title and description for each failure.
				setState(hasCachedInfo ? 1 : 3, R.string.STR_METEO_STATE_FAILED_URL);
				ErrorHelper.showErrorOnce(this, R.string.STR_METEO_STATE_FAILED_URL,
						R.string.STR_NO_CONNECTION_DESCRIPTION);
				setLoading(false);
				break;

			case ForecastInfo.STATE_PARSE_FAILED:
				setState(hasCachedInfo ? 1 : 3, R.string.STR_METEO_STATE_FAILED_URL_MALFORMED);
				ErrorHelper.showErrorOnce(this, R.string.STR_METEO_STATE_FAILED_URL_MALFORMED,
						R.string.STR_METEO_STATE_FAILED_URL_MALFORMED_DESCRIPTION);
				setLoading(false);
				break;

			case ForecastInfo.STATE_DOWNLOADING_FAIL_UNKNOWN_MAPS_ERROR:
				setState(hasCachedInfo ? 1 : 3, R.string.STR_METEO_STATE_FAILED_NOT_EXISTS);
				ErrorHelper.showErrorOnce(this, R.string.STR_METEO_STATE_FAILED_NOT_EXISTS,
						R.string.STR_METEO_STATE_FAILED_NOT_EXISTS_DESCRIPTION);
				setLoading(false);
				break;

			case ForecastInfo.STATE_DOWNLOAD_FAIL_EXIST:
				setState(hasCachedInfo ? 1 : 3, R.string.STR_METEO_STATE_FAILED_DOWNLOAD);
				ErrorHelper.showErrorOnce(this, R.string.STR_METEO_STATE_FAILED_DOWNLOAD,
						R.string.STR_NO_CONNECTION_DESCRIPTION);
				setLoading(false);
				break;

			case ForecastInfo.STATE_DOWNLOADING_IMAGES:
				setState(0, R.string.STR_METEO_STATE_DOWNLOADING_IMAGE);
				setLoading(true);
				break;
			}
		}
	}

	@Override
	public void onBitmapLoaded(StoredFile file, Bitmap bitmap) {
		// Identity check discards bitmaps from loads that a newer request has replaced.
		if (file == imageFile) {
			setState(2, stateTexts[ApplicationMeteo.getMeteoModel()]);
			setLoading(false);
			meteoBitmap = bitmap;
			updateImageView();
		}
	}

	// Shows the forecast alone or, with the legend enabled, drawn next to the legend image
	private void updateImageView() {
		// With no bitmap, for example after the low-memory branch below recycled it, the image is
		// requested again and onBitmapLoaded calls back into this method.
		if (meteoBitmap == null) {
			if (imageFile != null) {
				getImageLoader().loadImage(imageFile, this); // recycled on a low-memory device
			}
			return;
		}
		sourceText.setVisibility(View.VISIBLE);
		if (!legendVisible) {
			meteoView.setImageBitmap(meteoBitmap);
		} else {
			// A language change invalidates only the legend; a model change invalidates the legend
			// and the combined bitmap, whose size depends on the legend.
			if (lastPolishLanguage != ApplicationMeteo.isPolishLanguage()) {
				legendBitmap = null;
			}
			if (lastModel != ApplicationMeteo.getMeteoModel()) {
				legendBitmap = null;
				combinedBitmap = null;
			}

			if (legendBitmap == null) {
				try {
					// RGB_565 uses 2 bytes per pixel against 4 for the default ARGB_8888, halving
					// the legend's memory on low-memory devices.
					if (ApplicationMeteo.isLowMemory()) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						legendBitmap = BitmapFactory.decodeResource(getResources(), legendImages[ApplicationMeteo
								.getMeteoModel()], options);
					} else {
						legendBitmap = BitmapFactory.decodeResource(getResources(), legendImages[ApplicationMeteo
								.getMeteoModel()]);
					}
					lastPolishLanguage = ApplicationMeteo.isPolishLanguage();
				} catch (Throwable oom) {
					if (legendBitmap != null) {
						legendBitmap.recycle();
					}
					legendBitmap = null;
					meteoView.setImageBitmap(meteoBitmap);
					return;
				}
			}
			if (combinedBitmap == null) {
				try {
					if (ApplicationMeteo.isLowMemory()) {
						// Width is the sum and height the taller of the two: a 100x400 legend
						// beside a 500x300 forecast gives 600x400.
						combinedBitmap = Bitmap.createBitmap(legendBitmap.getWidth() + meteoBitmap.getWidth(),
								Math.max(legendBitmap.getHeight(), meteoBitmap.getHeight()), Bitmap.Config.RGB_565);
					} else {
						combinedBitmap = Bitmap.createBitmap(legendBitmap.getWidth() + meteoBitmap.getWidth(),
								Math.max(legendBitmap.getHeight(), meteoBitmap.getHeight()), Bitmap.Config.ARGB_8888);
					}
				} catch (Throwable oom) {
					legendBitmap.recycle();
					legendBitmap = null;
					meteoView.setImageBitmap(meteoBitmap);
					return;
				}
			}
			Canvas canvas = new Canvas(combinedBitmap);
			// White fills the area below the shorter image, since the bitmap is larger than either
			// image.
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(legendBitmap, 0, 0, null);
			canvas.drawBitmap(meteoBitmap, legendBitmap.getWidth(), 0, null);
			meteoView.setImageBitmap(combinedBitmap);
			// On low-memory devices the source bitmaps are recycled once drawn, keeping only the
			// combined one, so the next toggle has to decode and load them again.
			if (ApplicationMeteo.isLowMemory()) {
				legendBitmap.recycle();
				legendBitmap = null;
				meteoBitmap.recycle();
				meteoBitmap = null;
			}
		}
	}

	@Override
	public void onBitmapFailed(StoredFile file) {
		if (file == imageFile) {
			setState(3, R.string.STR_METEO_STATE_FAILED_TO_LOAD);
			ErrorHelper.showErrorOnce(this, R.string.STR_METEO_STATE_FAILED_TO_LOAD,
					R.string.STR_METEO_STATE_FAILED_TO_LOAD_DESCRIPTION);
			setLoading(false);
			// The stored file that failed to load is removed from file storage.
			getFileStorage().deleteFile(file.getName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_legend: {
			logEvent("H_Legend");
			legendVisible = !legendVisible;
			updateImageView();
			break;
		}

		case R.id.imagebutton_model: {
			logEvent("H_Model");
			int newModel = ApplicationMeteo.getMeteoModel() + 1;
			if (newModel >= ActivitySettings.modelLabels.length) {
				newModel = 0;
			}
			ApplicationMeteo.setMeteoModel(newModel);
			startLoading();
			break;
		}

		case R.id.layout_spinner_meteo: {
			// The list dialog opens only when favourites exist; its reference is kept so
			// onPlaceSelected can dismiss it.
			if (placesDatabase.getFavPlaces().size() > 0) {
				logEvent("H_Spinner");
				placesFragment = (FragmentFavPlacesList) showFragmentAt(FragmentFavPlacesList.class, DialogFragment.STYLE_NO_TITLE, null,
						null, this);
			}
			break;
		}

		case R.id.imagebutton_comment: {
			logEvent("H_Comment");
			showFragmentAt(FragmentComment.class, DialogFragment.STYLE_NO_TITLE, null, null, null);
			break;
		}

		case R.id.imagebutton_settings: {
			logEvent("H_Settings");
			Intent intent = new Intent(this, ActivitySettings.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			break;
		}

		case R.id.imagebutton_places: {
			logEvent("H_Places");
			Intent intent = new Intent(this, ActivityPlaces.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			break;
		}

		case R.id.imagebutton_help: {
			logEvent("H_Help");
			showFragmentAt(FragmentHelp.class, DialogFragment.STYLE_NO_TITLE, null, getHelpText(), null);
			break;
		}

		case R.id.layout_meteo_summary: {
			logEvent("StatusRefresh");
			startLoading();
			break;
		}

		case R.id.textview_meteo_source: {
			logEvent("MeteoSource");
			showFragmentAt(FragmentHelp.class, DialogFragment.STYLE_NORMAL, getString(R.string.STR_FORECAST_SOURCE),
					getString(R.string.STR_LEGAL_METEO), null);
			break;
		}
		}
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Reselecting the current position does nothing, so no loop arises when
		// applyOrientationLayout sets the list selection.
		if (itemPosition == selectedIndex) {
			return true;
		}
		selectedIndex = itemPosition;

		FavPlace favPlace = placesDatabase.getFavPlaces().get(itemPosition);
		CellPlace cellPlace = favPlace.toCellPlace();

		// Builds the same extras that a launch from outside uses, including the favourite's stored
		// ForecastInfo, and reruns setupContent through onNewIntent on this instance.
		Intent intent = new Intent(this, ActivityMeteo.class);
		intent.putExtra("ActivityMeteo.CellPlace", cellPlace);
		intent.putExtra("ActivityMeteoFS.MeteoInfo", favPlace.toMeteoInfo());
		onNewIntent(intent);

		return true;
	}

	@Override
	public Enum[] getEventTypes() {
		// Only the loading of the places database is subscribed to, so onEvent ignores its
		// arguments.
		return new Enum[] { DataEvent.PLACES_DB_LOADED };
	}

	@Override
	public void onEvent(Object payload, Enum event) {
		// Once the places are loaded, the title and the favourites list are refreshed to match
		// them.
		updateTitle();
		spinnerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPlaceSelected(int index) {
		if (placesFragment != null) {
			placesFragment.dismiss();
		}
		onNavigationItemSelected(index, 0);
	}

	@Override
	public String getHelpText() {
		return getString(R.string.STR_HELP_METEO);
	}

	@Override
	public void onRateYes() {
		logEvent("RateDYes");
		ApplicationMeteo.rateApp(this);
	}

	@Override
	public void onRateNo() {
		logEvent("RateDNo");
		// Declining marks the app as rated, so showRateDialogIfNeeded never shows the dialog
		// again.
		ApplicationMeteo.setWasRated(true);
		ApplicationMeteo.notifyBackupChanged();
	}

	@Override
	public void onRateLater() {
		logEvent("RateDLater");
		// Resets both counters, so the dialog waits another 10 launches and 10 days.
		ApplicationMeteo.setNumLaunches(0);
		ApplicationMeteo.setInstallTime(System.currentTimeMillis());
	}
}
