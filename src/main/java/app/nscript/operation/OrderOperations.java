package app.nscript.operation;

import android.app.Activity;

/**
 * Holds the activity of the tablet panels (PanController keeps one); nothing else is asked of
 * it.
 */
public class OrderOperations {

    Activity activity;

    public OrderOperations(Activity activity) {
        this.activity = activity;
    }
}
