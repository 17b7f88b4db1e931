/*
 * Dialog with one text field. Its Send button passes the trimmed text to the app's SocketClient as
 * a MessagePacket. The EditText is created in onCreateDialog and kept in a field so that onClick
 * can read it.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.socket.packet.MessagePacket;
import com.cynorio.utils.Utils;

public class SendMessageDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private EditText editText;

    public static void show(FragmentActivity activity) {
        // The dialog is shown untagged, so each call adds a new dialog.
        new SendMessageDialogFragment().show(activity.getSupportFragmentManager(), null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        editText = new EditText(getActivity());
        return new AlertDialog.Builder(getActivity())
                .setView(editText)
                .setPositiveButton(R.string.send, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = editText.getText().toString().trim();
        // Input of only whitespace, such as "   ", trims to empty and shows a toast instead, so
        // nothing reaches the socket.
        if (text.isEmpty()) {
            Utils.makeToast(getActivity(), getString(R.string.empty_message));
        } else {
            ((App) getActivity().getApplication()).getClient().send(new MessagePacket(text));
        }
    }
}
