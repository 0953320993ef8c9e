/*
 * Base adapter for lists loaded page by page, such as booking history. It owns the item maps and
 * always adds two rows after them: a loading footer at index items.size() and a fixed-height
 * spacer after that. Subclasses supply createItemViewHolder and bindItem for content rows, while
 * this class maps positions to view types, builds the footer and spacer, and forwards content
 * binds. Callers append pages with addItems, reset with replaceItems, and toggle the loading
 * indicator with showFooter and hideFooter.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class LoadingListAdapter<T extends LoadingListAdapter.ContentViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context context;
    protected final GeneralFunctions generalFunctions;
    /**
     * Created here and never replaced; getItems returns this same list, so outside changes to it
     * are not announced to the RecyclerView.
     */
    private final ArrayList<HashMap<String, String>> items;
    protected ItemClickListener itemClickListener;
    private boolean footerVisible = false;

    public LoadingListAdapter(Context context, GeneralFunctions generalFunctions) {
        this.context = context;
        this.items = new ArrayList<>();
        this.generalFunctions = generalFunctions;
    }

    public void addItems(ArrayList<HashMap<String, String>> items) {
        this.items.addAll(items);
        // The inserted range starts where the old list ended: with 10 items and a page of 5, the
        // list grows to 15 and rows 10 to 14 are announced.
        notifyItemRangeInserted(this.items.size() - items.size(), items.size());
    }

    // Items plus the loading footer and the bottom spacer
    @Override
    public int getItemCount() {
        return items.size() + 2;
    }

    // 1 = item, 2 = loading footer, 3 = bottom spacer
    @Override
    public int getItemViewType(int position) {
        // With an empty list the footer sits at position 0 and the spacer at 1, so the footer can
        // show before any item arrives.
        if (position == items.size() + 1) {
            return 3;
        }

        if (position == items.size()) {
            return 2;
        }

        return 1;
    }

    protected abstract T createItemViewHolder(ViewGroup parent);

    public ArrayList<HashMap<String, String>> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    protected abstract void bindItem(T holder, HashMap<String, String> item);

    public void replaceItems(ArrayList<HashMap<String, String>> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void showFooter() {
        footerVisible = true;
        // Rebinds only the footer row, whose index equals the item count, so onBindViewHolder
        // applies the new visibility.
        notifyItemChanged(items.size());
    }

    public void hideFooter() {
        footerVisible = false;
        notifyItemChanged(items.size());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The spacer row has nothing to bind.
        if (position == getItems().size() + 1) {
            return;
        }

        if (holder instanceof FooterViewHolder) {
            holder.itemView.setVisibility(footerVisible ? View.VISIBLE : View.GONE);
        } else if (holder instanceof ContentViewHolder) {
            // The unchecked cast relies on createItemViewHolder returning a T for view type 1.
            bindItem((T) holder, items.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.footer_list, parent, false);
            return new FooterViewHolder(view);
        }

        if (viewType == 1) {
            return createItemViewHolder(parent);
        }

        // Any view type other than 1 or 2 gets the spacer, a bare view 72dp tall and zero width
        // that leaves room below the last row.
        View view = new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(0, context.getResources().getDimensionPixelSize(R.dimen.spacing_72dp)));
        return new SpacerViewHolder(view);
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        LinearLayout footerLayout;

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            // The root of the footer_list layout must be a LinearLayout for this cast to succeed.
            footerLayout = (LinearLayout) itemView;
        }
    }

    private static class SpacerViewHolder extends RecyclerView.ViewHolder {
        public SpacerViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    protected abstract static class ContentViewHolder extends RecyclerView.ViewHolder {
        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public interface ItemClickListener {
        void onItemClicked(HashMap<String, String> item);
    }
}
