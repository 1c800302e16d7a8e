package app.trade;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.account.LoginPrefs;

/**
 * Класс задающий таблице сортирование по заголовкам, при чем одновременно
 * может быть отсортирована только одна колонка. Здесь также можно задать критерий сортировки и порядок
 * этой сортировки.
 */
public class SortHeaderListener implements View.OnClickListener {
    /**
     * Sort state shared by all headers: one selected column and one direction, starting
     * descending.
     */
    boolean ascending = false;
    TextView[] headers;
    TextView selected = null;
    String stateKey = "TextView3state";
    Context context;
    TradeFragment listener = null;

    public SortHeaderListener(Context _context, TextView[] _headers) {
	headers = _headers;
	context = _context;
	// Context must be the Main2Activity; the fragment is taken before the first selectHeader so
	// that the initial sort can already refilter.
	listener=((Main2Activity) _context).tradeFragment;
	// Needs at least one header; the first one starts selected with a down arrow and its sort is
	// stored at once.
	selectHeader(headers[0]);
	for (TextView header : headers) {
	    header.setOnClickListener(this);
	}
    }

    @Override
    public void onClick(View v) {
	selectHeader((TextView) v);
    }

    /**
     * Вызываем этот метод каждый раз при нажатии, меняется заголовок,
     * указывающий на порядок и задается критерий сортировки.
     * 
     * @param header
     *            это заголовок колонки таблици, по которому будет
     *            осуществлятся сортировка;
     */
    private void selectHeader(TextView header) {
	for (TextView th : headers) {
	    if (th == header) {
		// A second click on the selected header flips the order; clicking a different header keeps
		// the current order and only moves the arrow.
		if (selected == header) {
		    if (ascending) {
			ascending = false;
			setHeaderIcon(R.drawable.arrow_down_blue, th);
		    } else {
			ascending = true;
			setHeaderIcon(R.drawable.arrow_up_blue, th);
		    }
		} else {
		    if (ascending) {
			setHeaderIcon(R.drawable.arrow_up_blue, th);
		    } else
			setHeaderIcon(R.drawable.arrow_down_blue, th);
		}
	    } else {
		// Every other header loses its arrow, so only one column ever shows one.
		setHeaderIcon(0, th);
	    }
	}
	selected = header;
	applySort(header);
    }

    /**
     * Устанавливаем иконку к заголовку либо просто удаляем ее
     */
    private void setHeaderIcon(int resourceId, TextView header) {
	if (resourceId != 0) {
	    Drawable imgArrow = context.getResources().getDrawable(resourceId);
	    // setCompoundDrawables draws using the drawable's bounds, so they must be set; here 20 by
	    // 20 pixels.
	    imgArrow.setBounds(0, 0, 20, 20);
	    header.setCompoundDrawables(imgArrow, null, null, null);
	} else
	    header.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Отсортировать в соответсвии с заданым критерием и порядком сортировки
     */
    private void applySort(View header) {
   
	// An id not listed below leaves the column number at 0.
	int column = 0;
	switch (header.getId()) {
	case R.id.btn3_symbol:
	    column = 2;
	    break;
	case R.id.btn3_sl:
	    column = 5;
	    break;
	case R.id.btn3_tp:
	    column = 6;
	    break;
	case R.id.btn3_price:
	    column = 7;
	    break;
	case R.id.btn3_price1:
	    column = 8;
	    break;
	case R.id.btn3_swap:
	    column = 9;
	    break;
	case R.id.btn3_tax:
	    column = 10;
	    break;
	case R.id.btn3_size:
	    column = 11;
	    break;
	case R.id.btn3_profit:
	    column = 3;
	    break;
	case R.id.btn3_time:
	    column = 1;
	    break;
	case R.id.btn3_type:
	    column = 4;
	    break;
	}
	// The column and order are saved before the fragment is asked to refilter.
	LoginPrefs.setTradeSelector(context, column, ascending);
	if(listener!=null){
   	 listener.applyFilter();
    }
}
}
