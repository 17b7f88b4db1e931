/*
 * Warns that a given app is installed and offers to uninstall it. The dialog is tagged with the
 * package name and skipped when a fragment with that tag already exists. Each app therefore gets
 * at most one warning at a time, while different apps can each show their own.
 */
package com.cynorio.ui.fragment.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.cynorio.R;

public class ForbiddenAppDialog {

    public static void show(final FragmentActivity activity, String appName, final String packageName) {
        if (activity.getSupportFragmentManager().findFragmentByTag(packageName) == null) {
            AlertDialogFragment dialog = AlertDialogFragment.newInstance();
            dialog.setMessage(activity.getString(R.string.forbidden_app, appName));
            dialog.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_DELETE with a package: URI opens the system uninstall prompt for that
                    // package.
                    activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
                }
            });
            dialog.show(activity.getSupportFragmentManager(), packageName);
        }
    }
}
