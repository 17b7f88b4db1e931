/*
 * General OK/Cancel dialog. Callers set a message and an OK listener, then show it, and Cancel
 * only dismisses the dialog.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

public class AlertDialogFragment extends DialogFragment {

    private String message;
    private DialogInterface.OnClickListener positiveButtonClickListener;

    public static AlertDialogFragment newInstance() {
        return new AlertDialogFragment();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveButtonClickListener(DialogInterface.OnClickListener positiveButtonClickListener) {
        this.positiveButtonClickListener = positiveButtonClickListener;
    }

    /**
     * Shows the dialog without a tag, so calling this repeatedly stacks copies. ForbiddenAppDialog
     * uses the tagged overload when duplicates must be avoided.
     */
    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built when the fragment is shown, so setMessage and
        // setPositiveButtonClickListener must be called before show. With a null listener, OK only
        // dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, positiveButtonClickListener)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
