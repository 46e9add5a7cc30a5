package eu.ol0.framework.views.smartview;

import android.view.View;

/**
 * 
 * OnLongClickListener for view items.
 *
 */
class ItemLongClickListener implements View.OnLongClickListener {
	
	final ItemAdapter outer;

	private ItemAdapter adapter;
	
	private int container;

	private View view;
	
	public ItemLongClickListener(ItemAdapter outer, ItemAdapter adapter, int container, View view) {
		this.outer = outer;
		this.adapter = adapter;
		this.container = container;
		this.view = view;
	}

	public boolean onLongClick(View v) {
		int position = (Integer) view.getTag();
		return outer.container.listener.onItemLongClick(container, position, (ListItem) adapter.getItem(position));
	}

}
