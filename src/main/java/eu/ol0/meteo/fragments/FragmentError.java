/*
 * Behaves exactly like the help dialog, rendering its HTML model, but inflates the error layout
 * instead.
 */
package eu.ol0.meteo.fragments;

import pl.mp107.eu.ol0.meteo.R;

public class FragmentError extends FragmentHelp {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_error;
    }

}
