/*
 * Wraps a ListView or GridView chosen by ContainerType and wires it to an ItemAdapter. The adapter
 * loads items from the ItemProvider under this view's list id and sends clicks and selections to
 * the ItemListener. The adapter is created only in attachTo, so setSectionIndexer must come after
 * attachTo, and refresh does nothing before it. With measureOnLoad set, the view's height is set
 * to the sum of its row heights after attaching and again after each refresh.
 */
package eu.ol0.framework.views.smartview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 
 * Main class for the smart views abstraction.
 * 
 * Supports container based separations and initialization. 
 *
 */
public class SmartView implements AdapterView.OnItemSelectedListener {
	
	private boolean measureOnLoad;
	
	private View view;
	
	private ItemAdapter adapter;
	
	private boolean initialized;
	
	protected ItemListener listener;
	
	protected LayoutInflater inflater;
	
	protected ItemProvider itemProvider;
	
	private int listId;
	
	private ContainerType type;
	
	public SmartView(Context context, LayoutInflater inflater, ContainerType type, int containerIndex, ItemProvider itemProvider, ItemListener itemListener) {
		this.type = type;
		switch (this.type) {
			case LISTVIEW: 
				this.view = new ListViewCustom(context);
				((ListView)this.view).setDivider(null);
				((ListView)this.view).setOnItemSelectedListener(this);
				((ListView)this.view).setCacheColorHint(Color.TRANSPARENT);
			break;
			case GRIDVIEW:
				this.view = new GridView(context);
				((GridView)this.view).setOnItemSelectedListener(this);
				((GridView)this.view).setCacheColorHint(Color.TRANSPARENT);
			break;
		}
		this.view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		this.view.setId(View.NO_ID);
		this.initialized = false;
		this.measureOnLoad = false;
		this.inflater = inflater;
		this.itemProvider = itemProvider;
		this.listener = itemListener;
		this.listId = containerIndex;
	}

	public void setTheme(int themeId) {
		switch (this.type) {
			case LISTVIEW: 
				((ListViewCustom) view).setTheme(themeId);
			break;
		}
	}

	public void setSectionIndexer(SectionIndexer sectionIndexer) {
		switch (this.type) {
			case LISTVIEW: 
				adapter.setSectionIndexer(sectionIndexer);
				((ListView)view).setFastScrollEnabled(true);
				// After fast scroll is turned on, the width is set to the current width less one
				// pixel and the items are reloaded through refresh, which gives the list new
				// layout params and a new layout pass.
				int fix = ((ListView)view).getWidth() - 1;
				ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(fix, LinearLayout.LayoutParams.FILL_PARENT);
				((ListView)view).setLayoutParams(params);
				refresh();
			break;
		}
	}

	public void setFastScrollEnabled(boolean enabled) {
		switch (this.type) {
			case LISTVIEW: 
				((ListView)view).setFastScrollEnabled(enabled);
			break;
		}
	}
	
	public void setMeasureOnLoad(boolean measureOnLoad) {
		this.measureOnLoad = measureOnLoad;
	}
	
	public Context getContext() {
		return view.getContext();
	}
	
	public void attachTo(LinearLayout parent) {
		// This guard makes every later call do nothing, even when it is given another parent.
		if (!initialized) {
			this.adapter = createAdapter();
			switch (this.type) {
			case LISTVIEW:
						((ListView)view).setOnScrollListener(adapter);
						((ListView)view).setAdapter(adapter);
					break;
			case GRIDVIEW:
						((GridView)view).setOnScrollListener(adapter);
						((GridView)view).setAdapter(adapter);
					break;
			}
			parent.addView(view);
			if (this.measureOnLoad) {
				measureHeight();
			}
			this.initialized = true;
		}
	}
	
	final void measureHeight() {
		int totalHeight = 0;
		int currentHeight = 0;
		// Rows are measured no wider than the view's current width, with unbounded height.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.AT_MOST);
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing a null convertView makes each row a fresh view from createView, separate
			// from the rows on screen.
			View listItem = adapter.getView(i, null, (ViewGroup) view);
			if (listItem instanceof ViewGroup) {
				// Views inflated without a root have no layout params, so wrap_content params are
				// set before measuring.
				listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			currentHeight = listItem.getMeasuredHeight();
			totalHeight += currentHeight;
		}
		int dividerHeight = 0;
		ViewGroup.LayoutParams params = view.getLayoutParams();
		switch (this.type) {
			case LISTVIEW:
						dividerHeight = ((ListView) view).getDividerHeight();
					break;
			case GRIDVIEW:
					break;
		}
		// One divider is counted between each pair of rows: three rows of 40 px with a 2 px
		// divider give 120 + 2 * 2 = 124 px. A grid adds nothing and sums every row as if they
		// were in one column.
		totalHeight +=  dividerHeight * (adapter.getCount() - 1);
		params.height = totalHeight;
		view.setLayoutParams(params);
		view.requestLayout();
	}

	protected ItemAdapter createAdapter() {
		return new ItemAdapter(this, inflater);
	}

	public boolean isInitialized() {
		return this.initialized;
	}

	public int getListId() {
		return this.listId;
	}

	public void refresh() {
		if (isInitialized()) {
			adapter.reload();
			if (measureOnLoad) {
				// Posted to the view's message queue, so it runs later on the UI thread, after
				// this call returns.
				view.post(new MeasureRunnable(this));
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// A selection made in the list or grid is reported as an item click with this view's list
		// id.
		listener.onItemClick(listId, position, (ListItem) adapter.getItem(position));
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		// irrelevant for this case
	}

}
