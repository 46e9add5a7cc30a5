/*
 * Shows a comment text fetched by CommentLoader, with a loading placeholder first and the real
 * text once load events arrive. initViews looks up the text view and starts a load. onEvent
 * replaces the text for the failed, not-ready and loaded events, and records in commentLoaded
 * whether real content is on screen. A tap on the text view starts another load only while no
 * content has been loaded.
 */
package eu.ol0.meteo.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import eu.ol0.meteo.data.CommentLoader;
import eu.ol0.meteo.data.DataEvent;

import pl.mp107.eu.ol0.meteo.R;

public class FragmentComment extends FragmentBase {

    private TextView commentView;

    /**
     * Set to true only by KOMENTARZ_LOADED. The failed and not-ready events set it back to false,
     * which re-enables tap-to-retry.
     */
    private boolean commentLoaded;

    @Override
    public Enum[] getEventTypes() {
        // PLACES_DB_LOADED is subscribed, but onEvent has no branch for it, so that event changes
        // nothing here.
        return new Enum[] {
                DataEvent.PLACES_DB_LOADED,
                DataEvent.KOMENTARZ_FAILED_TO_LOAD,
                DataEvent.KOMENTARZ_LOADED,
                DataEvent.KOMENTARZ_NOT_READY
        };
    }

    @Override
    public void onEvent(Object data, Enum event) {
        if (event == DataEvent.KOMENTARZ_FAILED_TO_LOAD) {
            commentLoaded = false;
            commentView.setText(getString(R.string.STR_COMMENT_LOADING_FAIL));
        } else if (event == DataEvent.KOMENTARZ_NOT_READY) {
            commentLoaded = false;
            commentView.setText(getString(R.string.STR_COMMENT_NOT_READY));
        } else if (event == DataEvent.KOMENTARZ_LOADED) {
            commentLoaded = true;
            // The loaded data is placed between the title and the legal text, two line breaks on
            // each side, and the whole string is parsed as HTML.
            commentView.setText(Html.fromHtml(getString(R.string.STR_COMMENT_TITLE) + "<br/><br/>" +
                    data + "<br/><br/>" + getString(R.string.STR_COMMENT_LEGAL)));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_comment;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        commentView = (TextView) findView(R.id.textview_comment_content);
        // Registers the view so taps reach handleClick. The returned view is not needed because
        // commentView already holds it.
        findClickableView(R.id.textview_comment_content);
        startLoading();
    }

    private void startLoading() {
        // The placeholder is plain text: the title followed directly by the loading string, with
        // no separator.
        commentView.setText(getString(R.string.STR_COMMENT_TITLE) +
                getString(R.string.STR_COMMENT_LOADING));
        CommentLoader.getInstance(getActivity()).load();
    }

    @Override
    public void handleClick(View v, int id, Object extra) {
        switch (id) {
            case R.id.textview_comment_content:
                // Once a comment has loaded, taps are ignored, so loaded content is not fetched
                // again.
                if (!commentLoaded) {
                    startLoading();
                }
                break;
        }
    }
}
