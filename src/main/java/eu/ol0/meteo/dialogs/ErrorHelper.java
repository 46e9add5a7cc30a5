/*
 * Shows an error fragment the first time a given title is used and then stores a flag under that
 * title's resource id, so any later call with the same title id is skipped, even with a different
 * message.
 */
package eu.ol0.meteo.dialogs;

import eu.ol0.framework.activity.AActivity;
import eu.ol0.meteo.application.ApplicationMeteo;
import eu.ol0.meteo.fragments.FragmentError;

public class ErrorHelper
{
    public static void showErrorOnce(final AActivity activity, final int titleId, final int messageId)
    {
        if(ApplicationMeteo.getIntSetting(String.valueOf(titleId), 0) == 0)
        {
            activity.showFragment(FragmentError.class, activity.getResources().getString(titleId), activity
                    .getResources().getString(messageId), null);
            ApplicationMeteo.putIntSetting(String.valueOf(titleId), 1);
        }
    }
}
