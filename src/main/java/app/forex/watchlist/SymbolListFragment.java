/*
 * Edits the saved watch-list symbols. The comma-separated list from PrefStore becomes a ListView
 * backed by SymbolAdapter. The options item action_delete_type turns on select mode and replaces
 * the action bar with customView. That bar's three icons delete the checked rows, toggle
 * select-all and leave select mode. Symbols listed in TerminalConfig.forexSymbols never show a
 * checkbox and are never deleted. After a deletion the remaining symbols are joined and written
 * back. Every change to a check mark is counted again and shown through updateSelectionCount.
 */
package app.forex.watchlist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.PrefStore;
import app.nscript.forex.TerminalConfig;

import java.util.ArrayList;

public class SymbolListFragment extends Fragment{
	
	Context context;
	ListView listView;
	LinearLayout customView;
	
	
	
	public SymbolListFragment(){
		
	}
	
	
	class SymbolAdapter extends BaseAdapter{
		/**
		 * items and checked are parallel lists, so every add or remove must touch both at the same
		 * index or the flags will describe the wrong rows.
		 */
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<Boolean> checked = new ArrayList<Boolean>();
		boolean selectMode;
		boolean allSelected;
		
		/**
		 * Every symbol starts unchecked; repeated symbols stay as separate rows.
		 */
		public SymbolAdapter(String[] symbols){
			for(int i = 0; i < symbols.length; i++){
				items.add(symbols[i]);
				checked.add(false);
			}
		}
		
		/**
		 * Rebuilds every flag from the flipped allSelected, protected rows included. With 8 rows,
		 * 2 of them protected, the first call checks all 8 and reports 8, yet a delete removes
		 * only 6.
		 */
		public void toggleSelectAll(){
			if(selectMode){
				checked.clear();
				allSelected = !allSelected;
				for(int j = 0; j < getCount(); j++){
					checked.add(allSelected);
				}
				notifySelection();
				notifyDataSetChanged();
			}
		}
		
		@Override
		public int getCount() {return items.size();}

		@Override
		public String getItem(int position) { return items.get(position); }

		@Override
		public long getItemId(int position) { return 0; }
		
		public void deleteChecked(){
			if(selectMode){
				for(int i = 0 ; i < getCount(); i++){
					// Protected symbols are skipped even when checked, for example after
					// select-all.
					if(!contains(items.get(i), TerminalConfig.forexSymbols)){
						if(checked.get(i)){
							items.remove(i);
							checked.remove(i);
							// Steps back so the row that slid into index i is tested too. With A,
							// B and C, where A and B are checked, A is removed, i returns to 0,
							// then B (now at 0) is removed and C stays.
							i--;
						}	
					}
				}
				saveSymbols();
				notifySelection();
				notifyDataSetChanged();
			}
		}
		
		public void toggleItem(int pos){
			if(selectMode){
				// Remove then insert at the same index flips one flag and keeps both lists the
				// same length. Row taps come here even for protected rows.
				Boolean val = checked.remove(pos);
				checked.add(pos, !val);
				notifySelection();
				notifyDataSetChanged();
			}
		}
		
		public void toggleSelectMode(){
			selectMode = !selectMode;
			notifyDataSetChanged();
		}
		
		public void notifySelection(){
		
			// Example: with 8 rows all checked this reports 8, which updateSelectionCount matches
			// against the row count.
			int selection = 0;
			for(int i = 0; i < getCount(); i++){
				if(checked.get(i))
					selection ++;
			}
			
			updateSelectionCount(selection);
			
			
		}
		
		public void saveSymbols(){
			 // Writes the joined string from toString, replacing the stored list.
			 PrefStore.setSymbols(context, toString());
		}
		
		
		@Override
		public String toString(){
			String result = "";
			for(int i = 0; i < getCount(); i++){
				result += items.get(i) + ",";
			}
			// Trims the trailing comma: ["EURUSD","GBPUSD"] builds "EURUSD,GBPUSD," and returns
			// "EURUSD,GBPUSD"; an empty list returns "".
			if(result.length() > 1)
				return result.substring(0, result.length() - 1);
			else
				return result;
		}
		
		
		/**
		 * Cached in each row's tag, so recycled rows skip findViewById.
		 */
		class ViewHolder{
			TextView nameView, detailView;
			CheckBox checkBox;
		}
		
		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			
			 ViewHolder holder;
			 
