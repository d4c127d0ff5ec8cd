/*
 * Checks runtime permissions and asks the user only for those missing. For the request, a fragment
 * without a view is added to the activity. It asks once it starts, removes itself when the answer
 * arrives, and passes the answer to the given action. This way activities need not forward their
 * permission results.
 */
package net.cynefen.ares.framework.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks runtime permissions and asks for the missing ones. The answer comes back through a
 * fragment without a view added to the activity, so activities need not pass their
 * onRequestPermissionsResult on.
 */
public class PermissionsManager {
    private static final String FRAGMENT_TAG = "permissions_request";
    /**
     * Lets the fragment ignore results that belong to other requests.
     */
    private static final int REQUEST_CODE = 0x5051;
    private static PermissionsManager instance;

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Calls onGranted at once when everything is held; otherwise asks the user first. */
    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                       PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        // Below Android M permissions are granted at install, so onGranted is called at once, as
        // it is when nothing is missing.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            action.onGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.action = action;
        // Only the missing permissions are asked for, not the whole list passed in.
        fragment.permissions = missing.toArray(new String[0]);
        FragmentManager fm = activity.getFragmentManager();
        // Allowing state loss keeps the add from throwing when the activity has already saved its
        // state.
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        PermissionsResultAction action;
        String[] permissions;

        @Override
        public void onStart() {
            super.onStart();
            // Cleared after asking, so a later onStart does not show the dialog again.
            if (permissions != null) {
                requestPermissions(permissions, REQUEST_CODE);
                permissions = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            // The fragment removes itself before the result is handled, whatever that result is.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // Empty arrays, as when the dialog is interrupted, call neither onGranted nor
            // onDenied.
            if (requestCode != REQUEST_CODE || action == null || perms.length == 0 || grantResults.length == 0) {
                return;
            }
            for (int i = 0; i < perms.length; i++) {
                // The first refused permission is reported and the loop stops; onGranted follows
                // only when every permission was granted.
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    action.onDenied(perms[i]);
                    return;
                }
            }
            action.onGranted();
        }
    }
}
