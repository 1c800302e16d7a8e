/*
 * Builds and shows, from its constructor, an action dialog for one TradeRecord, whose ticket is
 * used as the symbol. The context must be a Main2Activity. The rows open the chart, switch the
 * host's symbolListAdapter between detailed, simple and one-click views, or start a new order.
 * Each known row runs its action in onClick and then dismisses the dialog. One of the sel1, sel11
 * or sel2 markers shows the adapter's current view.
 */
package app.forex.watchlist;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.PrefStore;
import app.nscript.forex.TradeRecord;
import app.nscript.operation.Logger;

public class SymbolOptionsDialog implements View.OnClickListener{

	Dialog dialog;
	TradeRecord item;
	String symbol;
	Context context;
	boolean tablet = false;
	boolean pending = false;
	public SymbolOptionsDialog(Context context, TradeRecord item){
		this.item = item;
		this.context = context;
		
		// The ticket string is the title text and the value stored as currency type by the chart
		// and order actions.
		this.symbol = item.getTicket();
		
		this.dialog = new Dialog(context, R.style.Theme_CustomDialog);
		 Main2Activity activity = ((Main2Activity) context);
		// The assignment stores isTablet in tablet for onClick; only phones widen the window to
		// full width.
		if(((tablet = Main2Activity.isTablet))){
			
		}else{
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		
		// Android requires window features to be requested before setContentView adds content.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_list_options);	
		dialog.setCancelable(true);
		
		
		
		((TextView) dialog.findViewById(R.id.symbol)).setText(symbol);
		dialog.findViewById(R.id.dg_openchart).setOnClickListener(this);
		dialog.findViewById(R.id.dg_viewmode).setOnClickListener(this);
		dialog.findViewById(R.id.dg_sviewmode).setOnClickListener(this);
		
		View newOrderRow = dialog.findViewById(R.id.dg_neworder);
		View newOrderText = dialog.findViewById(R.id.dg_neworder_tv);
		 
		// An open price of "--" greys and disables the new-order row; its listener is still
		// attached below.
		if(item.getOpenPrice().equals("--")){
			 ((TextView) dialog.findViewById(R.id.dg_neworder_tv)).setTextColor(context.getResources().getColor(R.color.app_grey));
			 
			 newOrderRow.setEnabled(false);
			 newOrderText.setEnabled(false);
		} 
		newOrderRow.setOnClickListener(this);
		dialog.findViewById(R.id.dg_oneclick).setOnClickListener(this);
		
		// Exactly one marker is shown: ONE_CLICK is tested first, then simpleMode, and the
		// detailed view is the fallback.
		if(activity.symbolListAdapter.mode == QuoteListAdapter.ViewMode.ONE_CLICK){
			dialog.findViewById(R.id.sel2).setVisibility(View.VISIBLE);
		}else if(activity.symbolListAdapter.simpleMode){
			dialog.findViewById(R.id.sel11).setVisibility(View.VISIBLE);
		}else
			dialog.findViewById(R.id.sel1).setVisibility(View.VISIBLE);
			
	  
		if(Main2Activity.isCryptoTheme){
			  TextView symbol = (TextView) dialog.findViewById(R.id.symbol);
			  symbol.setTextColor(context.getResources().getColor(R.color.dialog_title_txt));
				  symbol.setBackgroundResource(R.color.colorAccent);
				  dialog.findViewById(R.id.line).setBackgroundResource(R.color.colorAccent);
				  dialog.findViewById(R.id.dialogRoot).setBackgroundResource(R.color.line1);
			  
			  dialog.findViewById(R.id.dg_neworder).setBackgroundResource(R.drawable.but_sel_lg_crypto);
	  	 	  dialog.findViewById(R.id.dg_oneclick).setBackgroundResource(R.drawable.but_sel_lg_crypto);
		 	  dialog.findViewById(R.id.dg_viewmode).setBackgroundResource(R.drawable.but_sel_lg_crypto);
		 	  dialog.findViewById(R.id.dg_sviewmode).setBackgroundResource(R.drawable.but_sel_lg_crypto);
		 	  dialog.findViewById(R.id.dg_openchart).setBackgroundResource(R.drawable.but_sel_lg_crypto);
		 	 
		 	  ((TextView) dialog.findViewById(R.id.dg_neworder_tv)).setTextColor(context.getResources().getColor(R.color.symbolTxt));
			  ((TextView) dialog.findViewById(R.id.dg_openchart_tv)).setTextColor(context.getResources().getColor(R.color.symbolTxt));
			  ((TextView) dialog.findViewById(R.id.dg_viewmode_tv)).setTextColor(context.getResources().getColor(R.color.symbolTxt));
			  ((TextView) dialog.findViewById(R.id.dg_sviewmode_tv)).setTextColor(context.getResources().getColor(R.color.symbolTxt));
			  ((TextView) dialog.findViewById(R.id.dg_oneclick_tv)).setTextColor(context.getResources().getColor(R.color.symbolTxt));
			  
		 	 
		  }
		dialog.show();		
		
		  // Runs after show, so a symbol the host cannot order disables the new-order row even
		  // when its price is set.
		  if(!activity.canOrderSymbol(item.getTicket())){
		  	 
		  	newOrderRow.setEnabled(false);
			 newOrderText.setEnabled(false);
		  }
		
		
		  
		
	}
	
	
	@Override
	public void onClick(View view) {
		
		Logger.log("actionl", "= " + item.toString());
		
		switch(view.getId()){
		
			case R.id.dg_openchart:
				
				// The chart picks up the symbol through the stored currency type, so it is saved
				// before the page is refreshed.
				PrefStore.setCurrencyType(view.getContext(), symbol);
				
				((Main2Activity)context).runOnUiThread(new Runnable(){

					@Override
					public void run() {
						((Main2Activity) context).refreshPageData();
					}
					
				});
				
				((Main2Activity) context).showFragment(1);
				
			break;
			// Detailed view: simpleMode false with SIMPLE_EXPLORE. Any reload failure is printed,
			// and the dialog is still dismissed.
			case R.id.dg_viewmode:
				((Main2Activity) context).setQuotesLoading(true);
				QuoteListAdapter adapter = ((Main2Activity) context).symbolListAdapter;
				try{
					adapter.simpleMode = false;
					adapter.mode = QuoteListAdapter.ViewMode.SIMPLE_EXPLORE;
					adapter.reload();
					 
				
				}catch(Exception e){e.printStackTrace();}
				dialog.findViewById(R.id.sel1).setVisibility(View.VISIBLE);
			break;
			case R.id.dg_sviewmode:
				
				((Main2Activity) context).setQuotesLoading(true); 
				try{
					adapter = ((Main2Activity) context).symbolListAdapter;
					// Simple view uses the same mode as the detailed view and differs only by
					// simpleMode being true.
					adapter.simpleMode =true;
					adapter.mode = QuoteListAdapter.ViewMode.SIMPLE_EXPLORE;
					adapter.reload();
									
				}catch(Exception e){e.printStackTrace();}
			 
				dialog.findViewById(R.id.sel11).setVisibility(View.VISIBLE);
			break;
			case R.id.dg_neworder:
				((Main2Activity) context).showFragment(700);
				PrefStore.setCurrencyType(view.getContext(), symbol);
				
				((Main2Activity 	)context).orderFragment.orderMode = 40;
				((Main2Activity 	)context).orderFragment.quote = item;
				
				// Only tablets refresh the page data here.
				if(tablet){
					((Main2Activity) context).refreshPageData();
				}
				
			break;
			case R.id.dg_oneclick:
				
				((Main2Activity) context).setQuotesLoading(true); 
				try{
					adapter = ((Main2Activity) context).symbolListAdapter;
					// mode is set through the class, so it is a static field, the same one the
					// constructor reads to choose the marker. simpleMode is left unchanged.
					QuoteListAdapter.mode = QuoteListAdapter.ViewMode.ONE_CLICK;
					adapter.reload();
							
				}catch(Exception e){e.printStackTrace();}
			 
				
				dialog.findViewById(R.id.sel2).setVisibility(View.VISIBLE);
				
			break;
			default:
				// Unknown ids return without dismissing the dialog.
				return;
		}
		
		
		dialog.dismiss();
		
	}

}
