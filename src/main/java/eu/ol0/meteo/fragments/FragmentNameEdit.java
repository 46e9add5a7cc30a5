/*
 * Dialog for renaming a place. The edit field starts with the place's current name. Confirming
 * passes the place and the typed text to the PlaceRenameListener held in extra, then closes the
 * dialog.
 */
package eu.ol0.meteo.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import eu.ol0.meteo.cells.CellPlace;

import pl.mp107.eu.ol0.meteo.R;

public class FragmentNameEdit extends FragmentBase {

    private EditText nameEdit;

    @Override
    public Enum[] getEventTypes() {
        return null;
    }

    @Override
    public void onEvent(Object data, Enum event) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_name_edit;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        nameEdit = (EditText) findView(R.id.edittext_name);
        nameEdit.setText(((CellPlace) model).mName);
        findClickableView(R.id.button_ok);
    }

    /**
     * The id is not checked, so every click delivered here confirms the rename. extra must be a
     * PlaceRenameListener or the cast fails.
     */
    @Override
    public void handleClick(View v, int id, Object tag) {
        ((PlaceRenameListener) extra).renamePlace((CellPlace) model, nameEdit.getEditableText().toString());
        dismissAllowingStateLoss();
    }
}
