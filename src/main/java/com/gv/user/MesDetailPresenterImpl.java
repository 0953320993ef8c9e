/*
 * Presents a trip's chat for the signed-in passenger. loadMessages asks ChatDataManager for the
 * conversation key of this passenger and trip, switches the activity between its no-conversation
 * and conversation views, then subscribes to that conversation and puts each incoming message for
 * the activity's current trip at the top of the chatkit adapter. sendMessage hands a model to
 * ChatMessageSender and, on success, reruns loadMessages while no conversation key is known, so
 * the first message sent on a trip starts the live listener. The conversation key and trip id are
 * the state these two paths share.
 */
package com.gv.user;

import android.text.TextUtils;
import android.util.Log;

import com.general.files.ChatDataManager;
import com.general.files.ChatMessageSender;
import com.general.files.GeneralFunctions;
import com.general.files.MesDetailCallback;
import com.general.files.SendMessageCallback;
import com.model.MesDetailModel;
import com.model.User;
import com.model.chat.Message;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.ui.BasePresenterImpl;

import java.util.Date;
import java.util.UUID;

import app.util.passenger.DateParser;

import app.attrs.MesDetailPresenter;
import app.attrs.MesDetailView;

public class MesDetailPresenterImpl extends BasePresenterImpl<MesDetailView> implements MesDetailPresenter {
    private String logTag = "MesDetailPresenterImpl";
    private String conversationKey;
    GeneralFunctions userSession;

    String chatUserId;
    private String tripId;

    public MesDetailPresenterImpl(MesDetailView view) {
        super(view);
        this.userSession = new GeneralFunctions(view.getContext());

        // Chat id has the form "passenger_<memberId>"; the same form is rebuilt when sorting
        // incoming messages into own and other side.
        chatUserId = new StringBuilder().append("passenger_").append(userSession.getMemberId()).toString();
    }


    @Override
    public void loadMessages(String tripId) {
        // Stored so a later successful send can retry the lookup for this trip.
        this.tripId = tripId;
        ChatDataManager.getInstance().findConversation(chatUserId, tripId, new MesDetailCallback() {
            @Override
            public void onResult(String conversationKey) {
                MesDetailPresenterImpl.this.conversationKey = conversationKey;
                // Null means no conversation exists yet; an empty key still shows the conversation
                // view but stops at the check below, before any listener is attached. The casts
                // require the view to be a MesDetailActivity.
                if (MesDetailPresenterImpl.this.conversationKey == null) {
                    ((MesDetailActivity) getView()).showNoConversation();
                    return;
                } else {
                    ((MesDetailActivity) getView()).showConversation();
                }
                if (TextUtils.isEmpty(conversationKey)) {
                    return;
                }
                ChatDataManager.getInstance().listenMessages(conversationKey, new MesDetailCallback() {
                    @Override
                    public void onData(MesDetailModel detail) {
                        Log.d("DATA", "onData: " + detail.toString());
                        // Ignores messages whose trip id differs from the trip the activity is
                        // showing now.
                        if (detail.getTripId().equals(((MesDetailActivity) getView()).tripId)) {
                            MessagesListAdapter<Message> mAdapter = ((MesDetailActivity) getView()).getMessagesAdapter();
                            // A random id is created for each message the adapter receives.
                            String id = UUID.randomUUID().toString();
                            // "0" marks messages sent by this passenger, "1" the other side
                            String type = (("passenger_" + userSession.getMemberId()).equals(detail.getFromID())) ? "0" : "1";
                            com.model.chat.User user = new com.model.chat.User(type, detail.getFromID(), "", new User(), true);
                            String sendText;
                            sendText = detail.getContent();
                            Date date = DateParser.parse(detail.getTimestamp());
                            Message message = new Message(id, user, sendText, date);
                            // Inserts at the newest end and scrolls to it.
                            mAdapter.addToStart(message, true);
                        }
                    }

                    @Override
                    public void onResult(String error) {

                    }
                });

            }

            @Override
            public void onData(MesDetailModel detail) {

            }
        });
    }

    @Override
    public void sendMessage(MesDetailModel mesDetailModel) {
        Log.d("12312321321321", "addMessenger: " + chatUserId + "    " + getView().getReceiverId());

        ChatMessageSender.getInstance().sendMessage(mesDetailModel, chatUserId, getView().getReceiverId(), new SendMessageCallback() {
            @Override
            public void onSuccess(Void aVoid) {
                // Only when the lookup found no key (for example, before the first message
                // existed) and a trip is known.
                if(TextUtils.isEmpty(conversationKey) && !TextUtils.isEmpty(tripId)) {
                    loadMessages(tripId);
                }
            }

            @Override
            public void onFailure(String error) {
                userSession.showMessage("", error);

            }

            @Override
            public void onError(String error) {
                userSession.showError();

            }
        });
    }


    @Override
    public void onTripChanged(String noti_tripId) {

    }
}
