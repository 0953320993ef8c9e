/*
 * Shows promo coupons in a list built on LoadingListAdapter, with a radio button for picking one
 * coupon. replaceItems decides for each coupon whether it is usable now: not expired, minimum
 * distance met, uses remaining, and inside one of two time slots. It writes enabled,
 * instructionText and descriptionText into a copy of each map, then orders the selected coupon
 * first, other usable ones next and unusable ones last. bindItem reads those keys back. The radio
 * click handler shares selectedCode and selectedPosition with binding. setSelectedCoupon has to
 * come before replaceItems, since both the sort and the distance check read its values.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class PromoAdapter extends LoadingListAdapter<PromoAdapter.PromoViewHolder> {

    /**
     * Code of the selected coupon, never null: setSelectedCoupon maps null to empty, and
     * deselecting resets it to empty.
     */
    private String selectedCode = "";
    private String selectedCarTypeIds = "";
    /**
     * Distance checked against each coupon's minDistance in replaceItems; with the default 0, only
     * coupons whose minimum is 0 or less pass.
     */
    private double minDistance = 0;
    /**
     * Adapter position of the checked row, or -1 when none is checked; bindItem also sets it
     * whenever it binds the selected coupon.
     */
    private int selectedPosition = -1;

    private PromoActionListener actionListener;

    public PromoAdapter(Context context, GeneralFunctions generalFunc) {
        super(context, generalFunc);
    }

    /**
     * A radio button cannot uncheck itself on click, so tapping the row that is already selected
     * arrives here still checked; that case unchecks it and clears the selection. Choosing a new
     * row refreshes the previously selected row so it rebinds unchecked. The listener then
     * receives the resulting code, which is empty after a deselect.
     */
    private void onRadioChecked(PromoViewHolder holder, String couponCode, String carTypeIds, View view) {
        if (holder.radioButton.isChecked()) {
            if (holder.getAdapterPosition() != selectedPosition) {
                selectedCode = couponCode;
                selectedCarTypeIds = carTypeIds;

                if (selectedPosition != -1) {
                    notifyItemChanged(selectedPosition);
                }

                selectedPosition = holder.getAdapterPosition();

            } else {
                holder.radioButton.setChecked(false);
                selectedCode = "";
                selectedCarTypeIds = "";
                selectedPosition = -1;
            }

            if (actionListener != null) {
                actionListener.onCouponSelected(selectedCode, selectedCarTypeIds);
            }
        }
    }

    /**
     * Tapping a usable row passes its coupon code and the map's detail text to onCouponApplied.
     */
    private void onItemSelected(String couponCode, String description, View view) {
        actionListener.onCouponApplied(couponCode, description);
    }

    /**
     * Unusable rows report a null code along with the detail text.
     */
    private void onExpiredItemClick(String description, View view) {
        actionListener.onCouponApplied(null, description);
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public void replaceItems(ArrayList<HashMap<String, String>> items) {
        ArrayList<HashMap<String, String>> enabledItems = new ArrayList<>();
        ArrayList<HashMap<String, String>> disabledItems = new ArrayList<>();
        ArrayList<HashMap<String, String>> sortedItems = new ArrayList<>();

        for (HashMap<String, String> item : items) {
            String couponCode = item.get("vCouponCode");
            String expiryDateStr = item.get("dExpiryDate");
            String start1 = item.get("startTime1");
            String end1 = item.get("endTime1");
            String start2 = item.get("startTime2");
            String end2 = item.get("endTime2");
            int numberLimit = generalFunctions.parseIntValue(0, item.get("remaining"));
            double minLimit = generalFunctions.parseDouble(0, item.get("minDistance"));

            String description = null;
            String additionalDescription = null;

            // The expiry is parsed as a date only, so it means the start of that day in the
            // device's default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date expiryDate = null;

            // A null or unparsable date leaves expiryDate null. Such a coupon later counts as not
            // expired and gets no countdown text.
            try {
                expiryDate = simpleDateFormat.parse(expiryDateStr == null ? "" : expiryDateStr);
            } catch (ParseException ignored) {
            }

            // "0000-00-00" is treated as no expiry. The countdown uses the largest truncated unit
            // that is above zero: an expiry 30 hours away gives 1 day, 20 hours gives 20 hours,
            // and 45 minutes gives 45 minutes. For an expiry already past, the zero or negative
            // count is replaced by the expired label below.
            if (!Objects.equals(expiryDateStr, "0000-00-00") && expiryDate != null) {
                long diff = expiryDate.getTime() - Calendar.getInstance().getTime().getTime();

                long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                if (days > 0) {
                    additionalDescription = String.format(context.getString(R.string.text_format_date_expire_promo), days);

                } else {
                    long hours = TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);

                    if (hours > 0) {
                        additionalDescription = String.format(context.getString(R.string.text_format_hour_expire_promo), hours);

                    } else {
                        long minutes = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);
                        additionalDescription = String.format(context.getString(R.string.text_format_minute_expire_promo), minutes);
                    }
                }
            }

            // A coupon counts as not expired when it has the zero date, no parsable date, or an
            // expiry later than the current time.
            boolean isNonExpired = Objects.equals(expiryDateStr, "0000-00-00") || expiryDate == null || expiryDate.after(Calendar.getInstance().getTime());
            // A minimum of 0 always passes. Otherwise the minimum must not exceed the distance
            // from setSelectedCoupon; for example, a minimum of 5 with a distance of 3.2 fails.
            boolean isInRange = minLimit <= minDistance || minLimit == 0;
            // A remaining count of 0 or less means the coupon has run out.
            boolean isLimitPromo = numberLimit <= 0;

            boolean isTimeRange = generalFunctions.isTimeInRange(start1, end1) || generalFunctions.isTimeInRange(start2, end2);

            String enabled = "false";

            // Only the first failing reason becomes the instruction text, checked in the order run
            // out, distance, then time slot. Expiry goes into the description text instead, so an
            // expired coupon that passes the other checks keeps a null instruction.
            if (isNonExpired && isInRange && !isLimitPromo && isTimeRange) {
                enabled = "true";
                description = "";

            } else {
                if (isLimitPromo) {
                    description = context.getResources().getString(R.string.text_promotions_run_out);

                } else if (minLimit > minDistance) {
                    description = String.format(context.getString(R.string.text_format_min_distance_promo), (int) minLimit);

                } else if (!isTimeRange) {
                    description = context.getResources().getString(R.string.text_not_in_time_slot);
                }

                if (!isNonExpired) {
                    additionalDescription = context.getResources().getString(R.string.text_expired);
                }
            }

            // Works on a shallow clone, so the caller's maps do not receive the three added keys.
            HashMap<String, String> newItem = (HashMap<String, String>) item.clone();
            newItem.put("enabled", enabled);
            newItem.put("instructionText", description);
            newItem.put("descriptionText", additionalDescription);

            // Selected coupon first, then the other usable ones, then the unusable ones
            if ("true".equals(enabled)) {
                // couponCode may be null here; since selectedCode is never null, Objects.equals
                // keeps a coupon without a code from sorting first.
                if (Objects.equals(couponCode, selectedCode)) {
                    sortedItems.add(newItem);

                } else {
                    enabledItems.add(newItem);
                }

            } else {
                disabledItems.add(newItem);
            }
        }

        sortedItems.addAll(enabledItems);
        sortedItems.addAll(disabledItems);

        // Hands the ordered list (selected, then usable, then unusable) to the base class.
        super.replaceItems(sortedItems);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    protected void bindItem(PromoViewHolder holder, HashMap<String, String> item) {
        String couponCode = item.get("vCouponCode");
        String description = item.get("tDescription");
        String detailDescription = item.get("detail");
        String imageUrl = item.get("image");
        String enabled = item.get("enabled");
        String instructionText = item.get("instructionText");
        String descriptionText = item.get("descriptionText");
        String carTypeIds = item.get("carTypeIds");

        holder.titleView.setText(description);

        // Each text is shown only when non-empty, and visibility is set in both branches because
        // rows are recycled.
        if (descriptionText != null && !descriptionText.isEmpty()) {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(descriptionText);

        } else {
            holder.descriptionView.setVisibility(View.GONE);
        }

        if (instructionText != null && !instructionText.isEmpty()) {
            holder.instructionView.setVisibility(View.VISIBLE);
            holder.instructionView.setText(instructionText);

        } else {
            holder.instructionView.setVisibility(View.GONE);
        }

        // For usable coupons, the radio state follows selectedCode on every bind. Binding the
        // selected coupon records its position, which keeps selectedPosition correct after
        // replaceItems reorders the rows. Usable coupons carry an empty instruction, so the
        // instruction view is hidden.
        if ("true".equals(enabled)) {
            if (selectedCode.equals(couponCode)) {
                holder.radioButton.setChecked(true);
                selectedPosition = holder.getAdapterPosition();

            } else {
                holder.radioButton.setChecked(false);
            }

            // Listeners are reassigned on each bind, so a recycled row captures the code and car
            // type ids of the coupon it now shows.
            holder.radioButton.setOnClickListener(v -> onRadioChecked(holder, couponCode, carTypeIds, v));
            holder.itemView.setOnClickListener(v -> onItemSelected(couponCode, detailDescription, v));

            holder.radioButton.setVisibility(View.VISIBLE);
            holder.instructionView.setVisibility(View.GONE);
            holder.descriptionView.setTextColor(context.getResources().getColor(R.color.secondary_06));
            holder.titleView.setTextColor(context.getResources().getColor(R.color.primary_text_color));

            // Glide uses the default promo drawable as both placeholder and error image. Without a
            // URL, any pending Glide request on the view is cleared first, so an older load for a
            // recycled row cannot overwrite the default drawable.
            if (imageUrl != null) {
                com.bumptech.glide.Glide.with(context)
                        .load(imageUrl)
                        .placeholder(R.drawable.default_leading_promo_image)
                        .error(R.drawable.default_leading_promo_image)
                        .into(holder.imageView);

            } else {
                com.bumptech.glide.Glide.with(context).clear(holder.imageView);
                holder.imageView.setImageResource(R.drawable.default_leading_promo_image);
            }

        } else {
            // Unusable coupons also clear any Glide request before setting the expired drawable,
            // for the same recycling reason. Their radio is hidden and their text is greyed with
            // neutral_06.
            com.bumptech.glide.Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.expire_leading_promo_image);
            holder.instructionView.setVisibility(View.VISIBLE);
            holder.radioButton.setVisibility(View.GONE);
            holder.descriptionView.setTextColor(context.getResources().getColor(R.color.neutral_06));
            holder.titleView.setTextColor(context.getResources().getColor(R.color.neutral_06));
            holder.itemView.setOnClickListener(v -> onExpiredItemClick(detailDescription, v));
        }
    }

    @Override
    protected PromoViewHolder createItemViewHolder(ViewGroup viewGroup) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_list_promo, viewGroup, false);

        return new PromoViewHolder(view);
    }

    /**
     * Neither value refreshes the list; they take effect on the next replaceItems, which uses them
     * for ordering and the distance check.
     */
    public void setSelectedCoupon(String code, double minDistance) {
        if (code == null) {
            selectedCode = "";

        } else {
            selectedCode = code;
        }

        this.minDistance = minDistance;
    }

    public void setActionListener(PromoActionListener listener) {
        actionListener = listener;
    }

    public static class PromoViewHolder extends ContentViewHolder {

        public TextView titleView;
        public TextView descriptionView;
        public TextView instructionView;
        public ImageView imageView;
        public MaterialRadioButton radioButton;

        public PromoViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.title_text_view);
            descriptionView = view.findViewById(R.id.description_text_view);
            instructionView = view.findViewById(R.id.instruction_text_view);
            imageView = view.findViewById(R.id.leading_image_view);
            radioButton = view.findViewById(R.id.radio_button);
        }
    }

    /**
     * onCouponSelected fires on radio changes, with an empty code after a deselect;
     * onCouponApplied fires on row taps, with a null code for unusable coupons.
     */
    public interface PromoActionListener {

        void onCouponApplied(String code, String description);

        void onCouponSelected(String code, String carTypeIds);
    }
}
