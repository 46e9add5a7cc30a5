package eu.ol0.meteo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The view of the forecast screen that shows the meteogram.
 */
public class MeteoView extends ImageView {

	public MeteoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
