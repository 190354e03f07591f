/*
 * Binds each FilterItem of a caller-owned list to a row inflated from R.layout.item_effect,
 * showing its name in the accent colour when the item reports selected and in white otherwise. A
 * tap reports the row's current adapter position to the listener set with setListener. The adapter
 * never changes selection itself, so the caller must call FilterItem.setSelected and notify the
 * adapter for the colours to move.
 */
package app.glitch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.glitch.model.FilterItem;

import com.zinzsoft.star.videostar.videomaker.vlog.editor.R;

import java.util.List;

/**
 * The effect strip: one entry per FilterItem, the selected one set apart by colour.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {

    public interface EffectSelectListener {
        void onEffectSelected(int position);
    }

    private final Context context;
    private final List<FilterItem> items;
    private EffectSelectListener listener;

    public EffectAdapter(Context context, List<FilterItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns this so the call can be chained after the constructor; with no listener set, taps do
     * nothing.
     */
    public EffectAdapter setListener(EffectSelectListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FilterItem item = items.get(position);
        holder.name.setText(item.getName());
        holder.name.setTextColor(ContextCompat.getColor(context, item.isSelected() ? R.color.colorAccent : R.color.colorWhite));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind time, so rows added or
            // removed since binding still report the right index. NO_POSITION, which is seen
            // during a pending layout change, is dropped.
            int clicked = holder.getAdapterPosition();
            if (listener != null && clicked != RecyclerView.NO_POSITION) {
                listener.onEffectSelected(clicked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvEffectName);
        }
    }
}
