/*
 * Builds a simple alert with the no-network title and text and one OK button; its null listener
 * only dismisses the dialog.
 */
package de.dorravia.bordkasse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Tells the user that there is no network connection.
 */
public class NetworkAlertDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.txtKeinNetzTitel))
                .setMessage(getString(R.string.txtKeinNetzText))
                .setPositiveButton(getString(R.string.txtOk), null)
                .create();
    }
}
