/*
 * Shows the stored values of seven numeric preferences held by ApplicationMeteo, each as a string
 * resource chosen by index from a matching label array, and lets the user change them through a
 * choices list dialog. A click on a setting row opens FragmentChoicesList with that setting's
 * labels, keeps the dialog in choiceFragment and records in pendingSettingIndex which setting it
 * belongs to. The pick comes back through onChoiceSelected, which uses pendingSettingIndex to pick
 * the setter, closes the dialog and redraws every label. Changing the widget refresh setting also
 * re-creates the widget refresh alarm when any widgets exist. Three buttons share the app, open a
 * mail chooser or hand off to ApplicationMeteo for rating.
 */
package eu.ol0.meteo.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import eu.ol0.framework.fragment.AFragment;
import eu.ol0.meteo.application.ApplicationMeteo;
import eu.ol0.meteo.fragments.ChoiceCallback;
import eu.ol0.meteo.fragments.FragmentChoicesList;
import eu.ol0.meteo.widget.MeteoWidgetProvider;
import eu.ol0.meteo.widget.WidgetStorage;

import pl.mp107.eu.ol0.meteo.R;

public class ActivitySettings extends ActivityBase implements View.OnClickListener, ChoiceCallback {

    /**
     * Each label array maps a stored setting number to its text by position, so refreshValues
     * shows entry N for stored value N. The same array is handed to the dialog, so reordering
     * entries changes what every stored number means.
     */
    private static final int[] orientationLabels = {
            R.string.STR_SETTINGS_VALUE_ORIENTATION_AUTO,
            R.string.STR_SETTINGS_VALUE_ORIENTATION_PORTRAIT,
            R.string.STR_SETTINGS_VALUE_ORIENTATION_LANDSCAPE
    };

    private static final int[] languageLabels = {
            R.string.STR_SETTINGS_VALUE_LANGUAGE_AUTO,
            R.string.STR_SETTINGS_VALUE_LANGUAGE_ENGLISH,
            R.string.STR_SETTINGS_VALUE_LANGUAGE_POLISH
    };

    private static final int[] zoomLabels = {
            R.string.STR_SETTINGS_VALUE_INITIAL_ZOOM_FIT_CENTER,
            R.string.STR_SETTINGS_VALUE_INITIAL_ZOOM_CENTER_CROP,
    };

    private static final int[] volumeLabels = {
            R.string.STR_SETTINGS_VALUE_VOLUME_BUTTONS_FAVORITES,
            R.string.STR_SETTINGS_VALUE_VOLUME_BUTTONS_VOLUME,
            R.string.STR_SETTINGS_VALUE_VOLUME_BUTTONS_MODEL,
    };

    private static final int[] localizeLabels = {
            R.string.STR_SETTINGS_VALUE_LOCALIZE_ME_ALWAYS,
            R.string.STR_SETTINGS_VALUE_LOCALIZE_ME_ONDEMAND,
    };

    /**
     * Unlike the other label arrays this one is public, so code outside this class can read it.
     */
    public static final int[] modelLabels = {
            R.string.STR_MODEL_UM,
            R.string.STR_MODEL_COAMPS,
    };

    /**
     * Position 0 is the 8 hour label and position 4 the 1 hour label, so a larger stored value
     * reads as a shorter interval.
     */
    private static final int[] widgetRefreshLabels = {
            R.string.STR_SETTINGS_VALUE_WIDGET_REFRESH_8H,
            R.string.STR_SETTINGS_VALUE_WIDGET_REFRESH_6H,
            R.string.STR_SETTINGS_VALUE_WIDGET_REFRESH_4H,
            R.string.STR_SETTINGS_VALUE_WIDGET_REFRESH_2H,
            R.string.STR_SETTINGS_VALUE_WIDGET_REFRESH_1H
    };

    /**
     * Value views looked up once in setupContent and rewritten by refreshValues after every
     * change.
     */
    private TextView orientationView, languageView, zoomView, volumeView, localizeView, modelView, widgetRefreshView;

    // Which setting the currently shown choices dialog belongs to
    private int pendingSettingIndex;
    /**
     * Dialog currently open, kept so onChoiceSelected can close it. It is null when no dialog is
     * held.
     */
    private AFragment choiceFragment;

