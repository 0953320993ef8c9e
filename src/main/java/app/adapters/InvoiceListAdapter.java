/*
 * Lists invoice entries with company name and tax code and lets the user pick one with a radio
 * button. The choice is kept as the entry's "id" in selectedId, which callers read directly; every
 * bind compares a row's id with it to check or uncheck that row's radio. A tap updates selectedId
 * and rebinds the old and new rows so only the matching row stays checked. A chip marks the entry
 * whose "iDefault" is "1".
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;

import java.util.ArrayList;
import java.util.HashMap;

public class InvoiceListAdapter extends RecyclerView.Adapter<InvoiceListAdapter.InvoiceViewHolder> {
    public GeneralFunctions generalFunctions;
    private final Context context;
    private final ArrayList<HashMap<String, String>> invoices;

    /**
     * Starts at "0", so no row shows checked unless an entry's id is "0" or a caller sets this
     * first.
     */
    public String selectedId = "0";
    /**
     * Set during bind to the position of the row whose id matches selectedId, so the next tap
     * knows which row to rebind as unchecked.
     */
    public int selectedPosition = -1;

    public InvoiceListAdapter(Context context, ArrayList<HashMap<String, String>> invoices, GeneralFunctions generalFunctions) {
        this.context = context;
        this.invoices = invoices;
        this.generalFunctions = generalFunctions;
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    @Override
    public void onBindViewHolder(InvoiceViewHolder holder, int position) {
        holder.bindInvoice(invoices.get(position));
    }

    @Override
    public InvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_input_list_invoice, parent, false);
        return new InvoiceViewHolder(itemView);
    }

    /**
     * An inner class so the holder can read and write the adapter's selection fields and call its
     * notify methods.
     */
    public class InvoiceViewHolder extends RecyclerView.ViewHolder {
        private final RadioButton radioButton;
        private final Chip defaultChip;
        private final TextView companyView, taxCodeView;

        public InvoiceViewHolder(View itemView) {
            super(itemView);

            radioButton = itemView.findViewById(R.id.rb_name_invoice);
            defaultChip = itemView.findViewById(R.id.chip_default);
            companyView = itemView.findViewById(R.id.company_text_view);
            taxCodeView = itemView.findViewById(R.id.tax_code_text_view);

            radioButton.setOnClickListener(v -> onRadioClicked(v));
        }

        private void onRadioClicked(View v) {
            // With position 2 selected and a tap on position 5: selectedId takes entry 5's id,
            // position 2 rebinds unchecked, and position 5 rebinds checked and sets
            // selectedPosition to 5.
            selectedId = invoices.get(getAdapterPosition()).get("id");
            notifyItemChanged(selectedPosition);
            notifyItemChanged(getAdapterPosition());
        }

        public void bindInvoice(HashMap<String, String> invoice) {
            companyView.setText(invoice.get("companyName"));
            taxCodeView.setText(invoice.get("taxCode"));
            if (selectedId.equals(invoice.get("id"))) {
                radioButton.setChecked(true);
                selectedPosition = getAdapterPosition();
            } else {
                radioButton.setChecked(false);
            }

            // Both branches set visibility so a recycled holder does not keep the chip from an
            // earlier default entry.
            if ("1".equals(invoice.get("iDefault"))) {
                defaultChip.setVisibility(View.VISIBLE);
            } else {
                defaultChip.setVisibility(View.GONE);
            }
        }
    }
}
