// Stand-in for ChatKit's message list adapter (com.github.stfalcon:chatkit is not served here). A
// RecyclerView adapter that shows each IMessage as a bubble with its text, its image (if the message
// is a MessageContentType.Image with a URL) and its time; the sender's own messages sit on the right.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessagesListAdapter<MESSAGE extends IMessage>
        extends RecyclerView.Adapter<MessagesListAdapter.MessageHolder> {

    private static final int TYPE_INCOMING = 0;
    private static final int TYPE_OUTGOING = 1;

    private final String senderId;
    private final ImageLoader imageLoader;
    /** Newest first: position 0 is the latest message, shown at the bottom of a reversed list. */
    private final List<MESSAGE> items = new ArrayList<>();
    private RecyclerView recyclerView;

    /**
     * @param senderId    the user id whose messages are the outgoing ones
     * @param imageLoader loads message images; null loads them with Glide
     */
    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    /** Adds a message as the newest one and, if asked, scrolls the list to it. */
    public void addToStart(MESSAGE message, boolean scroll) {
        // Unlike ChatKit, which also inserts a date header when the day changes, this stub adds
        // only the message item, so positions match messages one for one.
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The newest message is item 0, so a list without a manager gets a reversed vertical one.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(
                    new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, true));
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        MESSAGE message = items.get(position);
        boolean outgoing = message.getUser() != null && senderId != null
                && senderId.equals(message.getUser().getId());
        return outgoing ? TYPE_OUTGOING : TYPE_INCOMING;
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageHolder(parent.getContext(), viewType == TYPE_OUTGOING);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        // Unlike ChatKit, whose incoming bubbles show the sender's avatar through the image
        // loader, this stub binds only the text, image and time.
        MESSAGE message = items.get(position);

        String text = message.getText();
        holder.text.setText(text);
        holder.text.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

        String imageUrl = message instanceof MessageContentType.Image
                ? ((MessageContentType.Image) message).getImageUrl() : null;
        if (imageUrl == null) {
            holder.image.setVisibility(View.GONE);
            holder.image.setImageDrawable(null);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            if (imageLoader != null) {
                imageLoader.loadImage(holder.image, imageUrl, null);
            } else {
                Glide.with(holder.image).load(imageUrl).into(holder.image);
            }
        }

        holder.time.setText(message.getCreatedAt() == null ? ""
                : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(message.getCreatedAt()));
    }

    static final class MessageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView text;
        final TextView time;

        MessageHolder(Context context, boolean outgoing) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setGravity(outgoing ? Gravity.END : Gravity.START);
            int pad = dp(context, 8);
            row.setPadding(pad, pad / 2, pad, pad / 2);

            // Bubble colours, padding and text sizes are fixed in code here, whereas ChatKit takes
            // them from the MessagesList view's style attributes.
            LinearLayout bubble = new LinearLayout(context);
            bubble.setOrientation(LinearLayout.VERTICAL);
            bubble.setPadding(pad, pad, pad, pad);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(context, 12));
            background.setColor(outgoing ? 0xFFD6E6FF : 0xFFEEEEEE);
            bubble.setBackground(background);
            row.addView(bubble, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            image = new ImageView(context);
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            bubble.addView(image, new LinearLayout.LayoutParams(dp(context, 200), ViewGroup.LayoutParams.WRAP_CONTENT));

            text = new TextView(context);
            text.setTextColor(Color.BLACK);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            bubble.addView(text, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            time = new TextView(context);
            time.setTextColor(Color.GRAY);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            timeParams.gravity = Gravity.END;
            bubble.addView(time, timeParams);
        }

        private static int dp(Context context, int value) {
            return Math.round(value * context.getResources().getDisplayMetrics().density);
        }
    }
}
