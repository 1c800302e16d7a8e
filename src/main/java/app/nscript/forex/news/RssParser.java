/*
 * Makes one forward pass with an XmlPullParser. It first demands an rss root element. It then
 * collects the title, link, date and description of each item into local fields, which are reset
 * at each item's start tag and turned into an RssFeed.Item at its end tag. readText consumes an
 * element through its own end tag, so the main loop sees only the tags around it. The pass fails
 * unless the root closes and a channel element appeared.
 */
package app.nscript.forex.news;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;

/**
 * Reads the items of an RSS 2.0 document. The base URL given to the constructor resolves item
 * links that are relative; "" leaves links as they are.
 */
public class RssParser {

    String baseUrl;

    public RssParser(String baseUrl) {
        // A null base is treated like "", so links are kept as written.
        this.baseUrl = baseUrl == null ? "" : baseUrl;
    }

    /**
     * Returns the channel's items (title, link, pubDate, description) in document order.
     * Throws XmlPullParserException when the text is not an RSS document (no &lt;rss&gt; root
     * holding a &lt;channel&gt;) or not well-formed XML.
     */
    public ArrayList<RssFeed.Item> parse(String text) throws XmlPullParserException, IOException {
        // Blank text is rejected before parsing and throws the same exception type as any other
        // text that is not RSS.
        if (text == null || text.trim().isEmpty()) {
            throw new XmlPullParserException("Empty text is not an RSS document");
        }
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, a prefixed name such as dc:date arrives as that whole text, which
        // is how the date branch matches it.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // Trimming lets a document with leading whitespace parse, since an XML declaration must
        // come first.
        parser.setInput(new StringReader(text.trim()));

        int event = parser.next();
        // Skips the declaration, comments, doctype and whitespace until the root's start tag.
        while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
            event = parser.next();
        }
        if (event != XmlPullParser.START_TAG || !"rss".equalsIgnoreCase(parser.getName())) {
            throw new XmlPullParserException("Not an RSS document");
        }

        ArrayList<RssFeed.Item> items = new ArrayList<>();
        boolean channel = false;
        String title = null, link = null, date = null, description = null;
        boolean inItem = false;
        // The document must close <rss> itself: a cut-off text is not taken.
        boolean closed = false;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            // On an END_TAG, getDepth reports the depth of the element being closed, so depth 1
            // means the root's own end tag.
            if (event == XmlPullParser.END_TAG && parser.getDepth() == 1) {
                closed = true;
            }
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("channel".equalsIgnoreCase(name)) {
                    channel = true;
                } else if ("item".equalsIgnoreCase(name)) {
                    inItem = true;
                    // Clearing the fields per item gives "" for a missing child instead of the
                    // previous item's value.
                    title = link = date = description = null;
                } else if (inItem) {
                    // Names are matched at any depth inside an item, so a title nested in some
                    // other child element also overwrites the item's title.
                    if ("title".equalsIgnoreCase(name)) {
                        title = readText(parser);
                    } else if ("link".equalsIgnoreCase(name)) {
                        link = readText(parser);
                    } else if ("pubDate".equalsIgnoreCase(name) || ("dc:date".equalsIgnoreCase(name) && date == null)) {
                        date = readText(parser);
                    } else if ("description".equalsIgnoreCase(name)) {
                        description = readText(parser);
                    }
                }
            } else if (event == XmlPullParser.END_TAG && inItem && "item".equalsIgnoreCase(parser.getName())) {
                inItem = false;
                items.add(new RssFeed.Item(orEmpty(title), resolve(orEmpty(link)), orEmpty(date), orEmpty(description)));
            }
        }
        // A text that ends before the root's end tag is refused even if items were already
        // collected.
        if (!closed) {
            throw new XmlPullParserException("Unexpected end of RSS document");
        }
        if (!channel) {
            throw new XmlPullParserException("RSS document without a channel");
        }
        return items;
    }

    /**
     * The text of the current element, the parser left on its end tag. Nested markup is skipped.
     */
    private String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        // Starts at 1 for the element being read, and the loop ends on that element's own end tag.
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.TEXT && depth == 1) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document");
            }
        }
        return text.toString().trim();
    }

    private String resolve(String link) {
        if (link.isEmpty() || baseUrl.isEmpty()) {
            return link;
        }
        try {
            // Example: "item2" against a base ending in "/feed/rss" becomes ".../feed/item2", and
            // an absolute link stays as it is. If either string is not a valid URI, the call
            // throws and the link is returned unchanged.
            return URI.create(baseUrl).resolve(link).toString();
        } catch (Exception e) {
            return link;
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