    @Override
    public int getMenuId() {
        return -1;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.STR_MENU_SETTINGS);
    }

    @Override
    public String getSubtitleText() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void setupContent() {
        orientationView = (TextView)findViewById(R.id.textview_orientation_value);
        languageView = (TextView)findViewById(R.id.textview_language_value);
        zoomView = (TextView)findViewById(R.id.textview_zoom_value);
        volumeView = (TextView)findViewById(R.id.textview_volume_value);
        localizeView = (TextView)findViewById(R.id.textview_localize_value);
        modelView = (TextView)findViewById(R.id.textview_meteo_model_value);
        widgetRefreshView = (TextView)findViewById(R.id.textview_widget_refresh_value);
        
        findViewById(R.id.layout_setting_orientation).setOnClickListener(this);
        findViewById(R.id.layout_setting_language).setOnClickListener(this);
        findViewById(R.id.layout_setting_zoom).setOnClickListener(this);
        findViewById(R.id.layout_setting_volume_buttons).setOnClickListener(this);
        findViewById(R.id.layout_setting_localize_me).setOnClickListener(this);
        findViewById(R.id.layout_setting_meteo_model).setOnClickListener(this);
        findViewById(R.id.layout_setting_widget_refresh).setOnClickListener(this);
        findViewById(R.id.button_share_app).setOnClickListener(this);
        findViewById(R.id.button_mail_author).setOnClickListener(this);
        findViewById(R.id.button_rate).setOnClickListener(this);

        // Must come after the findViewById calls above, since refreshValues writes into those
        // fields.
        refreshValues();
    }

    @Override
    public Enum[] getEventTypes() {
        return null;
    }

    @Override
    public void onEvent(Object source, Enum event) {

    }
    
    /**
     * Reads each value again from ApplicationMeteo rather than caching it, so the screen matches
     * whatever was last stored.
     */
    private void refreshValues() {
        languageView.setText(getLabel(languageLabels, ApplicationMeteo.getLanguage()));
        orientationView.setText(getLabel(orientationLabels, ApplicationMeteo.getOrientation()));
        zoomView.setText(getLabel(zoomLabels, ApplicationMeteo.getZoom()));
        volumeView.setText(getLabel(volumeLabels, ApplicationMeteo.getVolumeButtons()));
        localizeView.setText(getLabel(localizeLabels, ApplicationMeteo.getLocalizeMe()));
        modelView.setText(getLabel(modelLabels, ApplicationMeteo.getMeteoModel()));
        widgetRefreshView.setText(getLabel(widgetRefreshLabels, ApplicationMeteo.getWidgetRefresh()));
    }
    
    private String getLabel(int[] labels, int value) {
        // Values outside the array fall back to the first label without changing the stored value.
        // For example, a stored zoom of 5 with two zoom labels shows the fit center text. Every
        // array here has at least two entries, so labels[0] exists.
        if (value >= labels.length || value < 0) {
            return getString(labels[0]);
        }   else {
            return getString(labels[value]);
        }
    }

    @Override
    public void onClick(View v) {
        // The pendingSettingIndex numbers 0 to 6 set in the cases below must match the cases in
        // onChoiceSelected. Renumbering one side without the other sends a choice to the wrong
        // setter.
        switch (v.getId()) {
            case R.id.layout_setting_orientation:
                logDialogShown("Orientation");
                choiceFragment = showFragment(FragmentChoicesList.class, getString(R.string.STR_SETTINGS_TITLE_ORIENTATION), orientationLabels, this);
                pendingSettingIndex = 0;
                break;

            case R.id.layout_setting_language:
                logDialogShown("Language");
                choiceFragment = showFragment(FragmentChoicesList.class, getString(R.string.STR_SETTINGS_TITLE_LANGUAGE), languageLabels, this);
                pendingSettingIndex = 1;
                break;

            case R.id.layout_setting_zoom:
                logDialogShown("Zoom");
                choiceFragment = showFragment(FragmentChoicesList.class, getString(R.string.STR_SETTINGS_TITLE_INITIAL_ZOOM), zoomLabels, this);
                pendingSettingIndex = 2;
                break;

            case R.id.layout_setting_volume_buttons:
                logDialogShown("Volume");
                choiceFragment = showFragment(FragmentChoicesList.class, getString(R.string.STR_SETTINGS_TITLE_VOLUME_BUTTONS), volumeLabels, this);
                pendingSettingIndex = 3;
                break;

            case R.id.layout_setting_localize_me:
                logDialogShown("Localize");
                choiceFragment = showFragment(FragmentChoicesList.class, getString(R.string.STR_SETTINGS_TITLE_LOCALIZE_ME), localizeLabels, this);
                pendingSettingIndex = 4;
                break;

            case R.id.layout_setting_meteo_model:
                logDialogShown("Model");
                choiceFragment = showFragment(FragmentChoicesList.class, getString(R.string.STR_SETTINGS_MODEL), modelLabels, this);
                pendingSettingIndex = 5;
                break;

            case R.id.layout_setting_widget_refresh:
                logDialogShown("WidgetRefresh");
                choiceFragment = showFragment(FragmentChoicesList.class, getString(R.string.STR_SETTINGS_TITLE_WIDGET_REFRESH), widgetRefreshLabels, this);
                pendingSettingIndex = 6;
                break;

            // The three button cases leave pendingSettingIndex and choiceFragment unchanged.
            case R.id.button_share_app:
                logButtonClick("ShareApp");
                shareApp();
                break;

            case R.id.button_mail_author:
                logButtonClick("MailTo");
                mailAuthor();
                break;

            case R.id.button_rate:
                logButtonClick("Rate");
                ApplicationMeteo.rateApp(this);
                break;
        }
    }

    private void shareApp() {
        // Any exception, including a missing share target, is caught and dropped, so a failed
        // share shows nothing to the user.
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.STR_APP_NAME_ON_PLAY));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.STR_SHARE_TEXT));
            startActivity(Intent.createChooser(shareIntent, getString(R.string.STR_SHARE_CHOOSE)));
        }   catch (final Exception e) {
        }
    }

    /**
     * Only ActivityNotFoundException is handled here, with a toast. Other exceptions from
     * startActivity are not caught.
     */
    private void mailAuthor() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("message/rfc822");
        shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
        try {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.STR_SETTINGS_SEND_MAIL)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.STR_SETTINGS_NO_MAIL_CLIENT), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onChoiceSelected(int choice) {
        // The choice index goes to the setter unchanged. An unknown pendingSettingIndex stores
        // nothing, but the dialog is still closed and the labels redrawn below.
        switch (pendingSettingIndex) {
            case 0:
                logChoice("Orientation:" + choice);
                ApplicationMeteo.setOrientation(choice);
                break;

            case 1:
                logChoice("Language:" + choice);
                ApplicationMeteo.setLanguage(choice);
                break;

            case 2:
                logChoice("Zoom:" + choice);
                ApplicationMeteo.setZoom(choice);
                break;

            case 3:
                logChoice("Volume:" + choice);
                ApplicationMeteo.setVolumeButtons(choice);
                break;

            case 4:
                logChoice("Localize:" + choice);
                ApplicationMeteo.setLocalizeMe(choice);
                break;

            case 5:
                logChoice("Model:" + choice);
                ApplicationMeteo.setMeteoModel(choice);
                break;

            case 6:
                logChoice("WidgetRefresh:" + choice);
                ApplicationMeteo.setWidgetRefresh(choice);
                // The alarm is rebuilt only when widgets are stored. It is cancelled first so the
                // alarm for the old interval does not keep running beside the new one. For
                // example, picking 4 stores the 1 hour value and reschedules the alarm, which
                // presumably reads the new interval back from ApplicationMeteo.
                if (WidgetStorage.getInstance(this).hasWidgets()) {
                    MeteoWidgetProvider.cancelRefreshAlarm(this);
                    MeteoWidgetProvider.scheduleRefreshAlarm(this);
                }
                break;
        }

        // Clearing the field after dismissing means a repeated callback does not try to close the
        // same dialog twice.
        if (choiceFragment != null) {
            choiceFragment.dismissAllowingStateLoss();
            choiceFragment = null;
        }
        // Runs after the setter, so the row shows the label of the value just stored.
        refreshValues();
    }
}
