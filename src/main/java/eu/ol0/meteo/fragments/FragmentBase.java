/*
 * Shared abstract parent of the app's fragments; it adds nothing to AFragment.
 */
package eu.ol0.meteo.fragments;

import eu.ol0.framework.fragment.AFragment;

public abstract class FragmentBase extends AFragment {

}
