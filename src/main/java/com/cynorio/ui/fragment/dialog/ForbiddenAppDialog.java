package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.cynorio.R;

public class ForbiddenAppDialog extends DialogFragment {

    private String appName;

    public static void show(FragmentActivity activity, String appName, String packageName) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(packageName) == null) {
            ForbiddenAppDialog dialog = new ForbiddenAppDialog();
            dialog.appName = appName;
            dialog.show(fragmentManager, packageName);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.forbidden_app, appName))
                .setPositiveButton(R.string.uninstall, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getTag())));
                    }
                })
                .create();
    }
}
