/*
 * Shows a list of meditations as one TextView row each, holding the meditation's name, and reports
 * taps to a PackageClickHandler by row position. The list is untyped and each element is cast to
 * Meditation when bound, so it must hold only Meditation objects.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrovan.nefes.R;
import com.telrovan.nefes.model.Meditation;

import java.util.ArrayList;

import listener.PackageClickHandler;

/**
 * One row per meditation of a package, showing its name.
 */
public final class MeditationAdapter extends RecyclerView.Adapter<MeditationAdapter.ViewHolder> {
    /**
     * The caller's list object itself is kept and read on every bind and count.
     */
    public final ArrayList meditations;
    public final PackageClickHandler clickHandler;

    public MeditationAdapter(ArrayList meditations, PackageClickHandler clickHandler) {
        this.meditations = meditations;
        this.clickHandler = clickHandler;
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root view must be a TextView, because it is cast directly and also serves
        // as the holder's name view.
        TextView view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meditation, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The position is read when the tap happens, not when the holder is created, because a
        // recycled holder is rebound to other rows. While an update is pending, getAdapterPosition
        // can return NO_POSITION (-1), and that value is passed on unchanged.
        view.setOnClickListener(v -> clickHandler.onItemClick(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(((Meditation) meditations.get(position)).getName());
    }

    @Override
    public final int getItemCount() {
        return meditations.size();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public ViewHolder(TextView view) {
            super(view);
            name = view;
        }
    }
}
