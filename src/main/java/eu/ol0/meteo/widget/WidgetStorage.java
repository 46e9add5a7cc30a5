/*
 * Keeps the list of home-screen widgets and the place each one shows. The list is stored under the
 * "Widgets" key through AppContextHelper and checked against the widget ids that AppWidgetManager
 * reports. Each mutator reads a fresh list through getWidgets, changes it and writes the whole
 * list back, so nothing is cached between calls. Widgets whose place changes get a redraw request
 * to WidgetUpdateService. When the system reports no widgets for this provider,
 * MeteoWidgetProvider.onNoWidgetsLeft is called.
 */
package eu.ol0.meteo.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import eu.ol0.framework.datakeeper.AppContextHelper;
import eu.ol0.framework.log.ErrorLogger;
import eu.ol0.meteo.serial.FavPlace;
import eu.ol0.meteo.serial.WidgetInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WidgetStorage {
    /**
     * Set on the first getInstance call; the Context given then is kept, and contexts passed to
     * later calls are ignored.
     */
    private static WidgetStorage instance;

    private AppWidgetManager appWidgetManager;
    private Context mContext;
    private AppContextHelper storage;

    public static WidgetStorage getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        instance = new WidgetStorage(context);
        return instance;
    }

    private WidgetStorage(Context context) {
        mContext = context;
        storage = AppContextHelper.getInstance(context);
        appWidgetManager = AppWidgetManager.getInstance(context);
    }

    // Returns copies of the stored widgets, skipping entries without a place
    public List getWidgets() {
        Object obj = storage.getObject("Widgets");
        if (obj == null) {
            return new ArrayList();
        }

        ArrayList tmpList = new ArrayList();
        try {
            // If the stored object is not a List, the cast throws and the exception is logged, so
            // callers get an empty list instead of an error.
            tmpList.addAll((List) obj);
        } catch (Exception e) {
            ErrorLogger.d(e);
        }
        List retWidgets = new ArrayList();
        Iterator it = tmpList.iterator();
        while (it.hasNext()) {
            WidgetInfo wi = (WidgetInfo) it.next();
            if (wi.mFavPlace != null) {
                // Because new objects are built here, the edits callers make reach storage only
                // when a list is saved with put.
                WidgetInfo tmp = new WidgetInfo(wi.mWidgetId, new FavPlace(wi.mFavPlace));
                retWidgets.add(tmp);
            }
        }

        return retWidgets;
    }

    public void addWidget(WidgetInfo wi) {
        List widgetList = getWidgets();
        // There is no check for an existing entry with this id, so adding the same id twice stores
        // both, and findWidget returns the first.
        widgetList.add(wi);
        storage.put("Widgets", true, widgetList);
    }

    public WidgetInfo findWidget(int widgetId) {
        List widgetList = getWidgets();
        for (int i = 0;  i < widgetList.size(); i++) {
            if (((WidgetInfo)widgetList.get(i)).mWidgetId == widgetId) {
                return (WidgetInfo)widgetList.get(i);
            }
        }

        return null;
    }

    // Edits a copy of the stored list and saves it back
    public void updateFavPlace(int appWidgetId, FavPlace favPlace) {
        List widgetList = getWidgets();

        boolean update = false;
        Iterator it = widgetList.iterator();
        while (it.hasNext()) {
            WidgetInfo wi = (WidgetInfo) it.next();
            if (wi.mWidgetId != appWidgetId) {
                continue;
            }
            // mFavPlace is never null here because getWidgets drops such entries. When the place
            // already matches, nothing is saved.
            if (!wi.mFavPlace.equals(favPlace)) {
                wi.mFavPlace = new FavPlace(favPlace);
                update = true;
                break;
            }
        }
        if (update) {
            storage.put("Widgets", true, widgetList);
        }
    }

    public void refreshWidgetsForPlace(FavPlace favPlace) {
        List widgetList = getWidgets();
        List updatedWidgets = new ArrayList();
        Iterator iterator = widgetList.iterator();
        while (iterator.hasNext()) {
            WidgetInfo widgetInfo = (WidgetInfo) iterator.next();
            // Selects widgets in the same cell as favPlace whose stored place differs from it. The
            // given object itself is stored, not a copy.
            if (widgetInfo.mFavPlace.toCellPlace().equals(favPlace.toCellPlace()) && !widgetInfo.mFavPlace.equals(favPlace)) {
                widgetInfo.mFavPlace = favPlace;
                updatedWidgets.add(widgetInfo);
            }
        }

        // The list is saved before any updates are requested.
        if (updatedWidgets.size() > 0) {
            storage.put("Widgets", true, widgetList);
            Iterator it = updatedWidgets.iterator();
            while (it.hasNext()) {
                WidgetUpdateService.requestUpdate(mContext, ((WidgetInfo) it.next()).mWidgetId, true);
            }
        }
    }

    public boolean hasWidgets() {
        ComponentName thisWidget = new ComponentName(mContext, MeteoWidgetProvider.class);
        return appWidgetManager.getAppWidgetIds(thisWidget).length > 0;
    }

    public void removeStaleWidgets() {
        ComponentName thisWidget = new ComponentName(mContext, MeteoWidgetProvider.class);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        List widgetList = getWidgets();
        List staleWidgets = new ArrayList();
        Iterator wlIt = widgetList.iterator();
        while (wlIt.hasNext()) {
            WidgetInfo wi = (WidgetInfo)wlIt.next();
            boolean exist = false;
            // Each stored widget is compared against every id the system currently reports.
            for (int i = 0; i < widgetIds.length; i++) {
                if (wi.mWidgetId == widgetIds[i]) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                staleWidgets.add(wi);
            }
        }
        if (staleWidgets.size() > 0) {
            // The stale entries are the same instances taken from widgetList, so removeAll finds
            // each of them.
            widgetList.removeAll(staleWidgets);
            storage.put("Widgets", true, widgetList);
        }
        // This runs even when nothing was removed, so the provider is told whenever no widgets
        // remain.
        if (!hasWidgets()) {
            MeteoWidgetProvider.onNoWidgetsLeft(mContext);
        }
    }
}
