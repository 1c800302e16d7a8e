package app.nscript.operation;

import android.content.Context;

/**
 * Holds the context it is made with. SignupFragment makes one while it builds the signup
 * request; nothing else is asked of it.
 */
public class ContextHelper {

    Context context;

    public ContextHelper(Context context) {
        this.context = context;
    }
}
