package eu.ol0.meteo.dialogs;

import eu.ol0.framework.activity.AActivity;
import eu.ol0.meteo.application.ApplicationMeteo;
import eu.ol0.meteo.fragments.FragmentError;

public class ErrorHelper
{
    public static void showErrorOnce(final AActivity activity, final int messageId, final int titleId)
    {
        if(ApplicationMeteo.getIntSetting(String.valueOf(messageId), 0) == 0)
        {
            activity.showFragment(FragmentError.class, activity.getResources().getString(messageId), activity
                    .getResources().getString(titleId), null);
            ApplicationMeteo.putIntSetting(String.valueOf(messageId), 1);
        }
    }
}
