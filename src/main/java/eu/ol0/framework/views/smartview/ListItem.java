/*
 * Base class for one row. Subclasses give the layout, the text view ids with their values, and the
 * clickable ids. createView inflates the layout, runs initViews once, then binds. bindView is also
 * used for recycled rows: it clears the views, lets the listener adjust them, then fills each text
 * view.
 */
package eu.ol0.framework.views.smartview;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * 
 * The base class for a custom Smart View list item.
 *
 */
public abstract class ListItem {

	/**
	 * Being transient keeps the tag out of Java serialization of the item.
	 */
	private transient Object tag;

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}
	
	protected View createView(LayoutInflater inflater, SmartView container, int position) {
		View createdView = inflater.inflate(getLayoutId(), null, false);
		initViews(createdView);
		bindView(createdView, position, container);
		return createdView;
	}

	protected void bindView(View createdView, int position, SmartView container) {
		clearViews(createdView);
		container.listener.onChildViewClick(container.getListId(), position, this, createdView);
		int[] viewIds = getTextViewIds();
		if (viewIds != null) {
			for (int i = 0; i < viewIds.length; i++) {
				// A null value, a missing view, or a value that is not a String, Spanned or
				// Integer leaves that view unchanged; an Integer is passed to setText as a string
				// resource id.
				Object text = getValue(container.getContext(), viewIds[i]);
				if (text != null) {
					View view = createdView.findViewById(viewIds[i]);
					if (view != null) {
						if (text instanceof String) {
							((TextView) view).setText((String) text);
						} else if (text instanceof Spanned) {
							((TextView) view).setText((Spanned) text);
						} else if (text instanceof Integer) {
							((TextView) view).setText((Integer) text);
						}
					}
				}
			}
		}
	}

	public abstract void initViews(View createdView);

	public abstract void clearViews(View createdView);

	public abstract Object getValue(Context ctx, int viewId);

	public abstract int getLayoutId();

	public abstract int[] getTextViewIds();

	public abstract int[] getClickableIds();

}
