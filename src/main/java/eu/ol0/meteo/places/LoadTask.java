/*
 * Runnable that loads the place database through PlaceIndex's static loadDatabase when run.
 */
package eu.ol0.meteo.places;

class LoadTask implements Runnable {
	final PlaceIndex owner;
	
	LoadTask(PlaceIndex owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		PlaceIndex.loadDatabase();
	}
}
