/*
 * onCreateView creates a ListView, fills the shared lists with loadGroups, then attaches a
 * SymbolAdapter that reads them by position. loadGroups writes groups, flattens them into rows and
 * stores each symbol's description, so loadGroups must run before the adapter is attached. A tap
 * on a row reaches addSymbol, which saves the symbol and ticks the ListItem in place; the adapter
 * then redraws from the same rows list. The rows list is never reordered after loading, so a list
 * position, a row index and an item id are the same number.
 */
package app.nscript.forex.symbol_tab;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import app.model.ItemGroup;
import app.model.ListItem;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.PrefStore;

/**
 * The add-symbols screen (quotes menu, add). Lists the symbols the account may trade, grouped by
 * the categories of the login answer's "spreads", each ticked when it is already in the watch
 * list. Tapping an unticked symbol adds it with PrefStore.addSymbol, which also updates
 * Main2Activity.symbolList: the quotes list then shows it and keeps the quotes the socket streams
 * for it. Removing symbols is the edit screen's job. The views are built in code.
 */
public class SymbolTabFragment extends Fragment {

    /**
     * Set from getActivity in onCreateView. loadGroups casts it to Main2Activity inside its try
     * block, so any other host throws ClassCastException there and falls through to the symbolInfo
     * fallback.
     */
    Context context;
    ListView listView;
    /**
     * Rebuilt by each loadGroups call. rows is derived from it and is what the adapter actually
     * reads.
     */
    final ArrayList<ItemGroup> groups = new ArrayList<>();
    // The rows: an ItemGroup (a category header) or a ListItem (a symbol).
    final ArrayList<Object> rows = new ArrayList<>();
    // Descriptions by symbol name.
    final JSONObject descriptions = new JSONObject();

    public SymbolTabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        listView = new ListView(context);
        // Must come before setAdapter: getCount and getView read rows, which loadGroups fills.
        loadGroups();
        final SymbolAdapter adapter = new SymbolAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes rows directly, because the adapter serves the same list in
                // the same order.
                Object row = rows.get(position);
                // Headers fail the instanceof test, and ticked symbols are skipped, so tapping a
                // symbol already in the watch list does nothing.
                if (row instanceof ListItem && !((ListItem) row).isEnabled()) {
                    addSymbol((ListItem) row);
                    // rows is unchanged; the redraw only picks up the new ticked state from the
                    // ListItem.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return listView;
    }

    void addSymbol(ListItem item) {
        // The symbol is saved before the item is ticked and the activity reloads, so
        // loadSymbolsFromPrefs reads a list that already holds it.
        PrefStore.addSymbol(context, item.getName());
        item.setEnabled(true);
        // Hosts other than Main2Activity still get the saved symbol and the tick, but no
        // quotes-list reload.
        if (context instanceof Main2Activity) {
            // Gives the new symbol its "--" row until its first quote arrives.
            ((Main2Activity) context).loadSymbolsFromPrefs();
        }
    }

