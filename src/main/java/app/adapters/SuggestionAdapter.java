/*
 * Shows suggestion cards with a banner image and title, and turns a tap into an action chosen by
 * the suggestion's URL. Known "action:" values either call SuggestionActionListener with a service
 * key and an optional Boolean, or open the delivery or invite screen directly with the user
 * profile JSON; any other URL goes to DeepLinkHandler. Banners load through Glide from the
 * suggestion's image URL, with a placeholder drawable while loading, on error, or when no URL is
 * given.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.bumptech.glide.Glide;
import com.general.files.ActivityNavigator;
import com.goviet.passenger.R;
import com.gv.user.DeliveryActivity;
import com.gv.user.InviteFriendsActivity;
import com.model.response.SuggestionData;

import util.DeepLinkHandler;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {

    /**
     * Receives the car, taxi, truck and bike actions; the delivery and share actions bypass it.
     */
    private final SuggestionActionListener actionListener;
    private String userProfileJson;
    /**
     * May arrive null; getItemCount swaps in an empty list the first time it runs, after which
     * binds read a non-null list.
     */
    private List<SuggestionData> suggestions;
    private Activity activity;
    public SuggestionAdapter(Activity activity, String userProfileJson, List<SuggestionData> suggestions, SuggestionActionListener actionListener ) {
        this.activity = activity;
        this.userProfileJson = userProfileJson;
        this.suggestions = suggestions;
        this.actionListener = actionListener;
    }


    @Override
    public int getItemCount() {
        if (null == suggestions) {
            suggestions = new ArrayList<>();
        }

        return suggestions.size();
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {

        SuggestionData suggestion = suggestions.get(position);

        if(!TextUtils.isEmpty(suggestion.getVImage())) {
            Glide.with(activity).load(suggestion.getVImage())
                    .placeholder(R.drawable.empty_placeholder)
                    .error(R.drawable.empty_placeholder)
                    .into(holder.bannerView);
        } else {
            // Loading the placeholder, rather than skipping the load, replaces any banner a
            // recycled holder showed for an earlier suggestion.
            Glide.with(activity).load(R.drawable.empty_placeholder)
                    .placeholder(R.drawable.empty_placeholder)
                    .error(R.drawable.empty_placeholder)
                    .into(holder.bannerView);

        }

        // Falls back to an empty title so a recycled holder does not keep an earlier suggestion's
        // title.
        holder.titleView.setText(!TextUtils.isEmpty(suggestion.getVTitle()) ? suggestion.getVTitle() : "");

        holder.itemHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty URL makes the tap do nothing.
                if(suggestion.getVUrl() != null && !TextUtils.isEmpty(suggestion.getVUrl())){
                    switch (suggestion.getVUrl()) {
                        case "action:book_car":
                            // Car and truck bookings pass true as the Boolean, taxi and bike pass
                            // null; what that value means is up to the listener.
                            actionListener.onSuggestionAction("gocar", true);
                            break;
                        case "action:book_ship":
                            Bundle bn_suggestion = new Bundle();
                            // Logs an analytics event with an empty bundle before opening the
                            // delivery screen, which receives the profile JSON under
                            // "USER_PROFILE_JSON".
                            App.getInstance().getAnalytics().logEvent("passenger_request_delivery_pressed", bn_suggestion);
                            final Intent intent_del = new Intent(activity, DeliveryActivity.class);
                            intent_del.putExtra("USER_PROFILE_JSON", userProfileJson);
                            activity.startActivity(intent_del);
                            break;
                        case "action:book_taxi":
                            actionListener.onSuggestionAction("gotaxi", null);
                            break;
                        case "action:book_truck":
                            actionListener.onSuggestionAction("gotruck", true);
                            break;
                        case "action:book_bike":
                            actionListener.onSuggestionAction("gobike", null);
                            break;
                        case "action:share":
                            Bundle bn_refer = new Bundle();
                            // The invite screen gets the same profile JSON under a different key,
                            // "UserProfileJson", and is opened through ActivityNavigator.
                            bn_refer.putString("UserProfileJson", userProfileJson);
                            new ActivityNavigator(activity).startActivity(InviteFriendsActivity.class, bn_refer );
                            break;
                        default:
                            // Any URL not matched above, including unknown "action:" values, is
                            // handed to the deep link handler together with the hosting activity.
                            DeepLinkHandler.handleLink(activity, suggestion.getVUrl());
                            break;
                    }

                }
            }
        });
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_item, parent, false);
        return new SuggestionViewHolder(itemView);
    }

    public interface SuggestionActionListener {
        /**
         * action is a service key; in this adapter's calls param is true for car and truck and
         * null for taxi and bike.
         */
        void onSuggestionAction(String action, Boolean param);
    }

    public static class SuggestionViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        LinearLayout itemHolder;
        ImageView bannerView;
        TextView titleView;

        SuggestionViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.cardView);
            itemHolder = view.findViewById(R.id.itemHolder);
            bannerView = view.findViewById(R.id.banner);
            titleView = view.findViewById(R.id.title);
        }
    }
}
