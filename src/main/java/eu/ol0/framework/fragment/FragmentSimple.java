/*
 * Fragment that inflates whatever layout id it is given and leaves events, view setup and clicks
 * as empty hooks.
 */
package eu.ol0.framework.fragment;

import android.os.Bundle;
import android.view.View;

public class FragmentSimple extends AFragment
{
    private int layoutId;

    @Override
    public void onEvent(Object model, Enum status)
    {

    }

    @Override
    public Enum[] getEventTypes()
    {
        return null;
    }

    @Override
    public int getLayoutId()
    {
        return layoutId;
    }

    /**
     * Call before the view is created, because AFragment.onCreateView inflates getLayoutId();
     * until then the id is 0.
     */
    public void setLayoutId(int layoutId)
    {
        this.layoutId = layoutId;
    }

    @Override
    public void initViews(Bundle savedInstanceState)
    {

    }

    @Override
    public void handleClick(View view, int viewId, Object viewTag)
    {

    }
}
