/*
 * Activity that formats a fixed seconds timestamp with DateFormatter on every resume and shows the
 * result in textView1.
 */
package app.nscript.other;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import app.imctrades.com.R;
import app.nscript.operation.DateFormatter;

public class TryActivity extends Activity {

	final String tag = "TryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_try);
	}

	@Override
	protected void onResume() {
		super.onResume();

		DateFormatter formatter = new DateFormatter();
		// kk is the 1-24 hour field, and the text is in UTC whatever zone the device uses.
		String time = formatter.formatTimestamp(1458820639, "dd MMM kk:mm:ss");
		final TextView textView = findViewById(R.id.textView1);
		textView.setText(time);
	}

}
