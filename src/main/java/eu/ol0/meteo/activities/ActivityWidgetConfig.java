/*
 * Configures a home screen widget. It reads the widget id from the launching intent and hosts
 * FragmentWidgetConf, which reports the chosen favourite back through onPlaceSelected. That
 * callback stores the widget-to-place pairing, resets the refresh alarm, redraws the widgets, and
 * returns success with the same id.
 */
package eu.ol0.meteo.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import eu.ol0.meteo.fragments.FragmentWidgetConf;
import eu.ol0.meteo.fragments.PlaceCallback;
import eu.ol0.meteo.serial.FavPlace;
import eu.ol0.meteo.serial.WidgetInfo;
import eu.ol0.meteo.widget.MeteoWidgetProvider;
import eu.ol0.meteo.widget.WidgetStorage;

import pl.mp107.eu.ol0.meteo.R;

public class ActivityWidgetConfig extends ActivityBase implements PlaceCallback {

    private int appWidgetId;

    @Override
    public Enum[] getEventTypes() {
        return null;
    }

    @Override
    public void onEvent(Object source, Enum event) {

    }

    @Override
    public int getMenuId() {
        return 0;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.STR_SELECT_PLACE);
    }

    @Override
    public String getSubtitleText() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_widgetconf;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default result is cancelled, so an early finish or the user backing out tells the
        // host the widget was not configured.
        setResult(RESULT_CANCELED);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
        } else {
            // If the extra is absent, the id is INVALID_APPWIDGET_ID and the screen closes with
            // the cancelled result set above.
            appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
            }
        }
    }

    @Override
    public void setupContent() {
        // Passes this activity as the fragment's PlaceCallback, so a pick lands in
        // onPlaceSelected.
        addFragmentOfClass(R.id.layout_widgetconf_container, FragmentWidgetConf.class, null, this);
    }

    @Override
    public void onPlaceSelected(FavPlace place) {
        WidgetStorage storage = WidgetStorage.getInstance(this);
        storage.addWidget(new WidgetInfo(appWidgetId, place));
        // The existing alarm is cancelled before a new one is scheduled, so the schedule is set up
        // fresh now that another widget exists.
        MeteoWidgetProvider.cancelRefreshAlarm(this);
        MeteoWidgetProvider.scheduleRefreshAlarm(this);
        MeteoWidgetProvider.updateWidgets(this, false);

        Intent resultValue = new Intent();
        // The result must carry the same widget id that was received for the host to accept the
        // configuration.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }
}
