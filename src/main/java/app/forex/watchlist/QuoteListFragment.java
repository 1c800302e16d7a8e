/*
 * Hosts the quote list for the tab section given by the "section_number" argument, and hands its
 * views to the host Main2Activity, which fills and themes them. The host does the real work, and
 * the lifecycle calls drive it in order. onAttach sets the tab title, onActivityCreated locks the
 * drawer, selects tab 0 and loads the saved symbols, and onResume rebuilds the rows into
 * quoteLayout. onDestroy cancels the "all_quotes" requests and the host's timeout, and onDetach
 * clears the entry path and hides the tabs. Instances need the argument bundle from newInstance,
 * because onAttach reads it without a check.
 */
package app.forex.watchlist;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;

import com.android.volley.toolbox.Volley;

public class QuoteListFragment extends Fragment {  
	 
	
	Activity activity;
	/**
	 * Public so the host can reach it; it is set in onCreateView and set back to null in onDetach.
	 */
	public View		listView = null;
	TextView titleView;
	private Button actionButton;	
	volatile boolean loaded = false;
	public LinearLayout quoteLayout;
	 
	public QuoteListFragment(){
	
	}
	
	
	/**
	 * Returns a new instance of this fragment for the given section
	 * number.
	 */
	public static QuoteListFragment newInstance(int sectionNumber) {
		QuoteListFragment fragment = new QuoteListFragment();
		
		Bundle args = new Bundle();
		// onAttach reads this key; a fragment built without newInstance has no arguments there.
		args.putInt("section_number", sectionNumber);
		
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Applies a light or dark background unless the crypto theme is active.
	 */
	public void applyTheme(boolean light) {
		// Any failure is caught and printed, such as a null listView after onDetach, so a late
		// theme call cannot crash.
		try{
			// In the crypto theme the colors are left alone, keeping the transparent backgrounds
			// set in onCreateView.
			if(!Main2Activity.isCryptoTheme){
				if (light) {
					listView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.white));
					this.quoteLayout.setBackgroundColor(this.getActivity().getResources().getColor(R.color.white));
					
				} else {
					listView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.oc_black_st));
					this.quoteLayout.setBackgroundColor(this.getActivity().getResources().getColor(R.color.oc_black_st));
				}
			}
		}catch(Exception e){e.printStackTrace();}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		View rootView = inflater.inflate(R.layout.activity_forex_listview_frame,
				container, false);
		
		listView = (View) rootView.findViewById(R.id.listView1);
		actionButton = (Button) rootView.findViewById(R.id.button1);
		titleView = (TextView) rootView.findViewById(R.id.textView1);
		quoteLayout = (LinearLayout) rootView.findViewById(R.id.ll_quote);
		
		// The crypto theme clears the root and list backgrounds here, so the host's background
		// shows through.
		if(Main2Activity.isCryptoTheme){
			rootView.findViewById(R.id.quotesRoot).setBackgroundResource(R.color.transparent);
			rootView.findViewById(R.id.list).setBackgroundResource(R.color.transparent);
		}
		
		return rootView;
	}
	
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((Main2Activity)activity).setTitleForTab(getArguments().getInt("section_number"));
	}
	 
	
	/**
	 * A static flag shared by every instance; this class only clears it, in onDestroy.
	 */
	public static boolean isShowing = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy(){
		
		super.onDestroy();
		
		isShowing = false;
		 
		// Cancels Volley requests tagged "all_quotes" on a queue built from the activity, then
		// cancels the host's timeout.
		Volley.newRequestQueue(getActivity()).cancelAll("all_quotes");
		((Main2Activity) getActivity()).cancelTimeout();
		
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((Main2Activity) getActivity()).updateDrawerLock();
		((Main2Activity) getActivity()).selectTabByIndex(0);
		((Main2Activity) getActivity()).loadSymbolsFromPrefs();		
		((Main2Activity) getActivity()).callTobitmapSetter(getActivity().findViewById(R.id.tb_quotes));
	}
	
    
 
	 
	@Override
	public void onDetach(){
		super.onDetach();
		
		((Main2Activity) getActivity()).entryPath(null);
		 
		((Main2Activity) getActivity()).hideTabsIfNeeded();
		
		// Drops the list reference, so a later applyTheme fails inside its catch instead of
		// touching a detached view.
		listView = null;
		
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		((Main2Activity) getActivity()).constructList(quoteLayout);
		((Main2Activity) getActivity()).setTabState(0);
	}
	
	
	
}
