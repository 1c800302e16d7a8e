/*
 * Keeps an in-memory list of feeds and a map of per-URL error messages, and every change to either
 * goes through showFeeds, which redraws the message bar, the item list and the empty text
 * together. onStart loads the feeds from RssFeedDatabase and calls fetchFeed for each one. The add
 * dialog also ends in fetchFeed, so a feed is saved and shown only inside the Volley response
 * handler. Requests carry the fragment as their tag so that onStop can cancel them. onDestroyView
 * nulls messageView, which stops late callbacks from touching views that are gone. NewsAdapter
 * flattens the feeds into dated entries and builds its rows in code.
 */
package app.nscript.forex.news;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.database.RssFeedDatabase;

/**
 * The news tab. Shows the items of every saved feed, newest first, each marked with its feed's
 * colour, and refreshes each feed from its URL when the tab starts: a feed that answers with RSS
 * is saved (RssFeedDatabase.saveFeed) and shown anew; an unreachable URL or a text that is not
 * RSS shows a message and the feed keeps its last items. The menu's add item
 * (R.id.action_add_feed in R.menu.news and news_crypto) asks for a title, a URL and a colour; the
 * feed is saved once its URL answers with RSS. The views are built in code.
 */
public class NewsFragment extends Fragment {

    /**
     * Bundle key for the tab number that newInstance stores and onAttach passes to setTitleForTab.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Set from getActivity in onCreateView; dp, the adapter rows and the dialog all use it, so
     * none of them works before onCreateView has run.
     */
    Context context;
    /**
     * A new queue is created in each onCreateView and stopped in onDestroyView.
     */
    RequestQueue requestQueue;
    RssFeedDatabase database;
    // Feeds in their saved order; an entry is replaced when its feed is refreshed.
    final ArrayList<RssFeed> feeds = new ArrayList<>();
    // The current problem of each feed, by URL, shown above the list.
    final LinkedHashMap<String, String> messages = new LinkedHashMap<>();
    /**
     * Null before onCreateView and after onDestroyView; showFeeds uses it to tell whether the
     * views exist.
     */
    TextView messageView;
    TextView emptyView;
    ListView listView;
    NewsAdapter adapter;

