package eu.ol0.framework.views.smartview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 
 * ListView of the smart view. When SmartView narrows it by a pixel to make the fast scroller
 * show, it gives the list its match_parent layout back once that size has been laid out.
 *
 */
public class ListViewCustom extends ListView {

	final ListViewCustom targetView;

	public ListViewCustom(Context context) {
		super(context);
		targetView = this;
	}

	public void setTheme(int styleId) {
		setFastScrollStyle(styleId);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null && params.width >= 0) {
			post(new MatchParentRunnable(this));
		}
	}
}
