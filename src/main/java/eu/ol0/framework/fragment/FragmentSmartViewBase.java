package eu.ol0.framework.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;

import eu.ol0.framework.views.smartview.ContainerType;
import eu.ol0.framework.views.smartview.ItemListener;
import eu.ol0.framework.views.smartview.ItemProvider;
import eu.ol0.framework.views.smartview.SmartView;
import eu.ol0.meteo.activities.ActivityBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for handling a {@link SmartView}. Use it as a base class for developing the visual part
 * of the application. Extends {@link AFragment}
 * 
 */
public abstract class FragmentSmartViewBase extends AFragment implements ItemListener,
    ItemProvider
{
    /**
     * Null until initViews runs. setSectionIndexer, setEnabled and setTheme use it without a
     * check; only refreshView tolerates null.
     */
    private SmartView smartView;

    @Override
    public void initViews(Bundle savedInstanceState)
    {
        // a smart view is created for each new view of the fragment
        initSmartView(getView());
    }

    /**
     * Method for displaying a message through the current <code>Activity</code>
     * 
     * @param message
     *            The message to display
     */
    public void showMessage(String message)
    {
        // Returns without showing anything while the fragment is detached. Throws
        // ClassCastException if the host is not an ActivityBase.
        ActivityBase activity = ((ActivityBase) getActivity());
        if (activity == null)
            return;
        activity.showMessage(message);
    }

    /**
     * Method for tracking events through the current <code>Activity</code>
     * 
     * @param category
     *            The category tag to use
     * @param value
     *            The value to track for the event
     * @param tag
     *            The tag associated with the current event
     * @param action
     *            The action associated with the current event
     */
    public void trackEvent(String category, long value, String tag, String action)
    {
        // Events are silently dropped while the fragment is detached.
        ActivityBase activity = ((ActivityBase) getActivity());
        if (activity == null)
            return;
        activity.trackEvent(category, value, tag, action);
    }

    /**
     * This method gets the items for the smartview linked with the current fragment
     * 
     * @param batchNumber
     *            The batch number to load
     */
    @Override
    public final List getItems(int batchNumber)
    {
        // Always returns a new, non-null list, even when loadItems returns null or an empty list.
        List items = new ArrayList();
        List results = loadItems(batchNumber);
        if (results != null && results.size() > 0)
            items.addAll(results);

        return items;
    }

    /**
     * Gets the items to be displayed as a <code>List</code>
     * 
     * @param batchNumber
     *            The batch number to load
     */
    protected abstract List loadItems(int batchNumber);

    public void setSectionIndexer(SectionIndexer fastScrollIndexer)
    {
        smartView.setSectionIndexer(fastScrollIndexer);
    }

    /**
     * Method for triggering <code>SmartView.refresh()</code>
     */
    public void refreshView()
    {
        if (smartView != null)
            smartView.refresh();
    }

    /**
     * @see eu.ol0.framework.views.smartview.SmartView#setFastScrollEnabled(boolean)
     */
    public void setEnabled(boolean enabled)
    {
        smartView.setFastScrollEnabled(enabled);
    }

    public void setTheme(int theme)
    {
        smartView.setTheme(theme);
    }

    protected void initSmartView(View rootView)
    {
        // getLayoutResId must name a LinearLayout inside the root view, otherwise the cast throws.
        LinearLayout smartViewLayout = (LinearLayout) rootView.findViewById(getLayoutResId());
        // Called from initViews during onActivityCreated, so getActivity is non-null here.
        smartView =
            new SmartView(getActivity(), getActivity().getLayoutInflater(), getAdapter(), 0, this,
                this);
        // Measuring on load is turned on only when fast scroll is enabled.
        smartView.setMeasureOnLoad(isFastScrollEnabled());
        smartView.attachTo(smartViewLayout);
    }

    protected abstract ContainerType getAdapter();

    protected abstract boolean isFastScrollEnabled();

    protected abstract int getLayoutResId();

}
