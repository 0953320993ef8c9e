/*
 * Shows the user's referral code and shares it as plain text. onCreateView reads the profile JSON
 * back from the arguments, finds the views and calls populateViews, which fills the labels from
 * LocaleStrings and stores the code read from the profile. ShareClickListener then builds a send
 * intent from that stored code and shows a chooser.
 */
package com.zalnevan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;
import com.ui.MaterialRippleLayout;

import app.locale.LocaleStrings;

import app.util.passenger.PassengerUtils;

public class InviteFriendsFragments extends Fragment {
    String userProfileJson = "";
    GeneralFunctions utils;
    String refCode = "";
    private Button shareButton;
    TextView titleLabel;
    TextView inviteCodeText;
    ImageView inviteImage;
    TextView detailText;
    TextView shareText;


    public static InviteFriendsFragments newInstance(String str) {
        InviteFriendsFragments fragments = new InviteFriendsFragments();
        fragments.userProfileJson = str;
        // Kept in the arguments too, so a fragment the system re-creates still has the profile.
        Bundle args = new Bundle();
        args.putString("UserProfileJson", str);
        fragments.setArguments(args);
        return fragments;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_invitefriend, viewGroup, false);

        utils = new GeneralFunctions(getContext());
        if (getArguments() != null) {
            // When arguments exist they replace the field outright, including with null if the key
            // is absent.
            userProfileJson = getArguments().getString("UserProfileJson");
        }
        titleLabel = view.findViewById(R.id.shareTxtLbl);
        inviteCodeText = view.findViewById(R.id.invitecodeTxt);
        shareText = view.findViewById(R.id.shareTxt);
        detailText = view.findViewById(R.id.detailTxt);
        inviteImage = view.findViewById(R.id.inviteQueryImg);
        // The share button is the child view inside the ripple wrapper, not the wrapper itself.
        shareButton = (Button) ((MaterialRippleLayout) view.findViewById(R.id.btn_type3)).getChildView();
        // Gives the button a fresh id; ShareClickListener compares clicks against this id, so the
        // two must stay in step.
        shareButton.setId(PassengerUtils.newViewId());
        // Must come after the view lookups, since it writes into all of those views.
        populateViews();
        shareButton.setOnClickListener(new ShareClickListener());
        return view;
    }

    public void populateViews() {
        shareButton.setText(LocaleStrings.getInstance().inviteFriend);
        detailText.setText(LocaleStrings.getInstance().details);
        shareText.setText(LocaleStrings.getInstance().inviteFriendShare);
        titleLabel.setText(LocaleStrings.getInstance().inviteFriendShare);
        String invitecode = GeneralFunctions.getJsonValue("vRefCode", userProfileJson);
        // Kept untrimmed here; trimming happens where the code is displayed and where it is
        // shared.
        refCode = invitecode;
        inviteCodeText.setText(invitecode.trim());
    }



    public class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The id check stops the listener from acting for any other view it might be attached
            // to.
            if (view.getId() == InviteFriendsFragments.this.shareButton.getId()) {
                Intent sharingIntent = new Intent("android.intent.action.SEND");
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra("android.intent.extra.SUBJECT", LocaleStrings.getInstance().inviteFriend);
                // The message is the locale share content, a period, the MY_REFERAL_CODE label, a
                // colon and the trimmed code.
                sharingIntent.putExtra("android.intent.extra.TEXT", LocaleStrings.getInstance().shareContent + ". " + InviteFriendsFragments.this.utils.getLabel("", "MY_REFERAL_CODE") + " : " + InviteFriendsFragments.this.refCode.trim());
                InviteFriendsFragments.this.startActivity(Intent.createChooser(sharingIntent, "Share using"));
            }
        }
    }
}
