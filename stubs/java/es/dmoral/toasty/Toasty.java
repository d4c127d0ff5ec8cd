/*
 * Stand-in for Toasty (es.dmoral.toasty, not served here): a warning is shown as a plain short
 * Android Toast with the given text.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {
    public static Toast warning(Context context, int message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
