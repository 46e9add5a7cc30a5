/*
 * Reports a click on a whole row to the SmartView's ItemListener, with the list id and the
 * position read from the row's tag at click time.
 */
package eu.ol0.framework.views.smartview;

import android.view.View;

/**
 * 
 * OnClick listener for smart view object clicks.
 *
 */
class ItemClickListener implements View.OnClickListener {
	
	private ItemAdapter adapter;
	
	private int container;

	private View view;
	
	public ItemClickListener(ItemAdapter adapter, int container, View view) {
		this.adapter = adapter;
		this.container = container;
		this.view = view;
	}

	public void onClick(View v) {
		int position = (Integer) view.getTag();
		adapter.container.listener.onItemClick(container, position, (ListItem) adapter.getItem(position));
	}

}
