/*
 * Binds a list of labels to drawer rows, giving each row an icon chosen by its position and a
 * style that depends on whether the row is selected and whether the crypto theme is on. items and
 * selected are parallel lists supplied by the caller, and selectItem rewrites selected so that at
 * most one row is marked. Rows reuse their views through a ViewHolder kept in the view tag.
 */
package app.nscript.forex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.imctrades.com.R;

import java.util.List;

public class SymbolListAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    List<String> items;
    List<Boolean> selected;

    public SymbolListAdapter(Context context, List items, List<Boolean> selected) {
        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selected = selected;
    }

    /**
     * Keeps the list length and marks only index as true. With four entries, selectItem(2) gives
     * false, false, true, false, and an index outside 0..3 leaves them all false. The list is
     * cleared in place, so the caller's list changes too.
     */
    public void selectItem(int index) {
        int count = selected.size();
        selected.clear();

        for (int i = 0; i < count; i++)
            selected.add(index == i);


        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * getItem returns null and getItemId returns 0, so callers must read items directly.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row gets a holder stored as its tag; a recycled row reuses that holder instead of
        // looking its views up again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.entity_slider_menu, null);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.slide_menu_tv1);
            holder.icon = (ImageView) convertView.findViewById(R.id.slide_menu_iv1);
            convertView.setTag(holder);

            // Every bind below replaces this background, so it shows only until the first state is
            // applied.
            if (Main2Activity.isCryptoTheme)
                convertView.setBackgroundResource(R.drawable.but_sel_lb_crypto);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.label.setText(items.get(position));
        // selected must be at least as long as items, and the icon arrays need an entry for every
        // position, or this throws.
        if (selected.get(position)) {
            // Under the crypto theme this text color is overridden in both branches.
            holder.label.setTextColor(context.getResources().getColor(R.color.symboltext));
            if (Main2Activity.isCryptoTheme) {
                holder.icon.setImageResource(TerminalConfig.toolbarIconsBlueCrypto[position]);
                holder.label.setTextColor(context.getResources().getColor(R.color.white));
                convertView.setBackgroundColor(context.getResources().getColor(R.color.pan_split1));

            } else {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.drawer_sel));
                holder.icon.setImageResource(TerminalConfig.toolbarIcons[position]);
            }
        } else {
            holder.label.setTextColor(context.getResources().getColor(R.color.symboltext));
            if (Main2Activity.isCryptoTheme) {
                holder.icon.setImageResource(TerminalConfig.toolbarIconsBlueCrypto[position]);
                holder.label.setTextColor(context.getResources().getColor(R.color.symbolTxt));
                convertView.setBackgroundResource(R.drawable.but_sel_lb_crypto);
            } else {
                holder.icon.setImageResource(TerminalConfig.toolbarIcons[position]);
                convertView.setBackgroundResource(R.drawable.but_sel_lb);
            }
        }

        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView label;
    }
}
