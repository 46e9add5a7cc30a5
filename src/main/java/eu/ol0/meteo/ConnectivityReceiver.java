/*
 * Refreshes the meteo home-screen widgets when a broadcast arrives and the device has a working
 * network. Each guard returns silently: no context, no placed widgets, no pending update according
 * to ApplicationMeteo, or no connected active network; otherwise updateWidgets runs with false.
 */
package eu.ol0.meteo;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import eu.ol0.meteo.application.ApplicationMeteo;
import eu.ol0.meteo.widget.MeteoWidgetProvider;

public class ConnectivityReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (context == null) {
			return;
		}
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		
		int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, MeteoWidgetProvider.class));
		if (ids == null || ids.length == 0) {
			return;
		}
		
		if (!ApplicationMeteo.shouldUpdateWidget()) {
			return;
		}
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return;
		}

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, and a network must be both
		// available and connected to get past this check.
		if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected()) {
			return;
		}
		
		MeteoWidgetProvider.updateWidgets(context, false);
	}
}
