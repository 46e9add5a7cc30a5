/*
 * Supplies SmartView's list or grid with ListItem rows. On each reload it copies the items from
 * the container's ItemProvider, and it lets every item inflate or rebind its own view. Newly
 * inflated rows get their click, long-click and child-click listeners here. Each row's tag is
 * reset to its position on every getView call, which is how those listeners find the right item at
 * click time. Section lookups go to an optional SectionIndexer.
 */
package eu.ol0.framework.views.smartview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * Main adapter class for Smart List items
 *
 */
public class ItemAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
		SectionIndexer {
	
	/**
	 * Maps an item's class name to a view type id; the map is kept across reloads, so ids stay
	 * stable.
	 */
	private HashMap viewTypes = new HashMap();
	
	private int nextViewType;

	private List items;

	SmartView container;
	
	private SectionIndexer sectionIndexer;

	private LayoutInflater inflater;
	
	/**
	 * Set while the items are copied, so a reload call made during the copy returns at once
	 * instead of recursing.
	 */
	private boolean reloading;

	public ItemAdapter(SmartView container, LayoutInflater inflater) {
		this.container = container;
		this.inflater = inflater;
		reload();
	}

	public void setSectionIndexer(SectionIndexer sectionIndexer) {
		this.sectionIndexer = sectionIndexer;
	}

	@SuppressWarnings("unchecked")
	protected void reload() {
		if (reloading) return;
		reloading = true;
		// Copying into a new list means later changes to the provider's list do not reach the
		// adapter until the next reload.
		ArrayList list = new ArrayList();
		list.addAll(container.itemProvider.getItems(container.getListId()));
		items = list;
		reloading = false;
		notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Ids are handed out in first-seen order: rows of classes A, B, A get type ids 0, 1, 0.
		int typeId;
		ListItem item = (ListItem) items.get(position);
		String className = item.getClass().getName();
		if (viewTypes.containsKey(className)) {
			typeId = (Integer) viewTypes.get(className);
		} else {
			viewTypes.put(className, nextViewType);
			nextViewType++;
			typeId = nextViewType - 1;
		}
		return typeId;
	}
	
	@Override
	public int getViewTypeCount() {
		return 32;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		ListItem item = (ListItem) items.get(position);
		if (convertView == null) {
			itemView = item.createView(inflater, container, position);
			itemView.setOnClickListener(new ItemClickListener(this, container.getListId(), itemView));
			itemView.setOnLongClickListener(new ItemLongClickListener(this, container.getListId(), itemView));
			int[] clickIds = item.getClickableIds();
			if (clickIds != null) {
				for (int i = 0; i < clickIds.length; i++) {
					View clickableView = itemView.findViewById(clickIds[i]);
					if (clickableView != null) {
						clickableView.setOnClickListener(new ChildClickListener(this, container.getListId(), itemView, clickableView));
					}
				}
			}
		} else {
			// A recycled row already carries the listeners from when it was created, so it is only
			// rebound to the new item.
			item.bindView(convertView, position, container);
			itemView = convertView;
		}
		itemView.setTag(position);
		return itemView;
	}

	public int getCount() {
		return items != null ? items.size() : 0;
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// not implemented
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// not implemented
	}

	public int getPositionForSection(int section) {
		return sectionIndexer != null ? sectionIndexer.getPositionForSection(section) : 0;
	}

	public int getSectionForPosition(int position) {
		return sectionIndexer != null ? sectionIndexer.getSectionForPosition(position) : 0;
	}

	public Object[] getSections() {
		return sectionIndexer != null ? sectionIndexer.getSections() : null;
	}

}