			if(convertView == null){
				
				LayoutInflater mInflater = 
	 	            (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 	        convertView = mInflater.inflate(R.layout.symbols_item_edit, null);

	 	        holder = new ViewHolder();	
	 	        holder.nameView = (TextView) convertView.findViewById(R.id.textView1);
				holder.detailView = (TextView) convertView.findViewById(R.id.textView2);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
				convertView.setTag(holder);
			}else{
				
				holder = (ViewHolder) convertView.getTag();
				
			}
			
			// A fresh listener is set on each bind, before setChecked below. A recycled checkbox
			// then writes to its current position and not to the row it showed before. The
			// setChecked call writes the same flag back and recounts.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					checked.remove(position);
					checked.add(position, isChecked);
					notifySelection();
				}
			});
			 
			
			 
			if(selectMode && !contains(items.get(position), TerminalConfig.forexSymbols)){
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(checked.get(position));
			}else{
				// INVISIBLE, not GONE, so the checkbox keeps its space in the row.
				holder.checkBox.setVisibility(View.INVISIBLE);
			}
			
			holder.nameView.setText(items.get(position));
			
			
			return convertView;
		}
		
		
		
	}
	
	
	
	/**
	 * Exact, case-sensitive linear match.
	 */
	public boolean contains(String key, String[] list){
		
		for(String s : list){
			if(key.equals(s))
				return true;
		}
		
		return false;
		
	}
	

	public void loadSymbols(String symbols){
		
		// The list always comes from the stored string. An empty stored string splits into one
		// empty row.
		String[] symbolsArray = PrefStore.getSymbolsList(context).split(",");
		
		listView.setAdapter(new SymbolAdapter(symbolsArray));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){


			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				SymbolAdapter adapter = (SymbolAdapter) listView.getAdapter();
				adapter.toggleItem(pos);
				
			}
			
		});
		
		
		
		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
					R.layout.activity_symbol_listview_frame, container, false);
		
		listView = (ListView) rootView.findViewById(R.id.listView1);
		// Must be set before loadSymbols, which reads PrefStore with it; getView and saveSymbols
		// use it later as well.
		context = getActivity();
		
		loadSymbols("GETALLSYMBOLS");
		
		// customView is found after the adapter is built. updateSelectionCount needs it, but that
		// only runs from user actions that come later.
		customView = (LinearLayout) rootView.findViewById(R.id.customView);
		
		return rootView;
	} 

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_delete_type:
			
			SymbolAdapter adapter = (SymbolAdapter) listView.getAdapter();
			// Already in select mode (the bar is showing): stay in it.
			if(!adapter.selectMode)
				adapter.toggleSelectMode();
			// Re-attaches the bar's click listeners each time the item is chosen.
			showActions();
			
			return true;
	    
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * count equal to the row count is a full selection and switches the select-all icon.
	 */
	public void updateSelectionCount(int count){
		
		// The row count includes protected rows, so the icon switches only when every row's flag
		// is set.
		if(count == ((SymbolAdapter) listView.getAdapter()).getCount()){
			// must have selected all
			((ImageView) customView.findViewById(R.id.imageView2)).setImageResource(R.drawable.unselectall);
		}else{
			// must have unselected all
			((ImageView) customView.findViewById(R.id.imageView2)).setImageResource(R.drawable.selectall);
		}
		
		// A count of zero leaves the label blank.
		if(count > 0)
			((TextView) customView.findViewById(R.id.count)).setText(count + "");
		else
			((TextView) customView.findViewById(R.id.count)).setText("");
	}
	
	/**
	 * Hides the action bar, wires the bar's three icons to the current adapter, then shows
	 * customView in its place.
	 */
	public void showActions(){
		((Main2Activity) getActivity()).getSupportActionBar().hide();

	    ((ImageView) customView.findViewById(R.id.imageView1)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				((SymbolAdapter) listView.getAdapter()).deleteChecked();
			}
		});
	    
	    ((ImageView) customView.findViewById(R.id.imageView2)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				((SymbolAdapter) listView.getAdapter()).toggleSelectAll();
			}
		});
	    
	    ((ImageView) customView.findViewById(R.id.imageView3)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Restores the action bar, then toggles select mode off; the check marks are kept.
				hideActions();
				((SymbolAdapter) listView.getAdapter()).toggleSelectMode();
			}
		});
	    
		
		customView.setVisibility(View.VISIBLE);
	}
	
	
	public void hideActions(){
		((Main2Activity) getActivity()).getSupportActionBar().show();
		customView.setVisibility(View.GONE);
	}
}
