/*
 * Callback that PanController invokes once its first layout pass sizes the panels.
 */
package app.nscript.forex;

public interface LayoutCallback {
	public void onLayoutReady();
}
