package eu.ol0.framework.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import eu.ol0.framework.datakeeper.FragmentListener;
import eu.ol0.framework.datakeeper.ViewBinder;
import eu.ol0.framework.activity.AActivity;

/**
 * Base class for Fragments used inside activities extending
 * {@link eu.ol0.framework.activity.AActivity}. The fragment registers itself with the
 * <code>ViewBinder</code> when its view is created. It also provides helper methods for dealing
 * with view accessing and reference holding.
 * 
 */
public abstract class AFragment extends DialogFragment implements View.OnClickListener, FragmentListener
{
    protected ViewBinder binder;

    protected Object model;
    protected Object extra;

    /**
     * Set dialogMode only before onCreate. After onCreate sets created, setDialogMode and
     * setDialogStyle throw AssertionError.
     */
    private boolean dialogMode;
    private boolean created;
    private String dialogTitle;
    private int dialogStyle = DialogFragment.STYLE_NORMAL;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // onCreate is the one place dialogMode is read to choose dialog or embedded display, so
        // later changes would have no effect.
        setShowsDialog(dialogMode);
        if (dialogMode)
            setStyle(dialogStyle, getTheme());
        // From here on the dialog mode and style are fixed for this instance.
        created = true;
    }

    /**
     * Sets a new title for the dialog
     * 
     * @param title
     *            The title of the dialog
     */
    public void setDialogTitle(String title)
    {
        // Titles are dropped unless setDialogMode(true) was called first.
        if (!dialogMode)
            return;
        dialogTitle = title;

    }

    /**
     * Method for setting the current fragment to be displayed in a dialog. This is not
     * resettable.
     * 
     * @param set
     *            TRUE is the fragment is displayed as a dialog
     */
    public void setDialogMode(boolean set)
    {
        if (created)
            throw new AssertionError("Cant change fragment to dialog after its created");
        this.dialogMode = set;
    }

    /**
     * Set the custom style for the current fragment. Default style is
     * <code>DialogFragment.STYLE_NORMAL</code>
     * 
     * @param dialogStyle
     *            The dialog style to set
     */
    public void setDialogStyle(int dialogStyle)
    {
        if (created)
            throw new AssertionError("Cant change dialog style after its created");
        this.dialogStyle = dialogStyle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The stored title is applied only when the view is created. A later setDialogTitle does
        // not change a dialog already on screen.
        if ((dialogMode) && (dialogTitle != null))
            getDialog().setTitle(dialogTitle);
        // Registration happens every time a view is created, not once per fragment instance.
        binder = ViewBinder.getInstance();
        binder.register(this);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // initViews runs after the view exists and the activity is created, so findView calls
        // inside it can succeed.
        initViews(savedInstanceState);
    }

    /**
     * Find the View which has been assigned the given id
     * 
     * @param id
     *            the id to search for
     * @return the View if found or NULL if not successful
     */
    public View findView(int id)
    {
        // Returns null before onCreateView or once the view has been destroyed.
        return (getView() != null ? getView().findViewById(id) : null);
    }

    /**
     * Set the model object of the fragment
     * 
     * @param newModel
     *            The model to keep
     */
    public void setModel(Object newModel)
    {
        model = newModel;
    }

    /**
     * Set the extra data which can be sent to fragment on creation
     * 
     * @param extra
     *            The extra data to keep
     */
    public void setExtra(Object extra)
    {
        this.extra = extra;
    }

    /**
     * Get the activity of the fragment
     * 
     * @return a <code>AActivity</code> object corresponding to the activity of the fragment
     */
    public AActivity getMainActivity()
    {
        // Throws ClassCastException if the host activity is not an AActivity, and returns null
        // while detached.
        return (AActivity) getActivity();
    }

    @Override
    public void onClick(View v)
    {
        // Views wired with findClickableView arrive here and are passed on with their id and tag
        // for dispatch.
        handleClick(v, v.getId(), v.getTag());
    }

    /**
     * Set the <code>onClickListener</code> for the view with the given id, if and only if there
     * exists a view with the given id in the fragment
     * 
     * @param id
     *            The id of the view for which to set the <code>onClickListener</code>
     * @return the view found, or null
     */
    public View findClickableView(int id)
    {
        View view = findView(id);
        if (view != null)
            view.setOnClickListener(this);
        return view;
    }

    /**
     * Set the text of a view if such a view exists in the current fragment, based on its id. It
     * works only for views of type <code>TextView</code> and <code>Button</code>
     * 
     * @param id
     *            The id of the view for which to set the text
     * @param text
     *            The text to set. The <code>toString()</code> method will be called on this param
     */
    public void setViewText(int id, Object text)
    {
        View view = findView(id);
        if (view != null)
        {
            // text must be non-null, because toString() is called on it for any matching view.
            if (view instanceof TextView)
                ((TextView) view).setText(text.toString());
            else if (view instanceof Button)
                ((Button) view).setText(text.toString());
        }
    }

    /**
     * This is triggered via onClick, using the current fragment as the onClickListener Override
     * this method in order to handle button clicks
     * 
     * @param view
     *            The View that has been clicked
     * @param viewId
     *            The id of the View that has been clicked. Identical to view.getId()
     * @param viewTag
     *            The tag associated with the view that was clicked
     */
    public abstract void handleClick(View view, int viewId, Object viewTag);

    /**
     * Initialize the UI of the current fragment. This is where you should call <code>findView</code>
     * 
     * @param savedInstanceState
     *            The bundle with the current state of the fragment
     */
    public abstract void initViews(Bundle savedInstanceState);

    public abstract int getLayoutId();
}
