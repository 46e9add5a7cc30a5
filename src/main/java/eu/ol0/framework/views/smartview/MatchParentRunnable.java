package eu.ol0.framework.views.smartview;

import android.widget.LinearLayout;

/**
 * 
 * Sets the layout parameters of the ListViewCustom's view
 * to "match_parent" in both directions.
 *
 */
class MatchParentRunnable implements Runnable {

	final ListViewCustom listView;

	MatchParentRunnable(ListViewCustom listView) {
		this.listView = listView;
	}

	public void run() {
		listView.targetView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}
}
