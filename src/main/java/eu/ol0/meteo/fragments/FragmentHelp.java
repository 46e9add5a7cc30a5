/*
 * Dialog that renders its model, an HTML string, into the help text view. It subscribes to no
 * events and ignores clicks.
 */
package eu.ol0.meteo.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import pl.mp107.eu.ol0.meteo.R;

public class FragmentHelp extends FragmentBase {

    private TextView helpView;

    @Override
    public Enum[] getEventTypes() {
        return null;
    }

    @Override
    public void onEvent(Object data, Enum event) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_help;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        helpView = (TextView) findView(R.id.textview_help_content);
        // Any exception while showing the model, such as one that is not a String, dismisses the
        // dialog instead of leaving it half shown.
        try {
            helpView.setText(Html.fromHtml((String) model));
        } catch (Exception e) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void handleClick(View v, int id, Object tag) {
    }

}
