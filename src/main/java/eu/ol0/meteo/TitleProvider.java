package eu.ol0.meteo;

/**
 * Definiuje metodę dzięki której można pobrać tytuł.
 */
public interface TitleProvider {
	/**
	 * Metoda pobiera tytuł.
	 * 
	 * @return tytuł.
	 */
	public String getTitleText();
}
