/*
 * A fragment whose whole view is a single toggle. Switching the toggle on opens an AlertDialog
 * asking for consent.
 */
package u4;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.telrovan.nefes.R;

import app.home.DialogClickListener;

/**
 * Holds the consent toggle. Switching it on asks for consent; declining unchecks it again.
 */
public final class ConsentDialogFragment extends Fragment {
    public CompoundButton toggle;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view must be a CompoundButton, because it is cast directly.
        toggle = (CompoundButton) inflater.inflate(R.layout.fragment_consent, container, false);
        // Only the change to checked asks the question; unchecking raises no dialog. Yes has a
        // null listener, so it only closes the dialog and the toggle stays on. No calls
        // DialogClickListener with this fragment and mode 1.
        toggle.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                new AlertDialog.Builder(requireContext())
                        .setMessage(R.string.consent_question)
                        .setPositiveButton(R.string.yes, null)
                        .setNegativeButton(R.string.no, new DialogClickListener(this, 1))
                        .show();
            }
        });
        return toggle;
    }
}