    public static NewsFragment newInstance(int sectionNumber) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The title is set only when the host is Main2Activity and arguments are present; a
        // fragment made by newInstance always has arguments.
        if (context instanceof Main2Activity && getArguments() != null) {
            ((Main2Activity) context).setTitleForTab(getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, menu selections never reach onOptionsItemSelected here, and the
        // add-feed item would do nothing.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        database = new RssFeedDatabase(context);
        requestQueue = Volley.newRequestQueue(context);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(8);

        messageView = new TextView(context);
        messageView.setPadding(pad, pad, pad, pad);
        messageView.setTextColor(0xFFD32F2F);
        messageView.setVisibility(View.GONE);
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        emptyView = new TextView(context);
        emptyView.setPadding(pad, pad, pad, pad);
        emptyView.setText("No news yet. Add a feed from the menu.");
        root.addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(context);
        adapter = new NewsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index straight into the adapter's sorted entries, so the link opened
                // is the clicked row's item.
                openLink(adapter.getItem(position).item.getLink());
            }
        });
        // Zero height with weight 1 lets the list take all the space left under the message and
        // empty texts.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof Main2Activity) {
            Main2Activity activity = (Main2Activity) getActivity();
            activity.updateDrawerLock();
            activity.selectTabByIndex(4);
            if (Main2Activity.isTablet) {
                activity.callTobitmapSetter(activity.findViewById(R.id.tb_news));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing first drops entries left from an earlier start, so the list shows exactly what
        // the database holds before any refresh answers.
        feeds.clear();
        feeds.addAll(database.getAllFeeds());
        // Saved items appear at once; the requests below replace them only as answers arrive.
        showFeeds();
        // Loops over a copy, so the list being walked is kept apart from feeds, which putFeed
        // replaces entries in or appends to.
        for (RssFeed feed : new ArrayList<>(feeds)) {
            // Passing the saved title and colour means a successful refresh saves the feed under
            // the same title, colour and URL, with only the text renewed.
            fetchFeed(feed.getTitle(), feed.getColor(), feed.getUrl());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every request that fetchFeed tagged with this fragment; Volley does not deliver
        // answers to cancelled requests, so nothing arrives while the fragment is stopped.
        requestQueue.cancelAll(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The queue's worker threads end with the view; the next onCreateView builds a fresh
        // queue.
        requestQueue.stop();
        // Makes showFeeds a no-op until onCreateView builds the views again; feeds and messages
        // keep changing in the meantime and are shown on the next showFeeds.
        messageView = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_feed) {
            showAddFeedDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for a title, a URL and a colour. The dialog stays open until both texts are given.
     */
    void showAddFeedDialog() {
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(16);
        form.setPadding(pad, pad / 2, pad, 0);

        final EditText titleInput = new EditText(context);
        titleInput.setHint("Title");
        titleInput.setSingleLine(true);
        form.addView(titleInput);

        final EditText urlInput = new EditText(context);
        urlInput.setHint("URL (http://...)");
        urlInput.setSingleLine(true);
        urlInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        form.addView(urlInput);

        final View preview = new View(context);
        GradientView hue = new GradientView(context);
        final GradientView brightness = new GradientView(context);
        LinearLayout.LayoutParams hueParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(120));
        hueParams.topMargin = dp(8);
        form.addView(hue, hueParams);
        LinearLayout.LayoutParams brightnessParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(32));
        brightnessParams.topMargin = dp(8);
        form.addView(brightness, brightnessParams);
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(24));
        previewParams.topMargin = dp(8);
        form.addView(preview, previewParams);

        // Must come before setColor, because setColor hands the brightness to the linked bar only
        // once the link exists.
        hue.setBrightnessGradientView(brightness);
        // Only the bar's colour matters, since it combines hue, saturation and brightness; the hue
        // view's own colour always has brightness 1.
        brightness.setOnColorChangedListener(new GradientView.OnColorChangedListener() {
            @Override
            public void onColorChanged(GradientView view, int color) {
                preview.setBackgroundColor(color);
            }
        });
        // Runs after the link and the listener are in place. hue keeps brightness 1, and the bar
        // receives the colour's own brightness through setBrightness, which notifies the listener.
        // The preview therefore shows the starting colour before any touch.
        hue.setColor(0xFF1E88E5);

        // The Add button gets a null listener here and its real one in onShow; a listener given to
        // the builder would close the dialog on every click, while this one closes it only by
        // calling dismiss.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Add news feed")
                .setView(form)
                .setPositiveButton("Add", null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton returns the button only once the dialog is shown, which is why the
                // listener is attached inside onShow.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = titleInput.getText().toString().trim();
                        String url = urlInput.getText().toString().trim();
                        // Each failed check puts an error on its own field and returns, so the
                        // dialog stays open with the input kept.
                        if (title.isEmpty()) {
                            titleInput.setError("Enter a title");
                            return;
                        }
                        // Only the scheme prefix is checked; a host that does not answer is
                        // reported afterwards by fetchFeed's error message.
                        if (!URLUtil.isNetworkUrl(url)) {
                            urlInput.setError("Enter an http:// or https:// address");
                            return;
                        }
                        dialog.dismiss();
                        // Nothing is stored yet: the feed is saved only if this URL answers with
                        // RSS, and otherwise only a message appears.
                        fetchFeed(title, brightness.getColor(), url);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Loads url; RSS text is saved under title and colour and replaces the feed's items, anything
     * else leaves them and shows a message.
     */
    void fetchFeed(final String title, final int color, final String url) {
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An answer can arrive after the fragment is detached; returning here
                        // keeps it away from the database and the views.
                        if (!isAdded()) {
                            return;
                        }
                        ArrayList<RssFeed.Item> items;
                        try {
                            // The feed URL serves as the base for relative item links. Any
                            // exception, whether from text that is not RSS or from XML that is not
                            // well formed, leaves feeds untouched and only records a message.
                            items = new RssParser(url).parse(response);
                        } catch (Exception e) {
                            showMessage(url, title + ": " + url + " is not an RSS feed.");
                            return;
                        }
                        // Stores the raw response text, not the parsed items, under the title,
                        // colour and URL.
                        database.saveFeed(title, color, url, response);
                        // putFeed replaces the entry that matches by title or URL, so a refreshed
                        // or re-added feed does not appear twice.
                        putFeed(new RssFeed(color, title, url, items));
                        // A successful load clears any earlier problem recorded for this URL.
                        messages.remove(url);
                        showFeeds();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers network failures, timeouts and HTTP error statuses; the feed keeps its
                // items and only the message changes.
                if (isAdded()) {
                    showMessage(url, title + ": could not load " + url + ".");
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Feeds are mostly UTF-8 and often served without a charset.
                try {
                    // parseCharset falls back to UTF-8 only when Content-Type names no charset.
                    // For example, "text/xml" decodes as UTF-8, while "text/xml;
                    // charset=ISO-8859-1" uses ISO-8859-1.
                    return Response.success(new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "UTF-8")),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    // A charset name that Java does not know makes new String throw, and decoding
                    // then falls back to StringRequest's own handling.
                    return super.parseNetworkResponse(response);
                }
            }
        };
        // Turns off Volley's response cache, so each fetch goes to the network instead of reusing
        // an earlier answer.
        request.setShouldCache(false);
        // The tag is what lets onStop cancel exactly this fragment's requests.
        request.setTag(this);
        requestQueue.add(request);
    }

    /**
     * Replaces the feed with the same title or URL (the rule saveFeed follows), or adds it.
     */
    void putFeed(RssFeed feed) {
        // Replaces only the first entry that matches by title or URL. Example: with feeds [A at
        // u1, B at u2], a new feed titled B at u1 replaces A, which is the first match, and the
        // old B stays as well.
        for (int i = 0; i < feeds.size(); i++) {
            RssFeed old = feeds.get(i);
            if (old.getTitle().equals(feed.getTitle()) || old.getUrl().equals(feed.getUrl())) {
                feeds.set(i, feed);
                return;
            }
        }
        // The position in feeds matters only for ties, because entries with equal times keep feed
        // order after sorting.
        feeds.add(feed);
    }

    void showMessage(String url, String message) {
        // Keyed by URL, so a feed that fails again replaces its line instead of adding one;
        // LinkedHashMap keeps the position of the URL's first failure.
        messages.put(url, message);
        showFeeds();
    }

    void showFeeds() {
        if (messageView == null) {
            return;
        }
        // One line for each failing URL, in the order in which they first failed.
        messageView.setText(TextUtils.join("\n", messages.values()));
        messageView.setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
        adapter.setFeeds(feeds);
        // Counts items, not feeds: if every saved feed has no items, the empty text is still
        // shown.
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    void openLink(String link) {
        // Items without a link do nothing when clicked.
        if (link == null || link.isEmpty()) {
            return;
        }
        try {
            // If no app can handle ACTION_VIEW for the link, the ActivityNotFoundException is
            // caught and logged instead of ending the activity.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    int dp(int value) {
        // Converts dp to pixels and truncates the result. Example: dp(6) at density 1.5 is 9.0,
        // which gives 9; at density 1.33 it is 7.98, which gives 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * An RFC 822 date (RSS pubDate) in milliseconds, or 0 when it cannot be read.
     */
    static long parseDate(String date) {
        // Tried in order: an RSS pubDate with a weekday, the same without a weekday, then ISO 8601
        // with an offset such as +02:00 or Z, as dc:date uses. Locale.US makes English day and
        // month names parse whatever the device language.
        String[] patterns = {"EEE, dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss Z", "yyyy-MM-dd'T'HH:mm:ssXXX"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(date.trim()).getTime();
            } catch (ParseException | RuntimeException e) {
                // try the next pattern
            }
        }
        // With 0, items whose date cannot be read sort to the end of the newest-first list.
        return 0;
    }

    /**
     * Pairs an item with its feed so that a row can show the feed's colour and title.
     */
    static class Entry {
        RssFeed feed;
        RssFeed.Item item;
        long time;

        Entry(RssFeed feed, RssFeed.Item item) {
            this.feed = feed;
            this.item = item;
            // Parsed once here, so sorting compares stored numbers and does not parse the dates
            // again.
            this.time = parseDate(item.getDate());
        }
    }

    class NewsAdapter extends BaseAdapter {
        /**
         * Rebuilt entirely by setFeeds; list positions index into it.
         */
        final ArrayList<Entry> entries = new ArrayList<>();

        /**
         * Flattens feeds in list order, and each feed's items in document order. Collections.sort
         * is stable, so entries with equal times keep this order.
         */
        void setFeeds(ArrayList<RssFeed> feeds) {
            entries.clear();
            for (RssFeed feed : feeds) {
                for (RssFeed.Item item : feed.getItems()) {
                    entries.add(new Entry(feed, item));
                }
            }
            // Newest first; items without a readable date keep their order after the dated ones.
            Collections.sort(entries, new Comparator<Entry>() {
                @Override
                public int compare(Entry a, Entry b) {
                    // The swapped arguments give descending order, newest first; Long.compare
                    // avoids the overflow that subtracting two long values could cause.
                    return Long.compare(b.time, a.time);
                }
            });
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Entry getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever setFeeds sorts again.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            // A row is built only when there is no recycled view; the holder stored in the tag
            // lets recycled rows skip the build.
            if (convertView == null) {
                holder = new RowHolder();
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                holder.colorBar = new View(context);
                row.addView(holder.colorBar, new LinearLayout.LayoutParams(dp(6), ViewGroup.LayoutParams.MATCH_PARENT));
                LinearLayout texts = new LinearLayout(context);
                texts.setOrientation(LinearLayout.VERTICAL);
                texts.setPadding(dp(8), dp(6), dp(8), dp(6));
                holder.title = new TextView(context);
                holder.title.setTypeface(Typeface.DEFAULT_BOLD);
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                texts.addView(holder.title);
                holder.meta = new TextView(context);
                holder.meta.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                texts.addView(holder.meta);
                holder.description = new TextView(context);
                holder.description.setMaxLines(3);
                holder.description.setEllipsize(TextUtils.TruncateAt.END);
                texts.addView(holder.description);
                row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                row.setTag(holder);
                convertView = row;
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            Entry entry = getItem(position);
            holder.colorBar.setBackgroundColor(entry.feed.getColor());
            holder.title.setText(entry.item.getTitle());
            holder.meta.setTextColor(entry.feed.getColor());
            // Shows the date text as the feed wrote it, not the parsed time; with no date, only
            // the feed title is shown.
            holder.meta.setText(entry.item.getDate().isEmpty() ? entry.feed.getTitle()
                    : entry.feed.getTitle() + " · " + entry.item.getDate());
            // fromHtml turns description markup into plain text and entities into characters; trim
            // drops the trailing line breaks that block tags such as p leave.
            holder.description.setText(Html.fromHtml(entry.item.getDescription()).toString().trim());
            return convertView;
        }
    }

    /**
     * The views of one row, stored in its tag by getView so that recycled rows can be filled
     * without searching.
     */
    static class RowHolder {
        View colorBar;
        TextView title, meta, description;
    }
}
