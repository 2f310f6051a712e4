/*
 * Lists subscription offers from SubscriptionManager by name. Tapping one passes that offer to the
 * target fragment's startPurchase and closes the dialog. When the list is null or empty, the
 * dialog shows a message instead. The target fragment must implement PackageSelectionListener, or
 * a tap throws ClassCastException.
 */
package p4;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.telrovan.nefes.R;
import com.telrovan.nefes.manager.subscription_manager.SubscriptionManager;

import g1.ProductDetails;

import java.util.List;

/**
 * Lists the subscription offers; choosing one hands it to the target fragment's startPurchase.
 */
public final class SubscriptionDialogFragment extends DialogFragment {
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        List<ProductDetails> offers = SubscriptionManager.getInstance(requireContext()).getProductDetailsList();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(R.string.subscription_dialog_title);
        if (offers == null || offers.isEmpty()) {
            return builder.setMessage(R.string.subscription_dialog_empty).create();
        }
        String[] names = new String[offers.size()];
        // names[i] comes from offers[i], so the click index which maps straight back to its offer.
        for (int i = 0; i < names.length; i++) {
            names[i] = offers.get(i).getName();
        }
        return builder.setItems(names, (dialog, which) -> {
            ((PackageSelectionListener) getTargetFragment()).startPurchase(offers.get(which));
            dismiss();
        }).create();
    }
}
