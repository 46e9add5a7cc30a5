/*
 * Dialog showing a place passed in as the model: its name, district name and coordinates. A button
 * opens that position in a map app through a geo intent. initViews keeps the place in a field so
 * the click handler can build the URI later.
 */
package eu.ol0.meteo.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import eu.ol0.meteo.cells.CellPlace;

import pl.mp107.eu.ol0.meteo.R;

public class FragmentMoreInfo extends FragmentBase {

    private CellPlace place;

    @Override
    public Enum[] getEventTypes() {
        return null;
    }

    @Override
    public void onEvent(Object data, Enum event) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_place_details;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        place = (CellPlace) model;

        setViewText(R.id.textview_details_name, place.mName);
        setViewText(R.id.textview_details_subname, place.getPowiatName(getMainActivity()));
        // Coordinates are cut to three decimals, not rounded: 52.23456 becomes 52234, then 52.234.
        // Negative values are cut toward zero, so -21.0129 gives -21.012.
        setViewText(R.id.textview_details_longitude, getString(
                R.string.STR_LONGITUDE,
                (int) (1000 * place.getLongitude()) / 1000.0));
        setViewText(R.id.textview_details_latitude, getString(
                R.string.STR_LATITUDE,
                (int) (1000 * place.getLatitude()) / 1000.0));
        findClickableView(R.id.button_show_on_map);
    }

    @Override
    public void handleClick(View v, int id, Object tag) {
        switch (id) {
            case R.id.button_show_on_map:
                // The coordinates go both in the geo position and in an encoded query, e.g.
                // geo:52.2,21.0?q=52.2%2C21.0.
                String label = "geo:" + place.getLatitude() + "," + place.getLongitude();
                Uri uri = Uri.parse(label + "?q=" + Uri.encode(
                        place.getLatitude() + "," + place.getLongitude()));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // If starting the activity throws, for example when no app handles the intent, the
                // throwable is swallowed and the dialog stays open. It is dismissed only after a
                // successful start.
                try {
                    startActivity(intent);
                    dismissAllowingStateLoss();
                } catch (Throwable e) {
                }
                break;
        }
    }

}
