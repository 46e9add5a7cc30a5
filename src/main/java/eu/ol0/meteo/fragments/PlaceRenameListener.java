package eu.ol0.meteo.fragments;

import eu.ol0.meteo.cells.CellPlace;

public interface PlaceRenameListener {

    void renamePlace(CellPlace place, String newName);
}
