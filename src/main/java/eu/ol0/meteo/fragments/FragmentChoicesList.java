/*
 * Builds a plain list of choices whose labels come from string resource ids held in the base
 * class's model field, and reports the tapped row to a ChoiceCallback held in extra. loadItems
 * adds one CellSingleChoice per id, in array order and with no header rows, so the position handed
 * to onChoiceSelected is the index into that id array. The remaining click, event and layout hooks
 * either do nothing or return fixed values.
 */
package eu.ol0.meteo.fragments;

import android.view.View;

import eu.ol0.framework.fragment.FragmentSmartViewBase;
import eu.ol0.framework.views.smartview.ContainerType;
import eu.ol0.framework.views.smartview.ListItem;
import eu.ol0.meteo.cells.CellSingleChoice;

import java.util.ArrayList;
import java.util.List;

import pl.mp107.eu.ol0.meteo.R;

public class FragmentChoicesList extends FragmentSmartViewBase {

    private int[] getChoiceIds() {
        // model must hold an int[]; any other non-null type throws ClassCastException here.
        return (int[]) model;
    }

    private ChoiceCallback getChoiceListener() {
        return (ChoiceCallback) extra;
    }

    @Override
    public void onItemClick(int group, int position, ListItem item) {
        // Because loadItems adds no title rows, position 0 is the first id, position 1 the second,
        // and so on. extra must be a ChoiceCallback, or the cast throws.
        getChoiceListener().onChoiceSelected(position);
    }

    @Override
    public void onChildClick(int group, int position, ListItem item, int childId) {
    }

    @Override
    public boolean onItemLongClick(int group, int position, ListItem item) {
        return false;
    }

    @Override
    public void onChildViewClick(int group, int position, ListItem item, View v) {
    }

    @Override
    public Enum[] getEventTypes() {
        return null;
    }

    @Override
    public void onEvent(Object data, Enum event) {

    }

    @Override
    protected List loadItems(int group) {
        List<CellSingleChoice> result = new ArrayList<CellSingleChoice>();
        int[] choiceIds = getChoiceIds();
        // A null id array gives an empty list instead of a failure.
        if (choiceIds != null) {
            for (int i = 0; i < choiceIds.length; ++i) {
                // Each id is resolved through getString, so every entry must be a valid string
                // resource id.
                result.add(new CellSingleChoice(getString(choiceIds[i])));
            }
        }
        return result;
    }

    @Override
    protected ContainerType getAdapter() {
        return ContainerType.LISTVIEW;
    }

    @Override
    protected int getLayoutResId() {
        return R.id.layout_list_container;
    }

    @Override
    protected boolean isFastScrollEnabled() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_single_choice;
    }

    @Override
    public void handleClick(View view, int clickedId, Object tag) {

    }
}
