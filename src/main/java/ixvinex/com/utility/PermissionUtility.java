/*
 * Finds which of the given runtime permissions are not yet granted and asks the system for only
 * those, from either an Activity or a Fragment, and can also open the overlay-permission settings
 * screen. Both checkAndRequestPermission overloads call getRequiredPermissions first and return
 * false only when a request was actually issued, so the result then arrives in the caller's
 * onRequestPermissionsResult under the same request code.
 */
package ixvinex.com.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtility {

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestOverlayPermission(Activity activity, int nRequestCode){
        // The outcome comes back to the activity's onActivityResult under nRequestCode.
        Intent intentRequestPer = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        activity.startActivityForResult(intentRequestPer, nRequestCode);
    }

    public static String[] getRequiredPermissions(Context ctxt, String ... szPermissions) {
        List<String> lsRequired = new ArrayList<>();
        // A null context yields an empty array, which the check methods treat as everything
        // granted.
        if(ctxt == null){
            return lsRequired.toArray(new String[0]);
        }
        // Order is kept: asking for CAMERA and RECORD_AUDIO with only CAMERA granted returns
        // {RECORD_AUDIO}.
        for(String szPermission : szPermissions){
            if (ContextCompat.checkSelfPermission(ctxt, szPermission) != PackageManager.PERMISSION_GRANTED) {
                lsRequired.add(szPermission);
            }
        }

        return lsRequired.toArray(new String[lsRequired.size()]);
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean checkAndRequestPermission(Activity activity, int nPermissionRequestCode, String ... szPermissions){
        String[] szRequired = getRequiredPermissions(activity, szPermissions);
        // A destroyed activity skips the request and returns true even when permissions are
        // missing.
        if(szRequired.length > 0 && !activity.isDestroyed()) {
            // request permission
            ActivityCompat.requestPermissions(activity, szRequired, nPermissionRequestCode);
            return false;
        } else {
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkAndRequestPermission(Fragment fragment, int nPermissionRequestCode, String ... szPermissions) {
        // Falls back to the host activity when getContext returns null.
        String[] szRequired = getRequiredPermissions(fragment.getContext() != null ? fragment.getContext() : fragment.getActivity(), szPermissions);
        if(szRequired.length > 0 && fragment.isAdded()) {
            // request permission
            fragment.requestPermissions(szRequired, nPermissionRequestCode);
            return false;
        } else {
            return true;
        }
    }
}
