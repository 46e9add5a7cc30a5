/*
 * Wraps the owner's download step so it can run as a Runnable.
 */
package eu.ol0.meteo.data;

class DownloadRunnable implements Runnable {

    final ForecastDownloader owner;

    DownloadRunnable(ForecastDownloader owner) {
	this.owner = owner;
    }

    @Override
    public void run() {
	owner.download();
    }
}
