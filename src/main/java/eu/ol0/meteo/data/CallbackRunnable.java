/*
 * Sends the owning ForecastDownloader's state to its callback. Failure states then also trigger
 * onFailed, and success states store the forecast in PlaceStore before triggering onSuccess.
 */
package eu.ol0.meteo.data;

class CallbackRunnable implements Runnable {

    final ForecastDownloader owner;

    CallbackRunnable(ForecastDownloader owner) {
	this.owner = owner;
    }

    @Override
    public void run() {
	owner.callback.onStateChanged(owner.place, owner.state);

	// Any state not listed here gets only the onStateChanged notification.
	switch (owner.state) {
	case ForecastInfo.STATE_DOWNLOAD_FAILED:
	case ForecastInfo.STATE_DOWNLOAD_FAIL_EXIST:
	case ForecastInfo.STATE_DOWNLOADING_FAIL_UNKNOWN_MAPS_ERROR:
	case ForecastInfo.STATE_PARSE_FAILED:
	    owner.callback.onFailed(owner.place, owner.state);
	    break;
	case ForecastInfo.STATE_ALREADY_DOWNLOADED:
	case ForecastInfo.STATE_DOWNLOAD_SUCCESS:
	    // The forecast is saved to the store before onSuccess is called.
	    PlaceStore.getInstance(owner.mContext).updatePlace(owner.place,
		    owner.forecast);
	    owner.callback.onSuccess(owner.place, owner.forecast);
	    break;
	}
    }
}
