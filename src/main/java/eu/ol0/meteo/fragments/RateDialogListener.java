package eu.ol0.meteo.fragments;

public interface RateDialogListener {

    void onRateYes();

    void onRateNo();

    void onRateLater();
}
