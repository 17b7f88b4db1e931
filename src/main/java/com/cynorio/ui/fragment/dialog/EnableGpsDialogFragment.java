/*
 * Asks the user to turn GPS back on, with a single button that opens the system location settings.
 * show goes through Utils.showDialog, which first dismisses any copy already showing under the
 * class-name tag, so repeated GPS-off events leave only one prompt on screen.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.cynorio.R;
import com.cynorio.ui.activity.BaseActivity;
import com.cynorio.utils.Utils;

public class EnableGpsDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public static EnableGpsDialogFragment newInstance() {
        return new EnableGpsDialogFragment();
    }

    public static void show(BaseActivity activity) {
        Utils.showDialog(newInstance(), activity.getSupportFragmentManager());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.gps_disabled)
                .setPositiveButton(R.string.enable_gps, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The settings screen is started from the fragment, so the fragment must still be attached
        // to an activity when the button is clicked.
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
