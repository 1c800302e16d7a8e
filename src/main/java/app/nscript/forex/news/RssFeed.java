package app.nscript.forex.news;

import java.util.ArrayList;

/**
 * A saved news feed: the colour its items are marked with, its title, its URL and the items of
 * its latest RSS text.
 */
public class RssFeed {

    /**
     * One item of a feed. Absent values are "".
     */
    public static class Item {
        String title;
        String link;
        String date;
        String description;

        public Item(String title, String link, String date, String description) {
            this.title = title;
            this.link = link;
            this.date = date;
            this.description = description;
        }

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }

        public String getDate() {
            return date;
        }

        public String getDescription() {
            return description;
        }
    }

    int color;
    String title;
    String url;
    ArrayList<Item> items;

    public RssFeed(int color, String title, String url, ArrayList<Item> items) {
        this.color = color;
        this.title = title;
        this.url = url;
        this.items = items;
    }

    public int getColor() {
        return color;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<Item> getItems() {
        return items;
    }
}
