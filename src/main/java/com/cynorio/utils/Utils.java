/*
 * Static UI helpers: showing long toasts, opening this app's system details page, reading another
 * app's label, and showing a dialog fragment as a single instance.
 */
package com.cynorio.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

public class Utils {

    public static void makeToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void launchAppSettings(Context context) {
        // The package: URI names this app's own package, so the system details screen opens for
        // this app.
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName())));
    }

    public static String getApplicationLabel(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown or uninstalled package gives null rather than an exception, so callers
            // must handle a missing label.
            return null;
        }
    }

    public static void showDialog(DialogFragment dialogFragment, FragmentManager fragmentManager) {
        // The class name is used as the tag, so all instances of one dialog class share it, and
        // this method keeps at most one of them on screen.
        String tag = dialogFragment.getClass().getName();
        Fragment previous = fragmentManager.findFragmentByTag(tag);
        // The older copy is dismissed before the new one is added. The cast assumes that whatever
        // holds this tag is a DialogFragment.
        if (previous != null) {
            ((DialogFragment) previous).dismiss();
        }
        dialogFragment.show(fragmentManager, tag);
    }
}
