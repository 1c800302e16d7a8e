/*
 * Activity that inflates activity_socket, puts placeholder text into its tvx view and writes one
 * log line when it is created.
 */
package app.nscript.other;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import app.imctrades.com.R;
import app.nscript.forex.TradeRecord;
import app.nscript.operation.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SocketActivity extends Activity {
    TextView textView;
    /**
     * LinkedHashMap keeps the quotes in insertion order.
     */
    private LinkedHashMap<String, TradeRecord> quotes = new LinkedHashMap<>();
    private List entries = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socket);
        // findViewById works only after setContentView, otherwise it returns null.
        textView = findViewById(R.id.tvx);
        textView.setText("nothing");
        Logger.log("SocketActivity", "= hello");
    }
}
