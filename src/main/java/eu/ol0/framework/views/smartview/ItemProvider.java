package eu.ol0.framework.views.smartview;

import java.util.List;

/**
 *
 * Items provider for smart view objects.
 *
 */
public interface ItemProvider {

	public List getItems(int container);

}
