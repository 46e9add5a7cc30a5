/*
 * Rating prompt with three buttons. It forwards the user's choice (yes, no or later) to the
 * RateDialogListener held in extra and then closes itself. It subscribes to no events.
 */
package eu.ol0.meteo.fragments;

import android.os.Bundle;
import android.view.View;

import pl.mp107.eu.ol0.meteo.R;

public class FragmentRateDialog extends FragmentBase {

    @Override
    public Enum[] getEventTypes() {
        return null;
    }

    @Override
    public void onEvent(Object data, Enum event) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_rate;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        findClickableView(R.id.button_rate_yes);
        findClickableView(R.id.button_rate_no);
        findClickableView(R.id.button_rate_later);
    }

    @Override
    public void handleClick(View v, int id, Object tag) {
        // Each button calls its own listener method. The dismiss after the switch runs for any id,
        // including one no case matches.
        switch (id) {
            case R.id.button_rate_yes: ((RateDialogListener) extra).onRateYes(); break;
            case R.id.button_rate_no: ((RateDialogListener) extra).onRateNo(); break;
            case R.id.button_rate_later: ((RateDialogListener) extra).onRateLater(); break;
        }
        dismissAllowingStateLoss();
    }

}
