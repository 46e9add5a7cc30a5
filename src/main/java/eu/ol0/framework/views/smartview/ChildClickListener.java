/*
 * Forwards a click on a child view inside a list row to the SmartView's ItemListener, passing the
 * list id, the row's current position, its item and the id of the child that was clicked.
 */
package eu.ol0.framework.views.smartview;

import android.view.View;

import eu.ol0.framework.log.ErrorLogger;

/**
 * 
 * OnClick listener for list item child views.
 *
 */
class ChildClickListener implements View.OnClickListener {
	
	private ItemAdapter adapter;
	
	private int container;

	/**
	 * Row root view; its tag holds the position last set by ItemAdapter.getView, so a recycled row
	 * reports the position it shows now.
	 */
	private View view;
	
	private View viewChild;
	
	public ChildClickListener(ItemAdapter adapter, int container, View view, View viewChild) {
		this.adapter = adapter;
		this.container = container;
		this.view = view;
		this.viewChild = viewChild;
	}

	public void onClick(View v) {
		int position = (Integer) view.getTag();
		if (adapter.getCount() > position) { // skip positions beyond the current item count
			adapter.container.listener.onChildClick(container, position, (ListItem) adapter.getItem(position), viewChild.getId());
		} else {
			ErrorLogger.log("Received bad position: " + position + " count is " + adapter.getCount());
		}
	}

}
