/*
 * Adapter for the package grid. Each cell shows a MeditationPackage's name, a lock that is hidden
 * for free packages, and an icon that Glide loads from Firebase Storage through
 * StorageImageLoader. A tap reports the holder's current adapter position to the q4
 * PackageClickHandler.
 */
package q4;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.storage.FirebaseStorage;
import com.telrovan.nefes.R;
import com.telrovan.nefes.model.MeditationPackage;

import java.util.List;

/**
 * Package grid cells: name, icon from storage, and a lock on packages that are not free.
 */
public final class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.ViewHolder> {
    /**
     * Not final; every bind and count reads whichever list is currently assigned.
     */
    public List packages;
    public final PackageClickHandler clickHandler;

    public PackageAdapter(List packages, PackageClickHandler clickHandler) {
        this.packages = packages;
        this.clickHandler = clickHandler;
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_package, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The position is taken when the tap happens, because holders are recycled across rows.
        view.setOnClickListener(v -> clickHandler.onPackageClick(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        MeditationPackage meditationPackage = (MeditationPackage) packages.get(position);
        holder.name.setText(meditationPackage.getName());
        // Both branches set the visibility, because a recycled holder still carries the previous
        // package's lock state.
        holder.lock.setVisibility(meditationPackage.getIsFree() ? View.GONE : View.VISIBLE);
        // For example, icon daily_meditation.png resolves to v2/images/daily_meditation.png.
        // Loading into the view replaces any earlier request on the recycled ImageView, so a late
        // icon does not appear in the wrong cell.
        Glide.with(holder.icon)
                .load(FirebaseStorage.getInstance().getReference().child("v2/images/" + meditationPackage.getIcon()))
                .into(holder.icon);
    }

    @Override
    public final int getItemCount() {
        return packages.size();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final ImageView icon;
        public final ImageView lock;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            icon = view.findViewById(R.id.icon);
            lock = view.findViewById(R.id.lock);
        }
    }
}
