/*
 * Base activity that registers itself with the view binder as an event listener when created,
 * fetches the shared hub and inflates the subclass's layout. It flags pause and resume and reports
 * them to the application class. It also builds fragments by class, either shown as dialogs or
 * added to a container view. Subclasses supply the layout id and the view setup step.
 */
package eu.ol0.framework.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;

import eu.ol0.framework.FrameworkHub;
import eu.ol0.framework.datakeeper.FragmentListener;
import eu.ol0.framework.datakeeper.ViewBinder;
import eu.ol0.framework.application.AApplication;
import eu.ol0.framework.store.Store;
import eu.ol0.framework.storage.StorageManager;
import eu.ol0.framework.fragment.AFragment;

public abstract class AActivity extends Activity implements FragmentListener {

    protected Handler mHandler;

    protected boolean resumed;

    private FrameworkHub framework;

    public AActivity() {
        super();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binder holds only a weak reference, so registering does not keep this activity
        // alive, and a repeat registration of the same instance is refused.
        ViewBinder.getInstance().register(this);

        mHandler = new Handler();

        framework = FrameworkHub.getInstance(this);

        int layoutId = getLayoutId();

        // A layout id of -1 skips both inflating a layout and calling setupViews.
        if (layoutId != -1) {
            setContentView(layoutId);
            setupViews();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AApplication.activityPaused(this);

        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        AApplication.activityResumed(this);

        resumed = true;
    }

    public abstract void setupViews();
    public abstract int getLayoutId();

    public StorageManager getCache() {
        return framework.getCache();
    }

    public Store getStore() {
        return framework.getStore();
    }

    public AFragment showFragment(Class fragmentClass, String title, Object model, Object obj) {
        return showFragmentAt(fragmentClass, DialogFragment.STYLE_NORMAL, title, model, obj);
    }

    /**
     * Builds the fragment through its no-argument constructor. Any exception, such as a missing
     * constructor, a class that is not an AFragment or a failing show, is swallowed and yields
     * null. The class's full name is used as the fragment tag.
     */
    public AFragment showFragmentAt(Class fragmentClass, int dialogStyle, String title, Object model, Object obj) {
        AFragment fragment = null;

        try {
            fragment = (AFragment)fragmentClass.newInstance();
            fragment.setDialogMode(true);
            fragment.setDialogStyle(dialogStyle);
            fragment.setModel(model);
            fragment.setExtra(obj);

            if (title != null) {
                fragment.setDialogTitle(title);
            }

            fragment.show(getFragmentManager(), fragmentClass.getName());
        } catch (Exception e) {
            fragment = null;
        }

        return fragment;
    }

    public void addFragment(int containerViewId, AFragment fragment) {
        // commit schedules the transaction, so the fragment is attached later rather than before
        // this method returns.
        getFragmentManager().beginTransaction().add(containerViewId, fragment).commit();
    }

    public AFragment addFragmentOfClass(int containerViewId, Class fragmentClass) {
        return addFragmentOfClass(containerViewId, fragmentClass, null, null);
    }

    /**
     * Unlike showFragmentAt, instantiation failures surface as AssertionError instead of null, and
     * dialog mode is not set here.
     */
    public AFragment addFragmentOfClass(int containerViewId, Class fragmentClass, Object model, Object obj) {
        try {
            AFragment fragment = (AFragment)fragmentClass.newInstance();
            fragment.setModel(model);
            fragment.setExtra(obj);
            addFragment(containerViewId, fragment);
            return fragment;
        } catch (InstantiationException e) {
            throw new AssertionError(e);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

}
