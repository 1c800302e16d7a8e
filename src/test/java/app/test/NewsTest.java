/*
 * Checks the news tab end to end: after login it opens the tab, adds feeds through the menu's
 * dialog, and reads both the screen text and the feeds saved by RssFeedDatabase. Expected item
 * titles come from fetching the stub server's feed directly and taking its first item title, so
 * the tests do not depend on the feed's content. Bad input, an unreachable host and a page that is
 * not RSS are each checked for their message and for what stays saved. A last test runs RssParser
 * on its own.
 */
package app.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.database.RssFeedDatabase;
import app.nscript.forex.news.RssFeed;
import app.nscript.forex.news.RssParser;

/** The news tab: feeds added from its menu, their items, and the messages for feeds that fail. */
public class NewsTest extends AppTestBase {

    /** Logs in as 1001 and opens the news tab by its bottom tab. */
    Main2Activity openNews() {
        // Waits up to 20 s for the EURUSD quote before switching tabs, then for the empty-list
        // hint, which also shows that no feed is saved yet.
        saveLogin(1001, "demo123", false);
        Main2Activity main = startApp();
        assertTrue(waitFor(() -> screen(main).contains("EURUSD"), 20000));
        main.findViewById(R.id.tb_news).performClick();
        assertTrue(waitFor(() -> screen(main).contains("Add a feed from the menu"), 5000));
        return main;
    }

    /** Menu → add feed; fills the dialog's title and URL and presses Add. Returns the dialog. */
    static AlertDialog addFeed(Main2Activity main, String title, String url) {
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_add_feed));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Idling the main looper lets the dialog finish showing, so its fields and buttons exist
        // before they are filled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        field(dialog.getWindow().getDecorView(), "Title").setText(title);
        field(dialog.getWindow().getDecorView(), "URL").setText(url);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling again runs the Add handler and its checks before returning; callers use the
        // returned dialog to see whether it stayed open.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    static EditText field(View v, String hint) {
        // Searches depth-first and returns the first match in child order, or null when nothing
        // matches. String.valueOf turns a null hint into "null", so fields without a hint never
        // match these prefixes.
        if (v instanceof EditText && String.valueOf(((EditText) v).getHint()).startsWith(hint)) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = field(((ViewGroup) v).getChildAt(i), hint);
                if (e != null) return e;
            }
        }
        return null;
    }

    static String firstItemTitle(String rss) {
        // The two tags must be adjacent with no whitespace between them, and the group stops at
        // the first '<'; the assertion fails when the feed has no such item.
        Matcher m = Pattern.compile("<item><title>([^<]*)</title>").matcher(rss);
        assertTrue(m.find());
        return m.group(1);
    }

    static String fetch(String url) throws Exception {
        // Reads the whole body as UTF-8; try-with-resources closes the stream even when reading
        // fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void feedAddedFromMenuShowsItsItemsAndIsSaved() throws Exception {
        Main2Activity main = openNews();
        // The expected title is read before the feed is added, straight from the same URL the app
        // will load.
        String title = firstItemTitle(fetch(server.newsUrl()));
        addFeed(main, "Stub news", server.newsUrl());

        assertTrue(screen(main), waitFor(() -> screen(main).contains(title), 10000));
        assertTrue(screen(main).contains("Stub news"));
        assertFalse(screen(main).contains("Add a feed from the menu"));
        // Exactly one saved feed, holding the added URL and its items, shows that both the feed
        // and its items are persisted, not only displayed.
        List<RssFeed> saved = new RssFeedDatabase(main).getAllFeeds();
        assertEquals(1, saved.size());
        assertEquals(server.newsUrl(), saved.get(0).getUrl());
        assertFalse(saved.get(0).getItems().isEmpty());
    }

    @Test
    public void unreachableOrNonRssFeedShowsMessageAndKeepsItems() throws Exception {
        Main2Activity main = openNews();
        // the dialog keeps asking while the title is empty or the URL is no web address
        AlertDialog dialog = addFeed(main, "", server.newsUrl());
        // An empty title keeps the dialog open and saves nothing; the same holds for a URL that is
        // not a web address.
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        dialog = addFeed(main, "Nowhere", "not a url");
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertTrue(new RssFeedDatabase(main).getAllFeeds().isEmpty());

        addFeed(main, "Nowhere", "http://127.0.0.1:1/news.xml");
        // A feed that cannot be reached shows "<title>: could not load <url>" and is not saved.
        assertTrue(screen(main), waitFor(() -> screen(main).contains("Nowhere: could not load http://127.0.0.1:1/news.xml"), 10000));
        assertTrue(new RssFeedDatabase(main).getAllFeeds().isEmpty());

        // a saved feed whose URL now answers with text that is not RSS keeps its items
        addFeed(main, "Stub news", server.newsUrl());
        String title = firstItemTitle(fetch(server.newsUrl()));
        assertTrue(waitFor(() -> screen(main).contains(title), 10000));
        // Adding under the same title with the server's base URL, which does not answer with RSS,
        // shows the refusal. The earlier items stay on screen, and the saved URL is still the news
        // URL.
        addFeed(main, "Stub news", server.baseUrl() + "/");
        assertTrue(screen(main), waitFor(() -> screen(main).contains("is not an RSS feed"), 10000));
        assertTrue(screen(main).contains(title));
        assertEquals(server.newsUrl(), new RssFeedDatabase(main).getAllFeeds().get(0).getUrl());
    }

    @Test
    public void parserRefusesTextThatIsNotRss() throws Exception {
        RssParser parser = new RssParser("http://example.test/feed");
        // Each of the five texts must throw XmlPullParserException: empty, plain text, HTML, an
        // rss element without a channel, and a cut-off item.
        for (String text : new String[]{"", "plain text", "<html><body>page</body></html>",
                "<rss version=\"2.0\"></rss>", "<rss version=\"2.0\"><channel><item><title>cut"}) {
            try {
                parser.parse(text);
                fail("took: " + text);
            } catch (org.xmlpull.v1.XmlPullParserException expected) {
            }
        }
        List<RssFeed.Item> items = parser.parse("<rss version=\"2.0\"><channel><item><title>A</title>"
                + "<link>/a</link><pubDate>Mon, 01 Jan 2024 00:00:00 +0000</pubDate><description>d</description></item></channel></rss>");
        assertEquals(1, items.size());
        assertEquals("A", items.get(0).getTitle());
        // The relative link "/a" is resolved against the URL given to the parser's constructor.
        assertEquals("http://example.test/a", items.get(0).getLink());
    }
}
