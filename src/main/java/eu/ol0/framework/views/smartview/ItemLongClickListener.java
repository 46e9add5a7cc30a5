/*
 * Reports a long click on a row to the ItemListener; the listener's boolean is returned to Android
 * as whether the long click was consumed.
 */
package eu.ol0.framework.views.smartview;

import android.view.View;

/**
 * 
 * OnLongClickListener for view items.
 *
 */
class ItemLongClickListener implements View.OnLongClickListener {
	
	private ItemAdapter adapter;
	
	private int container;

	private View view;
	
	public ItemLongClickListener(ItemAdapter adapter, int container, View view) {
		this.adapter = adapter;
		this.container = container;
		this.view = view;
	}

	public boolean onLongClick(View v) {
		int position = (Integer) view.getTag();
		return adapter.container.listener.onItemLongClick(container, position, (ListItem) adapter.getItem(position));
	}

}
