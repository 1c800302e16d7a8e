/*
 * Pairs a title with a list of ListItem entries; the given list is stored and returned itself, not
 * copied.
 */
package app.model;

import java.util.ArrayList;

public class ItemGroup {

    String title;
    ArrayList<ListItem> items;

    public ItemGroup(String _title, ArrayList<ListItem> _items) {
        title = _title;
        items = _items;
    }

    public ArrayList<ListItem> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }
}
