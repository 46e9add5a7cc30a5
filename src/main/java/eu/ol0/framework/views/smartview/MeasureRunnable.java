/*
 * Wraps one SmartView so that its height measurement can be run as a Runnable task.
 */
package eu.ol0.framework.views.smartview;

/**
 * 
 * Measure specific view.
 *
 */
class MeasureRunnable implements Runnable {
	
	final SmartView smartView;

	MeasureRunnable(SmartView smartView) {
		this.smartView = smartView;
	}

	/**
	 * Each call measures the same stored view again.
	 */
	public void run() {
		smartView.measureHeight();
	}
}
