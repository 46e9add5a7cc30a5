/*
 * List row that shows one fixed text in cell_textview_loading, with no clickable views and nothing
 * to set up or reset.
 */
package eu.ol0.meteo.cells;

import android.content.Context;
import android.view.View;

import eu.ol0.framework.views.smartview.ListItem;

import pl.mp107.eu.ol0.meteo.R;

public class CellLoading extends ListItem
{
    private String text;

    public CellLoading(final String text)
    {
        this.text = text;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.cell_loading;
    }

    @Override
    public int[] getTextViewIds()
    {
        return new int[] { R.id.cell_textview_loading };
    }

    @Override
    public int[] getClickableIds()
    {
        return null;
    }

    @Override
    public Object getValue(final Context ctx, final int id)
    {
        return text;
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
