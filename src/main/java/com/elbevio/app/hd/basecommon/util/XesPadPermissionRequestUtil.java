/*
 * request either calls back at once or adds a headless PermissionFragment, whose onCreate asks the
 * system for the permissions. When the answer comes, the fragment checks every permission again.
 * On success it removes itself and calls callback; on refusal it runs deniedCallback and stays
 * attached. That leftover fragment is the only state shared between calls, and while it exists,
 * request returns without asking or calling anything.
 */
package com.elbevio.app.hd.basecommon.util;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.garrora.xes.app.permission.XesPermissionGrantedCallback;

/**
 * Asks for runtime permissions and calls back once all of them are granted.
 */
public class XesPadPermissionRequestUtil {

    private static final String TAG = "XesPermissionRequest";

    /**
     * Calls callback at once when the permissions are granted already. Else asks for them, once per screen,
     * through a fragment that receives the answer: callback when all are granted, else deniedCallback if
     * given. The texts and flags belong to the explanation dialog of the pad SDK, which is not shown here.
     */
    public static void request(FragmentActivity activity, String title, String message, String[] permissions,
                               String settingsMessage, XesPermissionGrantedCallback callback, Runnable deniedCallback,
                               boolean showTips, boolean cancelable, int requestCode) {
        // With an empty array the loop finds nothing denied, so callback runs at once.
        if (isGranted(activity, permissions)) {
            callback.onGranted();
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        // A fragment left from a refused request means that this screen asked already.
        if (fm.findFragmentByTag(TAG) != null) return;
        PermissionFragment fragment = new PermissionFragment();
        // The fields are set before the commit, because the commit below creates the fragment and
        // its onCreate reads them straight away.
        fragment.permissions = permissions;
        fragment.callback = callback;
        fragment.deniedCallback = deniedCallback;
        fragment.requestCode = requestCode;
        // commitNow runs onCreate before request returns, so a second call right after already
        // finds the tag; the state-loss variant lets the commit run after the activity has saved
        // its state.
        fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
    }

    private static boolean isGranted(FragmentActivity activity, String[] permissions) {
        for (String permission : permissions) {
            // One permission not granted is enough to return false.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static class PermissionFragment extends Fragment {
        /**
         * These fields are not saved with the fragment's state, so a fragment rebuilt by the
         * system has them null.
         */
        String[] permissions;
        XesPermissionGrantedCallback callback;
        Runnable deniedCallback;
        int requestCode;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // In such a rebuilt fragment permissions is null, and then no request is made.
            if (permissions != null) requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Reads the live permission state of this.permissions rather than grantResults, so
            // neither parameter is used here.
            if (isGranted(requireActivity(), this.permissions)) {
                // Removed only after success; after a refusal the fragment stays under TAG.
                requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                callback.onGranted();
            } else if (deniedCallback != null) {
                deniedCallback.run();
            }
        }
    }
}
