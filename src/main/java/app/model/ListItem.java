/*
 * Holds a named entry with an enabled flag and an index; only the flag can change after
 * construction, through setEnabled.
 */
package app.model;

public class ListItem {
    String name;
    boolean enabled;
    Integer index;
    
    public ListItem(String _name, boolean _enabled, Integer _index) {
        name=_name;
        enabled=_enabled;
        index=_index;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Integer getIndex() {
        return index;
    }
    
    public void setEnabled(boolean value){
        enabled=value;
    }
}
