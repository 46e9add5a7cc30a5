package eu.ol0.framework.views.smartview;

import android.view.View;

/**
 * 
 * Interface to detect item and view inside it single or
 * long clicks.
 *
 */
public interface ItemListener {
	
	public void onItemClick(int container, int position, ListItem item);
	
	public void onChildClick(int container, int position, ListItem item, int viewId);
	
	public void onChildViewClick(int container, int position, ListItem item, View view);
	
	public boolean onItemLongClick(int container, int position, ListItem item);

}
