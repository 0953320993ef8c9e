/*
 * Runs the chat screen for one trip. onCreate reads the trip and receiver ids, builds a ChatKit
 * list adapter, registers a push receiver and asks MesDetailPresenterImpl for the messages.
 * showConversation and showNoConversation switch between the list and the empty text and set
 * conversationShown. The push receiver reads that flag to choose between refreshing the shared
 * ChatDataManager and asking the presenter again. onDestroy unregisters the receiver and stops the
 * manager's listening.
 */
package com.gv.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.general.files.ChatDataManager;
import com.general.files.GeneralFunctions;
import com.google.android.material.appbar.MaterialToolbar;
import com.goviet.passenger.R;
import com.model.MesDetailModel;
import com.model.chat.Message;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import app.attrs.MesDetailPresenter;
import app.attrs.MesDetailView;
import app.util.passenger.AppConstants;

/**
 * The chat with the driver of a trip (extras "tripId" and "idb", the driver's id). The presenter
 * finds the trip's conversation and streams its messages into the list; until the trip has a
 * message, a "no messages yet" text shows instead. A chat push for this trip makes the screen
 * read the conversation again.
 */
public class MesDetailActivity extends BaseActivity implements MesDetailView {
    /** ChatKit user id of the passenger's own messages, as the presenter sets it. */
    private static final String OWN_SENDER_ID = "0";

    /**
     * Read from the "tripId" extra. The push receiver compares it with a push's Content to pick
     * out this trip's chats, and it is sent with each new message.
     */
    public String tripId;
    /**
     * The driver's id from the "idb" extra. It is sent as each message's receiver and handed out
     * through getReceiverId.
     */
    String receiverId;

    MaterialToolbar toolbar;
    RecyclerView messagesList;
    TextView noConversationText;
    EditText messageInput;
    ImageButton sendButton;

    private MessagesListAdapter<Message> messagesAdapter;
    private MesDetailPresenter presenter;
    /**
     * True only while the message list is on screen. The push receiver uses it to choose between
     * refreshing the stream and asking the presenter to look up the conversation again.
     */
    private boolean conversationShown = false;

    private final BroadcastReceiver chatPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra(AppConstants.EXTRA_MESSAGE);
            // Both checks must pass: the push's Message must be "Chated" and its Content must
            // equal tripId, so chats about other trips are ignored. TextUtils.equals also matches
            // when both are null.
            if ("Chated".equals(GeneralFunctions.getJsonValue("Message", message))
                    && TextUtils.equals(tripId, GeneralFunctions.getJsonValue("Content", message))) {
                // Once the list shows, refreshing ChatDataManager is enough. Before that, no
                // conversation was shown, so loadMessages runs the lookup again.
                if (conversationShown) {
                    ChatDataManager.getInstance().refresh();
                } else {
                    presenter.loadMessages(tripId);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mes_detail);

        tripId = getIntent().getStringExtra("tripId");
        receiverId = getIntent().getStringExtra("idb");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_chat_with_driver);
        }

        messagesList = findViewById(R.id.messagesList);
        noConversationText = findViewById(R.id.noConversationText);
        messageInput = findViewById(R.id.messageInput);
        sendButton = findViewById(R.id.sendButton);

        // Messages whose sender id equals OWN_SENDER_ID are drawn as the user's own. No image
        // loader is passed.
        messagesAdapter = new MessagesListAdapter<>(OWN_SENDER_ID, null);
        messagesList.setAdapter(messagesAdapter);

        sendButton.setOnClickListener(v -> sendMessage());

        IntentFilter filter = new IntentFilter(AppConstants.ACTION_PUSH_MESSAGE);
        // From Android 13 the export flag can be passed, and RECEIVER_NOT_EXPORTED keeps other
        // apps' broadcasts out. Older versions only have the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(chatPushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(chatPushReceiver, filter);
        }

        presenter = new MesDetailPresenterImpl(this);
        // The first load. A later push for this trip runs it again while the list is still hidden.
        presenter.loadMessages(tripId);
    }

    private void sendMessage() {
        // Blank or whitespace-only input sends nothing and leaves the box as it is.
        String text = messageInput.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        // The sender id is the passenger prefix plus the member id, the time is the current epoch
        // milliseconds and the type is always "text".
        MesDetailModel message = new MesDetailModel(ChatDataManager.PASSENGER_PREFIX + generalFunctions.getMemberId(),
                receiverId, System.currentTimeMillis(), text, "text", tripId);
        presenter.sendMessage(message);
        // The box is cleared right after the presenter call returns, whatever becomes of the
        // message.
        messageInput.setText("");
    }

    public void showNoConversation() {
        conversationShown = false;
        messagesList.setVisibility(View.GONE);
        noConversationText.setVisibility(View.VISIBLE);
    }

    public void showConversation() {
        conversationShown = true;
        noConversationText.setVisibility(View.GONE);
        messagesList.setVisibility(View.VISIBLE);
    }

    public MessagesListAdapter<Message> getMessagesAdapter() {
        return messagesAdapter;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getReceiverId() {
        return receiverId;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, then stops the shared ChatDataManager
        // so it stops listening once the screen is gone.
        unregisterReceiver(chatPushReceiver);
        ChatDataManager.getInstance().stopListening();
        super.onDestroy();
    }
}
