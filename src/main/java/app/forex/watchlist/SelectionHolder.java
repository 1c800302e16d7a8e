/*
 * Holds one public static SelectionHolder reference named instance.
 */
package app.forex.watchlist;

public class SelectionHolder {
	
	public static SelectionHolder instance;
	

}