    /**
     * Builds one ItemGroup per category of the saved login answer's "spreads", in the answer's
     * order. Without that answer, the symbols of Main2Activity.symbolInfo form one group.
     */
    void loadGroups() {
        groups.clear();
        // The saved list is split on commas into a set; membership in it decides whether each
        // ListItem starts ticked. Duplicate names collapse.
        HashSet<String> watched = new HashSet<>(Arrays.asList(PrefStore.getSymbolsList(context).split(",")));
        // A single running number across every group, in display order; it is not reset per group
        // or before the fallback.
        int index = 0;
        try {
            // The cast, readJsExtra and both parses can all throw. Any failure lands in the catch
            // block below.
            JSONObject spreads = new JSONObject(((Main2Activity) context).readJsExtra("jsExtra"))
                    .getJSONObject("spreads");
            Iterator<String> categories = spreads.keys();
            while (categories.hasNext()) {
                String category = categories.next();
                // Entries of a category map that are not objects are skipped rather than allowed
                // to throw. A throw would discard every category and force the fallback.
                if (!(spreads.get(category) instanceof JSONObject)) {
                    continue;
                }
                JSONArray symbols = spreads.getJSONObject(category).getJSONArray("sym");
                ArrayList<ListItem> items = new ArrayList<>();
                for (int i = 0; i < symbols.length(); i++) {
                    // Each symbol is an array: element 0 is the name and element 2 the
                    // description, defaulting to "" when absent. For example, ["EURUSD","","Euro
                    // vs Dollar",…] yields EURUSD described as "Euro vs Dollar".
                    JSONArray symbol = symbols.getJSONArray(i);
                    String name = symbol.getString(0);
                    descriptions.put(name, symbol.optString(2, ""));
                    items.add(new ListItem(name, watched.contains(name), index++));
                }
                // A category with no symbols gets no header row.
                if (!items.isEmpty()) {
                    groups.add(new ItemGroup(category, items));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Categories built before the failure are dropped, so the list never mixes a partial
            // parse with the fallback group.
            groups.clear();
        }
        // The fallback also runs when the answer parsed but every category was skipped or empty.
        if (groups.isEmpty()) {
            JSONObject info = Main2Activity.symbolInfo;
            ArrayList<ListItem> items = new ArrayList<>();
            Iterator<String> keys = info.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                // optJSONObject gives null for non-object values. Those values, and objects
                // without "digit", are passed over.
                JSONObject symbol = info.optJSONObject(name);
                // "user_info" is the only object entry that is not a symbol.
                if (symbol == null || !symbol.has("digit")) {
                    continue;
                }
                try {
                    descriptions.put(name, symbol.optString("description", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The fallback uses the same watch-list test and the same running index as the
                // main path.
                items.add(new ListItem(name, watched.contains(name), index++));
            }
            if (!items.isEmpty()) {
                groups.add(new ItemGroup("Symbols", items));
            }
        }
        // Flattening puts each header just before its symbols. Groups of 3 and 2 give 7 rows, with
        // the headers at positions 0 and 4.
        rows.clear();
        for (ItemGroup group : groups) {
            rows.add(group);
            rows.addAll(group.getItems());
        }
    }

    /**
     * Converts density-independent pixels to pixels for this display, truncating. At density 2.0,
     * dp(12) returns 24.
     */
    int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Serves two kinds of row from rows: category headers and tickable symbol lines.
     */
    class SymbolAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, which holds because rows is not reordered while
            // shown.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make the ListView recycle headers only into headers and symbol lines
            // only into symbol lines; the casts in getView depend on this.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a header and type 1 a symbol. This must agree with the instanceof branch
            // in getView.
            return rows.get(position) instanceof ItemGroup ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabled header rows are neither clickable nor highlighted.
            return rows.get(position) instanceof ListItem;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            if (row instanceof ItemGroup) {
                // By the view-type split, a recycled view here is always a header TextView.
                TextView header = (TextView) convertView;
                if (header == null) {
                    header = new TextView(context);
                    header.setTypeface(Typeface.DEFAULT_BOLD);
                    header.setPadding(dp(12), dp(10), dp(12), dp(6));
                    header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                // Set on every call, because a recycled header may still hold another category's
                // title.
                header.setText(((ItemGroup) row).getTitle());
                return header;
            }
            RowHolder holder;
            if (convertView == null) {
                holder = new RowHolder();
                LinearLayout line = new LinearLayout(context);
                line.setOrientation(LinearLayout.HORIZONTAL);
                line.setPadding(dp(12), dp(6), dp(12), dp(6));
                holder.checkBox = new CheckBox(context);
                // The row takes the click.
                holder.checkBox.setClickable(false);
                // A focusable child would take the touch from the ListView, and onItemClick would
                // stop firing.
                holder.checkBox.setFocusable(false);
                line.addView(holder.checkBox);
                LinearLayout texts = new LinearLayout(context);
                texts.setOrientation(LinearLayout.VERTICAL);
                holder.name = new TextView(context);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                texts.addView(holder.name);
                holder.description = new TextView(context);
                holder.description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                texts.addView(holder.description);
                // Zero width with weight 1 lets the text column take all the width left after the
                // checkbox.
                line.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                // The holder rides on the view's tag, so a recycled line is refilled without
                // looking up its children again.
                line.setTag(holder);
                convertView = line;
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            ListItem item = (ListItem) row;
            holder.name.setText(item.getName());
            // A symbol with no stored description shows an empty second line.
            holder.description.setText(descriptions.optString(item.getName(), ""));
            // For a ListItem here, the enabled flag means "in the watch list", not whether the row
            // can be tapped.
            holder.checkBox.setChecked(item.isEnabled());
            return convertView;
        }
    }

    /**
     * Caches the three views of one symbol line; one holder is created per inflated line.
     */
    static class RowHolder {
        CheckBox checkBox;
        TextView name, description;
    }
}
