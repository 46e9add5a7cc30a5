/*
 * Runnable wrapper that lets a background thread run the task's geocode step.
 */
package eu.ol0.meteo.data;

class GeocodingRunner implements Runnable {

    final GeocodingTask task;

    GeocodingRunner(GeocodingTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.geocode();
    }
}
