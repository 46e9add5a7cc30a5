package eu.ol0.framework.views.smartview;

/**
 * 
 * Container types for the supported smart views.
 * 
 *
 */
public enum ContainerType {

	LISTVIEW, GRIDVIEW

}
