package app.home;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import u4.ConsentDialogFragment;

/**
 * Shared click listener for two dialogs, chosen by mode.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Fragment fragment;

    public DialogClickListener(Fragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Mode 0 confirms the billing success dialog; any other mode belongs to the consent dialog.
        switch (this.mode) {
            case 0:
                ((HomeFragment) fragment).refreshPremiumState();
                return;
            default:
                // Declining unchecks the consent toggle; other buttons leave it unchanged.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    ((ConsentDialogFragment) fragment).toggle.setChecked(false);
                }

                return;
        }
    }
}
