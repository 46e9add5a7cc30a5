package eu.ol0.meteo.fragments;

public interface ChoiceCallback {

    void onChoiceSelected(int choice);
}
