/*
 * List row showing a section heading in cell_textview_title, with no clickable views and nothing
 * to set up or reset.
 */
package eu.ol0.meteo.cells;

import android.content.Context;
import android.view.View;

import eu.ol0.framework.views.smartview.ListItem;

import pl.mp107.eu.ol0.meteo.R;

public class CellTitle extends ListItem
{
    private String title;

    public CellTitle(final String title)
    {
        this.title = title;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.cell_title;
    }

    @Override
    public int[] getTextViewIds()
    {
        return new int[] { R.id.cell_textview_title };
    }

    @Override
    public int[] getClickableIds()
    {
        return null;
    }

    @Override
    public Object getValue(final Context ctx, final int id)
    {
        return title;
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
