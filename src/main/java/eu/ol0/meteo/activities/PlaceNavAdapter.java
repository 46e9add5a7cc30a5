/*
 * Backs a navigation list with the owning ActivityMeteo's favourite places. Each call reads
 * placesDatabase directly rather than a copy, so counts and rows follow the current list. Each row
 * shows the place name and, when present, its powiat name.
 */
package eu.ol0.meteo.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eu.ol0.meteo.cells.CellPlace;

import pl.mp107.eu.ol0.meteo.R;

class PlaceNavAdapter extends BaseAdapter {

    final ActivityMeteo activity;

    PlaceNavAdapter(ActivityMeteo owner) {
        activity = owner;
    }

    @Override
    public int getCount() {
        return activity.placesDatabase.getFavPlaces().size();
    }

    @Override
    public Object getItem(final int position) {
        return activity.placesDatabase.getFavPlaces().get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is simply the position, so it does not follow a place when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.layout_nav_place, null, false);
        }

        // Guards against the list shrinking after getCount was read; in that case the view is
        // returned unchanged.
        if (activity.placesDatabase.getFavPlaces().size() > position) {
            CellPlace place = activity.placesDatabase.getFavPlaces().get(position).toCellPlace();
            TextView title = (TextView)convertView.findViewById(R.id.textview_nav_place_title);
            TextView subtitle = (TextView)convertView.findViewById(R.id.textview_nav_place_subtitle);
            title.setText(place.mName);
            // An empty powiat name hides the subtitle. Visibility is set in both branches because
            // a recycled row may still carry the other state.
            if (place.getPowiatName(activity).equals("")) {
                subtitle.setVisibility(View.GONE);
            } else {
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(place.getPowiatName(activity));
            }
        }

        return convertView;
    }
}
