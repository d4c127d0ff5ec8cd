/*
 * Builds a scrolling, selectable text view in code, without a layout resource, and fills it from
 * the CrashModel in the intent, with the exception message as the title.
 */
package net.cynefen.ares.framework.crash;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the crash that CrashHandler caught, passed as the extra "crash_model".
 */
public class CrashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashModel model = (CrashModel) getIntent().getSerializableExtra("crash_model");
        TextView text = new TextView(this);
        // 16 dp converted to pixels: at density 2.0 this gives 32, at 1.5 it gives 24.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setTextIsSelectable(true);
        // Without the extra, the screen stays an empty scrolling page.
        if (model != null) {
            setTitle(model.getExceptionMsg());
            // Time, version and device first, then the message and the top frame as
            // class.method:line, then the whole trace.
            text.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(model.getTime()))
                    + "\n" + model.getVersionName() + " / " + model.getDevice()
                    + "\n\n" + model.getExceptionMsg()
                    + "\n" + model.getClassName() + "." + model.getMethodName() + ":" + model.getLineNumber()
                    + "\n\n" + model.getFullException());
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
