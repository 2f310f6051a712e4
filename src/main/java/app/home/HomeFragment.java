/*
 * Shows a two-column grid of meditation packages, unlocks all of them for subscribed users or for
 * profiles whose level is above zero, and routes taps to a package screen or a subscription
 * dialog. onViewCreated must run first, because it fetches the managers and views that the other
 * methods use. onResume then calls loadPackages, which replaces the shared packages list and
 * adapter that unlockAllPackages and refreshPremiumState change later. The subscription manager
 * reports billing events back through the callback methods, and a confirmed purchase dialog calls
 * refreshPremiumState again through DialogClickListener mode 0. The PACKAGES_LOADED receiver is
 * registered only between onResume and onPause.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.telrovan.nefes.R;
import com.telrovan.nefes.activity.meditation_activity.MeditationActivity;
import com.telrovan.nefes.activity.meditation_package_activity.MeditationPackageActivity;
import com.telrovan.nefes.manager.Managers;
import com.telrovan.nefes.manager.meditation_data_manager.interfaces.IMeditationDataManager;
import com.telrovan.nefes.manager.subscription_manager.SubscriptionManager;
import com.telrovan.nefes.manager.subscription_manager.interfaces.ISubscriptionManagerCallback;
import com.telrovan.nefes.manager.user_manager.interfaces.IUserManager;
import com.telrovan.nefes.model.Meditation;
import com.telrovan.nefes.model.MeditationPackage;
import com.telrovan.nefes.util.NRobotoTextView;

import receiver.PackagesLoadedReceiver;

import g1.ProductDetails;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import p4.SubscriptionDialogFragment;
import p4.BillingEventListener;
import p4.PackageSelectionListener;

import q4.PackageAdapter;
import q4.PackageClickHandler;

import w4.GridSpacingItemDecoration;

public class HomeFragment extends Fragment implements PackageClickHandler, ISubscriptionManagerCallback, View.OnClickListener, PackageSelectionListener, BillingEventListener {

    /**
     * Request code given to setTargetFragment on the subscription dialog; its value is 0.
     */
    public static final int DEFAULT_REQUEST_CODE = 0;
    public IMeditationDataManager meditationDataManager;
    public SubscriptionManager subscriptionManager;

    public IUserManager userManager;

    public RecyclerView recyclerView;
    public PackageAdapter adapter;

    /**
     * Raw list of MeditationPackage that is shared with the adapter, so unlocking changes these
     * same elements in place.
     */
    public List packages;
    public View premiumLayout;
    /**
     * Built with this fragment and the value 3, and registered for local PACKAGES_LOADED
     * broadcasts only while the fragment is resumed.
     */
    public final PackagesLoadedReceiver packagesReceiver = new PackagesLoadedReceiver(this, 3);

    public HomeFragment() {
    }

    /**
     * Needs loadPackages to have run first, because unlockAllPackages reads packages and adapter.
     * It only ever shows the premium layout and never hides it, and it does so only when the daily
     * meditation id is above 0.
     */
    public final void refreshPremiumState() {
        if (this.subscriptionManager.getIsUserSubscribed()) {
            this.unlockAllPackages();
            if (this.meditationDataManager.getDailyMeditationId() > 0) {
                this.premiumLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Builds a new adapter on each call, so the unlock state is applied again from scratch. A
     * profile level above 0 unlocks the packages and shows the layout whatever the daily id, and
     * refreshPremiumState then covers the subscription case.
     */
    public final void loadPackages() {
        this.packages = this.meditationDataManager.getMeditationPackageList();
        this.adapter = new PackageAdapter(this.packages, this);
        this.recyclerView.setAdapter(this.adapter);
        if (this.userManager.getProfile() != null && this.userManager.getProfile().level > 0) {
            this.unlockAllPackages();
            this.premiumLayout.setVisibility(View.VISIBLE);
        }

        this.refreshPremiumState();
    }

    @Override
    public final void onPackageClick(int position) {
        // The position indexes packages, and it matches the adapter because both use the same
        // list.
        MeditationPackage selectedMeditationPackage = (MeditationPackage)this.packages.get(position);

        // Packages unlocked by unlockAllPackages also count as free here and open the package
        // screen.
        if (selectedMeditationPackage.getIsFree()) {
            Context context = this.getContext();
            int packageId = selectedMeditationPackage.getId();
            Intent intent = new Intent(context, MeditationPackageActivity.class);
            intent.putExtra("id", packageId);
            context.startActivity(intent);
        } else {
            // Locked packages open the subscription dialog with this fragment as its target, using
            // request code 0.
            SubscriptionDialogFragment dialog = new SubscriptionDialogFragment();
            dialog.setTargetFragment(this, DEFAULT_REQUEST_CODE);
            dialog.show(this.getActivity().getSupportFragmentManager(), "subscription_dialog");
        }

    }


    public final void startPurchase(ProductDetails skuDetails) {
        // Passes the hosting activity and the chosen product details to the subscription manager
        // to start the purchase flow.
        this.subscriptionManager.subscribe(this.getActivity(), skuDetails);
    }

    /**
     * Marks every package free, points the adapter at the same list, and redraws the whole grid.
     * For example, with 5 packages of which 2 are free, all 5 end up free.
     */
    public final void unlockAllPackages() {
        for (int i = 0; i < packages.size(); ++i) {
            ((MeditationPackage)packages.get(i)).setIsFree(true);
        }

        this.adapter.packages = packages;

        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result or request code is ignored.
        if (requestCode == 199 && resultCode == Activity.RESULT_OK) {
            // After request 199 returns RESULT_OK, this fragment is registered again as the
            // subscription callback before the premium state is refreshed.
            this.subscriptionManager.setSubscriptionDataCallback(this);
            this.refreshPremiumState();

        }

    }

    @Override
    public final void onSubscriptionManagerInitialized() {
    }

    @Override
    public final void onPurchasesUpdated() {
        // Does nothing unless the user is now subscribed. The refresh comes before the dialog so
        // the grid is already unlocked behind it.
        if (this.subscriptionManager.getIsUserSubscribed()) {
            this.refreshPremiumState();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String title = this.getString(R.string.billing_success_dialog_title);

            // The dialog cannot be dismissed with back or an outside tap, so the positive button
            // is the only way out.
            builder.setCancelable(false);
            builder.setTitle(title);

            String message = this.getString(R.string.billing_success_dialog_content);

            builder.setMessage(message);

            // Mode 0 makes the button call refreshPremiumState on this fragment.
            DialogInterface.OnClickListener listener = new DialogClickListener(this, 0);

            String positiveButtonText = this.getString(R.string.billing_success_dialog_positive_button_text);

            builder.setPositiveButton(positiveButtonText, listener);

            builder.create().show();
        }

    }

    @Override
    public final void onPurchasesReceived() {
    }

    @Override
    public final void onBillingServiceDisconnected() {
    }

    @Override
    public final void onClick(View v) {
        // Responds only to the start_meditation view and looks up the meditation by the daily
        // meditation id.
        if (v.getId() == R.id.start_meditation) {
            Meditation dailyMeditation = this.meditationDataManager.getMeditation(this.meditationDataManager.getDailyMeditationId());
            Context context = this.getContext();
            Intent intent = new Intent(context, MeditationActivity.class);
            int meditationId = dailyMeditation.getId();
            intent.putExtra("meditation_id", meditationId);
            // Sends -1 as the package id instead of the id of a real package.
            intent.putExtra("meditation_package_id", -1);
            context.startActivity(intent);
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Matches the registration in onResume, so no broadcasts are received while the fragment
        // is paused.
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(packagesReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Packages are reloaded on every resume, before the receiver is registered.
        this.loadPackages();
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(packagesReceiver, new IntentFilter("PACKAGES_LOADED"));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These managers are set here and are needed by onResume and by the click handlers.
        this.meditationDataManager = Managers.getInstance(this.getContext()).getMeditationDataManager();
        this.userManager = Managers.getInstance(this.getContext()).getUserManager();
        this.premiumLayout = view.findViewById(R.id.top_premium_layout);
        this.recyclerView = view.findViewById(R.id.recycler_view);
        int spacing = this.getResources().getDimensionPixelSize(R.dimen.grid_item_margin);
        this.recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing));
        this.recyclerView.setHasFixedSize(true);
        // Two columns, with spacing taken from the grid_item_margin dimension in pixels.
        this.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        view.findViewById(R.id.start_meditation).setOnClickListener(this);

        // Today's date in the default locale.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        ((NRobotoTextView)view.findViewById(R.id.date)).setText(dateFormat.format(new Date()));
        this.subscriptionManager = SubscriptionManager.getInstance(this.getContext());
        // The subscription manager is a shared instance, and this fragment becomes its data
        // callback.
        this.subscriptionManager.setSubscriptionDataCallback(this);
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        // Only SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED and SERVICE_DISABLED show a Play
        // services error dialog, each using request code 0.
        int errorCode = googleApi.isGooglePlayServicesAvailable(this.getContext());
        // Success and any other code show no dialog.
        switch(errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                googleApi.getErrorDialog(this.getActivity(), ConnectionResult.SERVICE_MISSING, 0).show();
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                googleApi.getErrorDialog(this.getActivity(), ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, 0).show();
                break;
            case ConnectionResult.SERVICE_DISABLED:
                googleApi.getErrorDialog(this.getActivity(), ConnectionResult.SERVICE_DISABLED, 0).show();
        }

    }
}
