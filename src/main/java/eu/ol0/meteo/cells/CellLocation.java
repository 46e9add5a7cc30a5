/*
 * List row for a chosen location: it wraps a CellPlace and shows the place's name and region line,
 * with refresh and home as its clickable views. getValue reads both texts from the wrapped place,
 * and clearViews sets the row's layout from the place's region code each time it is called.
 */
package eu.ol0.meteo.cells;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import eu.ol0.framework.views.smartview.ListItem;

import pl.mp107.eu.ol0.meteo.R;

public class CellLocation extends ListItem
{
    private CellPlace place;

    public CellLocation(final CellPlace place)
    {
        this.place = place;
    }

    public CellPlace getPlace()
    {
        return place;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.cell_location;
    }

    @Override
    public int[] getTextViewIds()
    {
        return new int[] { R.id.cell_textview_place_name, R.id.cell_textview_place_powiat };
    }

    @Override
    public int[] getClickableIds()
    {
        return new int[] { R.id.layout_refresh, R.id.layout_home };
    }

    @Override
    public Object getValue(final Context ctx, final int id)
    {
        // Ids not listed in getTextViewIds fall through to null.
        switch(id)
        {
        case R.id.cell_textview_place_name:
            return place.mName;
        case R.id.cell_textview_place_powiat:
            return place.getPowiatName(ctx);
        }
        return null;
    }

    @Override
    public void initViews(final View v)
    {

    }

    @Override
    public void clearViews(final View v)
    {
        final TextView placeNameView = (TextView) v.findViewById(R.id.cell_textview_place_name);
        // A region code of -1 means there is no second line, so the name may wrap to two lines
        // instead; the else branch sets visibility and single-line mode back explicitly, so the
        // result never depends on the view's earlier state.
        if(place.getPowiatShort() == -1)
        {
            v.findViewById(R.id.cell_textview_place_powiat).setVisibility(View.GONE);

            placeNameView.setSingleLine(false);
            placeNameView.setMaxLines(2);
        }
        else
        {
            v.findViewById(R.id.cell_textview_place_powiat).setVisibility(View.VISIBLE);

            placeNameView.setSingleLine(true);
            placeNameView.setMaxLines(1);
        }
    }
}
