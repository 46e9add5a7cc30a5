/*
 * List row showing one status message in cell_textview_location_status, with no clickable views
 * and nothing to set up or reset.
 */
package eu.ol0.meteo.cells;

import android.content.Context;
import android.view.View;

import eu.ol0.framework.views.smartview.ListItem;

import pl.mp107.eu.ol0.meteo.R;

public class CellLocationStatus extends ListItem
{
    private String statusText;

    public CellLocationStatus(final String statusText)
    {
        this.statusText = statusText;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.cell_location_status;
    }

    @Override
    public int[] getTextViewIds()
    {
        return new int[] { R.id.cell_textview_location_status };
    }

    @Override
    public int[] getClickableIds()
    {
        return null;
    }

    @Override
    public Object getValue(final Context ctx, final int id)
    {
        // Only the status text view gets a value; any other id yields null, unlike CellTitle and
        // CellLoading, which return their text for every id.
        switch(id)
        {
        case R.id.cell_textview_location_status:
            return statusText;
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

    }
}
