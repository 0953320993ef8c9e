/*
 * Shows invoice entries, each a map of strings, in a RecyclerView and reports row taps to an
 * optional listener. The adapter keeps the caller's list by reference, so changes to that list
 * show once the caller notifies the adapter. Each row's holder fills in the company name and tax
 * code, and shows a chip when the entry is marked as the default.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.general.files.GeneralFunctions;
import com.google.android.material.chip.Chip;
import com.goviet.passenger.R;

import java.util.ArrayList;
import java.util.HashMap;

public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.InvoiceViewHolder> {

    private final ArrayList<HashMap<String, String>> items;
    public GeneralFunctions generalFunc;
    private OnInvoiceClickListener listener;

    public InvoiceAdapter(ArrayList<HashMap<String, String>> infosList, GeneralFunctions generalFunc,  OnInvoiceClickListener listener) {
        this.items = infosList;
        this.generalFunc = generalFunc;
        this.listener = listener;
    }

    @Override
    public InvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_invoice, parent, false);
        return new InvoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InvoiceViewHolder holder, int position) {
        HashMap<String, String> invoiceData = items.get(position);
        holder.bind(invoiceData);
        // The position is captured when the row is bound, so the listener receives that index even
        // if the list has shifted without a rebind.
        holder.itemView.setOnClickListener(view -> {
            onItemClicked(position, view);
        });
    }

    private void onItemClicked(int position, View view) {
        // With a null listener, taps do nothing.
        if (listener != null) {
            listener.onInvoiceClick(view, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class InvoiceViewHolder extends RecyclerView.ViewHolder {

        private final TextView companyView;
        private final TextView taxCodeView;
        private final Chip defaultChip;

        public InvoiceViewHolder(View itemView) {
            super(itemView);
            companyView = itemView.findViewById(R.id.tv_invoice_company);
            taxCodeView = itemView.findViewById(R.id.tv_invoice_tax_code);
            defaultChip = itemView.findViewById(R.id.chip_default);
        }

        public void bind(HashMap<String, String> invoiceData) {
            companyView.setText(invoiceData.get("companyName"));
            taxCodeView.setText(invoiceData.get("taxCode"));
            String defaultValue = invoiceData.get("iDefault");
            // Only the exact string "1" marks the default, so a missing key or any other value
            // hides the chip. Setting GONE explicitly also clears a chip left visible by a
            // recycled row.
            if ("1".equals(defaultValue)) {
                defaultChip.setVisibility(View.VISIBLE);
            } else {
                defaultChip.setVisibility(View.GONE);
            }
        }
    }

    public interface OnInvoiceClickListener {
        void onInvoiceClick(View view, int position);
    }
}
