/*
 * Builds the account screen: a header with the user's name, phone, balances, photo and VIP marker,
 * read from the stored profile JSON, and below it a menu whose item ids onItemClick maps to other
 * screens, store or web pages, the review flow or sign-out. onCreateView inflates the layout only
 * once and keeps it in rootView, so a later call just registers with EventBus again and returns
 * the same tree. While registered, a ProfileUpdatedEvent re-runs refreshUserData on the main
 * thread, and onDestroyView unregisters. Taps on the root view open the profile screen, and taps
 * on the wallet holder open promo history.
 */
package com.zalnevan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.App;
import com.event.ProfileUpdatedEvent;
import com.general.files.ActivityNavigator;
import com.general.files.GeneralFunctions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.goviet.passenger.R;
import com.gv.user.ContactUsActivity;
import com.gv.user.EmergencyContactActivity;
import com.gv.user.HelpActivity;
import com.gv.user.InviteFriendsActivity;
import com.gv.user.ListInvoiceActivity;
import com.gv.user.MyProfileActivity;
import com.gv.user.MyWalletActivity;
import com.gv.user.PromoHistoryActivity;
import com.gv.user.PromotionsActivity;
import com.ui.SelectableRoundedImageView;

import app.adapters.DrawerMenuAdapter;
import app.util.passenger.PassengerUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountFragment extends BaseSupportFragment implements AdapterView.OnItemClickListener {

    /**
     * Kept after the view is destroyed, so a later onCreateView can reuse the inflated tree and
     * all fields bound from it instead of binding again.
     */
    private View rootView;
    ListView menuListView;
    DrawerMenuAdapter menuAdapter;
    ArrayList<DrawerMenuAdapter.DrawerMenuItem> menuItems;

    Context context;

    GeneralFunctions generalFunctions;
    /**
     * Set by newInstance, then overwritten with the stored User_Profile value on every
     * refreshUserData call; it is passed unchanged to the screens opened from the menu, the root
     * view and the wallet holder.
     */
    public String userProfileJson;
    TextView userNameTxt, phoneTxt;
    TextView balanceTxt;
    SelectableRoundedImageView userImgView;
    public TextView walletBalanceTxt;
    public TextView promoWalletBalanceTxt;
    View vipCrownHolder;
    /**
     * Not assigned anywhere else in this class, so openMyProfile sends its initial value unless
     * other code in the package changes it.
     */
    boolean isDriverAssigned = false;
    LinearLayout walletBalanceHolder;
    LinearLayout leftLinear;


    /**
     * The JSON is held in a field, not in the arguments Bundle; refreshUserData replaces it from
     * storage as soon as the view is built.
     */
    public static AccountFragment newInstance(String userProfileJson) {
        AccountFragment f = new AccountFragment();
        f.userProfileJson = userProfileJson;
        return f;
    }


    public void openMyProfile() {

        Bundle bn_1 = new Bundle();
        bn_1.putString("UserProfileJson", userProfileJson);
        // The boolean is sent as text through string concatenation, so a false flag arrives as the
        // string "false".
        bn_1.putString("isDriverAssigned", isDriverAssigned + "");
        new ActivityNavigator(getContext()).startActivityForResult(MyProfileActivity.class, bn_1, 127);
    }

    /**
     * Reads the profile from session storage on each call, so the header shows what was last saved
     * there. generalFunctions and every view field must be set before this runs.
     */
    public void refreshUserData() {
        userProfileJson = generalFunctions.retrieveValue("User_Profile");
        userNameTxt.setText(GeneralFunctions.getJsonValue("vName", userProfileJson) + " " + GeneralFunctions.getJsonValue("vLastN", userProfileJson));
        balanceTxt.setText(generalFunctions.convertNumber(GeneralFunctions.getJsonValue("total_user_available_balance", userProfileJson)));
        walletBalanceTxt.setText(generalFunctions.convertNumber(GeneralFunctions.getJsonValue("user_available_fPromotion_wallet", userProfileJson)));
        // The accumulated value is formatted by convertNumber and then gets a fixed unit suffix
        // appended.
        promoWalletBalanceTxt.setText(generalFunctions.convertNumber(GeneralFunctions.getJsonValue("user_accumlate", userProfileJson)) + " điểm");
        phoneTxt.setText(generalFunctions.convertNumber(GeneralFunctions.getJsonValue("vPhone", userProfileJson)));
        generalFunctions.loadProfileImage(userImgView, userProfileJson, "vImgName");
        // Only the exact string "1" shows the crown; any other value hides it with GONE, so it
        // takes no space in the layout.
        if ("1".equals(GeneralFunctions.getJsonValue("vip", userProfileJson))) {
            vipCrownHolder.setVisibility(View.VISIBLE);
        } else {
            vipCrownHolder.setVisibility(View.GONE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is being reused, so its fields are still bound from the first call; only the
        // EventBus registration that onDestroyView removed needs restoring.
        if (rootView != null) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            return rootView;
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_account, container, false);
        context = getContext();

        menuListView = rootView.findViewById(R.id.menuListView);
        userNameTxt = rootView.findViewById(R.id.userNameTxt);
        phoneTxt = rootView.findViewById(R.id.tv_phone);
        balanceTxt = rootView.findViewById(R.id.tv_balance);
        userImgView = rootView.findViewById(R.id.userImgView);
        promoWalletBalanceTxt = rootView.findViewById(R.id.promoWalletbalncetxt);
        walletBalanceHolder = rootView.findViewById(R.id.areaWalletbalnceHolder);
        vipCrownHolder = rootView.findViewById(R.id.vipCrownHolder);
        leftLinear = rootView.findViewById(R.id.left_linear);

        // The listener checks the clicked view's id, so it only acts for this holder.
        walletBalanceHolder.setOnClickListener(new PromoHistoryClickListener());

        // generalFunctions and walletBalanceTxt must exist before refreshUserData, which reads
        // both.
        generalFunctions = new GeneralFunctions(getContext());
        walletBalanceTxt=rootView.findViewById(R.id.walletbalncetxt);
        refreshUserData();

        // setupMenu needs menuListView, which is bound above.
        setupMenu();

        // The whole root is the click target, so any tap that no child consumes opens the profile
        // screen.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMyProfile();
            }
        });

        // The guard matters because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onCreateView; because rootView is kept, the next
        // onCreateView registers again and returns the same tree.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // One Bundle carrying the profile JSON is built for every click, but only some cases pass
        // it on.
        Bundle bn_1 = new Bundle();
        bn_1.putString("UserProfileJson", userProfileJson);

        // Dispatch uses the item's id, not its list position, so dividers do not shift the
        // actions; for example, position 2 holds the invoice item, whose id is 1. An id with no
        // case does nothing.
        switch (menuItems.get(position).getId()) {

            case 0: // become a driver partner
                App.getInstance().getAnalytics().logEvent("passenger_open_driver_app_pressed", new Bundle());
                // openUrl's boolean result chooses the fallback: if the store-scheme link cannot
                // be opened, the web page for the same listing is tried.
                if (!new ActivityNavigator(context).openUrl("market://details?id=com.example.driver")) {
                    new ActivityNavigator(context).openUrl("http://play.google.com/store/apps/details?id=com.example.driver");
                }
                break;
            case 1: // invoice
                new ActivityNavigator(context).startActivity(ListInvoiceActivity.class, bn_1);
                break;
            case 2:// free invite
                new ActivityNavigator(context).startActivity(InviteFriendsActivity.class, bn_1);
                break;
            case 3:
                //go to EmergencyContactActivity
                startActivity(new Intent(getActivity(), EmergencyContactActivity.class));
                break;
            case 4: // rate app
                // This leaves onItemClick entirely when the fragment is detached, because the
                // review manager needs an activity.
                if (getActivity() == null) return;
                ReviewManager manager = ReviewManagerFactory.create(getActivity());
                Task<ReviewInfo> request = manager.requestReviewFlow();

                // Both listeners are on the same request task. Completion always calls
                // launchInAppReview, which starts the store flow only when the task succeeded. A
                // failed request therefore also reaches the failure listener below, which shows
                // the app's own rating dialog.
                request.addOnCompleteListener(task -> launchInAppReview(manager, task));

                request.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The callback can arrive after the fragment has detached, so the activity
                        // is checked again before the dialog uses it.
                        if (getActivity() == null) return;
                        // disposables, apiService and sessionManager come from
                        // BaseSupportFragment, not from generalFunctions.
                        PassengerUtils.showRatingDialog(getActivity(), disposables, apiService, sessionManager.getMemberId(), true);
                    }
                });
                break;
            case 5: // support
                startActivity(new Intent(getActivity(), HelpActivity.class));
                break;
            case 6: //about us
                // This case and the next three open web addresses taken from string resources, so
                // the links can be changed without changing this code.
                new ActivityNavigator(context).openUrl(getString(R.string.url_web_home));
                break;
            case 7:
                new ActivityNavigator(context).openUrl(getString(R.string.url_web_terms)); //dieu khoan su dung terms
                break;
            case 8: // chinh sach chung chung
                new ActivityNavigator(context).openUrl(getString(R.string.url_web_policy));
                break;
            case 9: // bang gia
                new ActivityNavigator(context).openUrl(getString(R.string.url_web_pricing));
                break;
            case 10: // sign out
                App.getInstance().getAnalytics().logEvent("passenger_logout", new Bundle());
                // The session is cleared before restartApp is called, so the restart happens after
                // the session has been cleared.
                generalFunctions.clearUserSession();
                generalFunctions.restartApp();
                break;
            case 11: // wallet
                new ActivityNavigator(context).startActivity(MyWalletActivity.class, bn_1);
                break;
            case 12: // promotions
                new ActivityNavigator(context).startActivity(PromotionsActivity.class, bn_1);
                break;
        }

    }

    /**
     * MAIN delivery is needed because refreshUserData sets text on views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileUpdatedEvent(ProfileUpdatedEvent event) {
        if (event != null) {
            refreshUserData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Builds a new list on each call; the add order is the display order, and each id is the case
     * label that onItemClick dispatches on. For example, wallet (11) and promotions (12) appear
     * between ids 2 and 3.
     */
    public void setupMenu() {

        menuItems=new ArrayList<>();
        menuItems.add(new DrawerMenuAdapter.DrawerMenuItem(0, R.drawable.drawable_farm, "Trở thành đối tác của ExampleRide"));
        menuItems.add(DrawerMenuAdapter.DrawerMenuItem.createDivider());
        menuItems.add(new DrawerMenuAdapter.DrawerMenuItem(1, R.drawable.drawable_invoice, "Thông tin xuất hoá đơn"));
        menuItems.add(new DrawerMenuAdapter.DrawerMenuItem(2, R.drawable.drawable_gift, "Chuyến đi miễn phí"));
        menuItems.add(new DrawerMenuAdapter.DrawerMenuItem(11, R.drawable.drawable_wallet, "Ví của tôi"));
        menuItems.add(new DrawerMenuAdapter.DrawerMenuItem(12, R.drawable.has_promotion, "Ưu đãi"));
        menuItems.add(new DrawerMenuAdapter.DrawerMenuItem(3, R.drawable.drawable_sos, getString(R.string.title_emergency_contacts)));
        menuItems.add(DrawerMenuAdapter.DrawerMenuItem.createDivider());
        menuItems.add(new DrawerMenuAdapter.DrawerMenuItem(4, R.drawable.drawable_rate, "Đánh giá ứng dụng", "v11.1"));
        menuItems.add(new DrawerMenuAdapter.DrawerMenuItem(5, R.drawable.drawable_headphone, "Hỗ trợ"));
        menuItems.add(DrawerMenuAdapter.DrawerMenuItem.createDivider());
        menuItems.add(new DrawerMenuAdapter.DrawerMenuItem(6, R.drawable.drawable_intro, "Về chúng tôi"));
        menuItems.add(new DrawerMenuAdapter.DrawerMenuItem(7, R.drawable.drawable_rules, "Điều khoản sử dụng"));
        menuItems.add(new DrawerMenuAdapter.DrawerMenuItem(8, R.drawable.drawable_policy, "Chính sách bảo mật"));
        menuItems.add(new DrawerMenuAdapter.DrawerMenuItem(9, R.drawable.drawable_price, "Bảng giá"));
        menuItems.add(DrawerMenuAdapter.DrawerMenuItem.createDivider());
        DrawerMenuAdapter.DrawerMenuItem item = new DrawerMenuAdapter.DrawerMenuItem(10, R.drawable.drawable_logout, "Đăng xuất");
        // Only the sign-out item gets a tint, taken from the error_color resource.
        item.setTintColor(getResources().getColor(R.color.error_color));
        menuItems.add(item);

        menuAdapter = new DrawerMenuAdapter(menuItems, getContext());
        menuListView.setAdapter(menuAdapter);
        // This fragment is the item listener, so onItemClick gets positions that index into
        // menuItems.
        menuListView.setOnItemClickListener(this);

    }

    /**
     * Shows the store review flow when ReviewInfo was obtained. Otherwise the failure listener
     * falls back to the app's own rating dialog.
     */
    private void launchInAppReview(ReviewManager manager, Task<ReviewInfo> task) {
        // The completion callback can arrive after detachment, and without an activity there is
        // nothing to launch the flow on.
        if (getActivity() == null) return;

        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();

            Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
            flow.addOnCompleteListener(task_done -> onReviewFlowDone(task_done));
        }
    }

    private static void onReviewFlowDone(Task<Void> task) {

    }

    /**
     * An inner class, not a static one, so it reads the fragment's current userProfileJson at
     * click time and can call the fragment's startActivity.
     */
    public class PromoHistoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.areaWalletbalnceHolder:
                    Intent intent = new Intent(getContext(), PromoHistoryActivity.class);
                    intent.putExtra("USER_PROFILE_JSON", userProfileJson);
                    startActivity(intent);
                    break;
            }
        }
    }

}
