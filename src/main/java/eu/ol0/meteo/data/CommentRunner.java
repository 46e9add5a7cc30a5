/*
 * Fetches the comment through the loader on whichever thread runs this and reports the outcome as
 * ViewBinder events; only result 0 sends the loaded comment as its payload.
 */
package eu.ol0.meteo.data;

import eu.ol0.framework.datakeeper.ViewBinder;

class CommentRunner implements Runnable {

    final CommentLoader loader;

    CommentRunner(CommentLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        // A result other than 0, 1 or 2 dispatches no event at all.
        switch (loader.fetchComment()) {
            case 0:
                ViewBinder.getInstance().dispatchTo(loader.comment, DataEvent.KOMENTARZ_LOADED);
                break;
            case 1:
                ViewBinder.getInstance().dispatch(DataEvent.KOMENTARZ_NOT_READY);
                break;
            case 2:
                ViewBinder.getInstance().dispatch(DataEvent.KOMENTARZ_FAILED_TO_LOAD);
                break;
        }
    }
}
