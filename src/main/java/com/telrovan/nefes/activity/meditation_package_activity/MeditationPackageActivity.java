/*
 * Package detail screen: it looks up the package whose id arrives in the intent extras and, on
 * each resume, shows its name, its icon from Firebase Storage and a vertical list of its
 * meditations. The list scrolls to just above the last completed meditation. Tapping a row opens
 * MeditationActivity with the meditation_id and meditation_package_id extras that screen reads.
 */
package com.telrovan.nefes.activity.meditation_package_activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.telrovan.nefes.R;
import com.telrovan.nefes.activity.meditation_activity.MeditationActivity;
import com.telrovan.nefes.manager.Managers;
import com.telrovan.nefes.manager.meditation_data_manager.interfaces.IMeditationDataManager;
import com.telrovan.nefes.manager.user_manager.interfaces.IUserManager;
import com.telrovan.nefes.model.Meditation;
import com.telrovan.nefes.model.MeditationPackage;

import adapters.MeditationAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import listener.PackageClickHandler;

public class MeditationPackageActivity extends AppCompatActivity implements PackageClickHandler {

    public static final int DEFAULT_VALUE = 0;

    public MeditationPackage meditationPackage;
    public IMeditationDataManager meditationDataManager;
    public ArrayList meditations;
    public IUserManager userManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_meditation_package_detail);
        findViewById(R.id.back_btn).setOnClickListener(view -> finish());

        Bundle extras = getIntent().getExtras();
        // A missing id key yields 0, which is then looked up like any other id.
        int id = extras.getInt("id");
        meditationDataManager = Managers.getInstance(this).getMeditationDataManager();
        meditationPackage = meditationDataManager.getMeditationPackage(id);
        userManager = Managers.getInstance(this).getUserManager();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Building the view in onResume means that returning from a meditation rebuilds the list
        // and recomputes the scroll with fresh completion state.
        if (meditationPackage != null) {
            final TextView name = findViewById(R.id.name);
            name.setText(meditationPackage.getName());

            final ImageView image = findViewById(R.id.icon);
            FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
            StorageReference storageReference = firebaseStorage.getReference();
            com.bumptech.glide.Glide.with(this).load(storageReference.child("v2/images/" + meditationPackage.getIcon())).into(image);

            final RecyclerView recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);

            final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            meditations = meditationDataManager.getMeditationsForPackage(meditationPackage);

            // This activity is the adapter's click handler; onItemClick below is that callback.
            MeditationAdapter adapter = new MeditationAdapter(meditations, this);
            recyclerView.setAdapter(adapter);


            // Every completed meditation triggers a scroll, so the last one decides, landing one
            // row above it; e.g. completed rows 0, 1 and 4 scroll to 0, 0 and then 3.
            for (int i = 0; i < meditations.size(); i++) {
                boolean meditationCompleted = userManager.isMeditationCompleted(((Meditation) meditations.get(i)).getId());
                if (meditationCompleted) {
                    int position = i == DEFAULT_VALUE ? DEFAULT_VALUE : i - 1;
                    recyclerView.scrollToPosition(position);
                }
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        // position indexes the same meditations list that the adapter displays.
        final int meditationId = ((Meditation) meditations.get(position)).getId();
        final int packageId = meditationPackage.getId();
        Intent intent = new Intent(MeditationPackageActivity.this, MeditationActivity.class);
        intent.putExtra("meditation_id", meditationId);
        intent.putExtra("meditation_package_id", packageId);
        startActivity(intent);
    }
}
