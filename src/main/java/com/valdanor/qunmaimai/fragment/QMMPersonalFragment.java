/*
 * Shows the signed-in salesman's profile screen (avatar, nickname, level tag, ID and withdrawable
 * balance) with entries for withdrawal, invitation, about, feedback and logout. onCreateView
 * builds and styles the views and wires the click handlers. onResume redraws them from the
 * SalesmanInfo cached in UserSessionStore. Becoming visible while logged in fetches fresh overall
 * data, which is written back to the store and redrawn. Withdrawal is a chain of two posts: a
 * status check that may stop with a real-name dialog or a toast, then a finance ticket request
 * whose ticket is handed to a web page.
 */
package com.valdanor.qunmaimai.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valdanor.pinduoduo.basekit.util.ScreenUtil;
import com.valdanor.pinduoduo.glide.GlideUtils;
import com.valdanor.qunmaimai.R;
import com.valdanor.qunmaimai.base.QMMBaseFragment;
import com.valdanor.qunmaimai.core.ServiceLocator;
import com.valdanor.qunmaimai.model.SalesmanInfo;
import com.valdanor.qunmaimai.network.BaseResponse;
import com.valdanor.qunmaimai.network.biz.Me;
import com.valdanor.qunmaimai.push.NotificationPermissionChecker;
import com.valdanor.qunmaimai.service.ApiClient;
import com.valdanor.qunmaimai.service.UserSessionStore;
import com.valdanor.qunmaimai.service.WebPageLauncher;
import com.valdanor.qunmaimai.statistics.EventTrackInfo;
import com.valdanor.qunmaimai.statistics.EventTracker;
import com.valdanor.qunmaimai.util.ColorUtils;
import com.valdanor.qunmaimai.util.ViewBackgroundHelper;
import com.valdanor.qunmaimai.view.ToastUtil;
import com.valdanor.qunmaimai.view.dialog.ConfirmDialog;
import com.valdanor.qunmaimai.view.dialog.QMMDialogButton;
import com.valdanor.qunmaimai.wxapi.PathRouter;

@EventTrackInfo(pageSn = "96320")
public class QMMPersonalFragment extends QMMBaseFragment {

    /**
     * View references set in onCreateView and read by refreshPersonalInfo, which onResume and the
     * overall response both call; they hold null until onCreateView has run.
     */
    RoundedImageView avatarView;
    TextView nicknameView;
    TextView identityTagView;
    TextView uidView;
    TextView totalMoneyView;
    TextView withdrawButton;
    TextView logoutButton;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container) {
        final View view = inflater.inflate(R.layout.fragment_qmm_personal, container, false);
        final LinearLayout tabContainer = view.findViewById(R.id.personal_tab_container);
        // Pads the tab row down by the status bar height so its content sits below the status bar.
        tabContainer.setPadding(0, ScreenUtil.getStatusBarHeight(getHostContext()), 0, 0);
        final View personalBackgroundTop = view.findViewById(R.id.personal_background_top);
        final int displayWidth = ScreenUtil.getDisplayWidth(getHostContext());
        // Makes the top background a square as wide as the display; for example, a 1080 px wide
        // screen gives a 1080 x 1080 px block.
        personalBackgroundTop.getLayoutParams().height = displayWidth;
        personalBackgroundTop.getLayoutParams().width = displayWidth;
        this.avatarView = view.findViewById(R.id.personal_avatar);
        ViewBackgroundHelper.applyRoundedBackground(this.avatarView, ColorUtils.parseColor("#FFFFFF"), ScreenUtil.dip2px(26.0f));
        this.avatarView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                PathRouter.navigate("/cps-shop/personal/personal");
            }
        });
        this.nicknameView = view.findViewById(R.id.personal_nickname);
        this.identityTagView = view.findViewById(R.id.personal_identity_tag);
        ViewBackgroundHelper.applyRoundedBackground(this.identityTagView, ColorUtils.parseColor("#FFD6D6"), ScreenUtil.dip2px(2.0f));
        this.uidView = view.findViewById(R.id.personal_uid);
        final View cashContainer = view.findViewById(R.id.personal_cash_container);
        ViewBackgroundHelper.applyRoundedBackground(cashContainer, ColorUtils.parseColor("#FFFFFF"), ScreenUtil.dip2px(16.0f));
        this.totalMoneyView = view.findViewById(R.id.personal_total_count_money);
        this.withdrawButton = view.findViewById(R.id.personal_withdrawal_button);
        // Passes the red at 6% alpha twice and the red at 10% alpha twice, with an 18 dp radius
        // and a 1 dp size between them, giving a faint tinted pill rather than a solid button.
        ViewBackgroundHelper.applyRoundedBackground(this.withdrawButton, ColorUtils.withAlpha(0.06f, ColorUtils.parseColor("#FF3B30")), ColorUtils.withAlpha(0.06f, ColorUtils.parseColor("#FF3B30")), ScreenUtil.dip2px(18.0f), ScreenUtil.dip2px(1.0f), ColorUtils.withAlpha(0.1f, ColorUtils.parseColor("#FF3B30")), ColorUtils.withAlpha(0.1f, ColorUtils.parseColor("#FF3B30")));
        this.withdrawButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                EventTracker.trackClick(getHostContext(), "5045470", null);
                // When the notification permission check returns true, the click ends here and no
                // withdrawal request is sent; the message tells the user the permission is needed
                // before withdrawing.
                if (NotificationPermissionChecker.check(getHostContext(), "需要对群买买APP开启通知权限后才可提现")) {
                    return;
                }
                // First step of the withdrawal chain: asks the server whether withdrawal is
                // allowed, with the answer handled by onWithdrawStatusResponse below.
                ServiceLocator.get(ApiClient.class).post("/api/brand-dyson/salesman/homepage/app/withdraw/status", new Me.WithdrawRequest(), (success, response) -> onWithdrawStatusResponse(success, response), Me.WithdrawResponse.class);
            }
            
            // A failed call or an empty result is dropped without feedback. A blocked withdrawal
            // with disableReason 1 opens the real-name dialog carrying auditStatus. Any other
            // blocked case shows toastMsg only when it is non-empty and otherwise does nothing.
            // Only an unblocked result moves on to requestFinanceTicket.
            private void onWithdrawStatusResponse(final boolean success, final BaseResponse response) {
                if (!success || response == null || response.result == null) {
                    return;
                }
                final Me.WithdrawResponse result = (Me.WithdrawResponse) response.result;
                if (result.disableWithdraw) {
                    if (result.disableReason == 1) {
                        QMMPersonalFragment.this.showRealNameDialog(result.auditStatus);
                    }
                    else if (!TextUtils.isEmpty(result.toastMsg)) {
                        ToastUtil.show(getHostContext(), result.toastMsg);
                    }
                    return;
                }
                QMMPersonalFragment.this.requestFinanceTicket();
            }
        });
        View inviteFriendContainer = view.findViewById(R.id.personal_invite_friend_container);
        ViewBackgroundHelper.applyRoundedBackground(inviteFriendContainer, ColorUtils.parseColor("#FFFFFF"), ScreenUtil.dip2px(8.0f));
        inviteFriendContainer.setOnClickListener(this::openInvitePage);
        final View optionContainer = view.findViewById(R.id.personal_option_container);
        ViewBackgroundHelper.applyRoundedBackground(optionContainer, ColorUtils.parseColor("#FFFFFF"), ScreenUtil.dip2px(8.0f));
        view.findViewById(R.id.personal_about_container).setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                ServiceLocator.get(WebPageLauncher.class).open(getHostActivity(), "qmm_about");
                EventTracker.trackClick(getHostContext(), "5045471", null);
            }
        });
        view.findViewById(R.id.personal_feedback_container).setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                PathRouter.navigate("/cps-shop/commonFaq/commonFaq?faqType=guessQuestion");
            }
        });
        this.logoutButton = view.findViewById(R.id.personal_logout_button);
        ViewBackgroundHelper.applyRoundedBackground(this.logoutButton, ColorUtils.parseColor("#FFFFFF"), ScreenUtil.dip2px(8.0f));
        this.logoutButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                // Only opens the confirmation; the session is cleared later in performLogout, and
                // only if the user confirms.
                QMMPersonalFragment.this.showLogoutDialog();
                EventTracker.trackClick(getHostContext(), "5045472", null);
            }
        });
        return view;
    }
    
    private void openInvitePage(final View view) {
        ServiceLocator.get(WebPageLauncher.class).openUrl(getHostActivity(), "http://mobile.shop.example/bmall_qmm_invite_be_staff.html");
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        // Redraws from the cached session on every resume, so values appear without waiting for
        // the network; fresh data arrives through onVisibilityChanged.
        this.refreshPersonalInfo();
    }
    
    @Override
    public final void onVisibilityChanged(final boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        // Fetches only when the page turns visible and isPageAdded returns true, and only for a
        // logged-in session; otherwise the screen keeps whatever the cache shows.
        if (isVisibleToUser && this.isPageAdded()) {
            if (!ServiceLocator.get(UserSessionStore.class).isLoggedIn()) {
                return;
            }
            ServiceLocator.get(ApiClient.class).post("/api/brand-dyson/salesman/homepage/overall/draw/main/app", new Me.OverallRequest(), (success, response) -> onOverallResponse(success, response), Me.OverallResponse.class);
        }
    }
    
    /**
     * Persists the five fields to the store's preferences, then copies them into the in-memory
     * SalesmanInfo when the store holds one, so that refreshPersonalInfo reads the new values. The
     * SalesmanInfo built from the result serves only as a carrier for these copies.
     */
    private void onOverallResponse(final boolean success, final BaseResponse response) {
        if (!success || response == null || response.result == null) {
            return;
        }
        final Me.OverallResponse result = (Me.OverallResponse) response.result;
        final SalesmanInfo info = new SalesmanInfo(result.salesmanId, result.nickName, result.userAvatar, result.level, result.canCarryAmount);
        final UserSessionStore userSessionStore = ServiceLocator.get(UserSessionStore.class);
        userSessionStore.prefs.putLong("salesman_id", info.salesmanId);
        userSessionStore.prefs.putString("nickname", info.nickname);
        userSessionStore.prefs.putString("avatar", info.avatar);
        userSessionStore.prefs.putString("level", info.level);
        userSessionStore.prefs.putInt("can_carry_amount", info.canCarryAmount);
        if (userSessionStore.getSalesmanInfo() != null) {
            final SalesmanInfo existing = userSessionStore.getSalesmanInfo();
            existing.salesmanId = info.salesmanId;
            existing.nickname = info.nickname;
            existing.avatar = info.avatar;
            existing.level = info.level;
            existing.canCarryAmount = info.canCarryAmount;
        }
        this.refreshPersonalInfo();
    }
    
    /**
     * Returns without touching the views when the store has no SalesmanInfo, leaving the layout's
     * default content in place.
     */
    private void refreshPersonalInfo() {
        final SalesmanInfo salesmanInfo = ServiceLocator.get(UserSessionStore.class).getSalesmanInfo();
        if (salesmanInfo == null) {
            return;
        }
        // Loads the avatar center-cropped and sized to 52 px, without a fade animation, caching
        // both the source and the transformed image on disk.
        GlideUtils.with(this.getHostContext()).load(salesmanInfo.avatar).centerCrop().override(52).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(this.avatarView);
        this.nicknameView.setText(salesmanInfo.nickname);
        this.identityTagView.setText(salesmanInfo.level);
        this.uidView.setText("ID\uff1a" + salesmanInfo.salesmanId);
        // The amount is kept in cents
        this.totalMoneyView.setText(String.format("%.2f", salesmanInfo.canCarryAmount / 100.0f));
        // Example: a canCarryAmount of 12345 is shown above as "123.45". A zero or negative
        // balance greys the withdraw button to 30% alpha and makes it unclickable. This runs after
        // onCreateView has attached the click listener, so the clickable state set by that
        // listener does not undo it.
        if (salesmanInfo.canCarryAmount > 0) {
            this.withdrawButton.setClickable(true);
            this.withdrawButton.setTextColor(ColorUtils.parseColor("#FF3B30"));
        }
        else {
            this.withdrawButton.setClickable(false);
            this.withdrawButton.setTextColor(ColorUtils.withAlpha(0.3f, ColorUtils.parseColor("#FF3B30")));
        }
    }
    
    private void openAuthPage(final int auditStatus) {
        // An auditStatus of 1 or 5 leads to the identity page, and any other value leads to the
        // verification tips page; either way, the confirm click is tracked.
        PathRouter.navigate((auditStatus == 1 || auditStatus == 5) ? "/employee/authIdentity/authIdentity" : "employee/userVerifyTips/userVerifyTips");
        EventTracker.trackClick(this.getHostContext(), "5045540", null);
    }
    
    private void trackWithdrawCancel() {
        EventTracker.trackClick(this.getHostContext(), "5045541", null);
    }
    
    /**
     * Last step of withdrawal: the ticket is appended as the ticket query parameter of a fixed
     * auth page URL and passed as web_url in a Bundle to the qmm_withdraw page. A failed call or
     * an empty result ends the withdrawal without feedback.
     */
    private void onFinanceTicketResponse(final boolean success, final BaseResponse response) {
        if (!success || response == null || response.result == null) {
            return;
        }
        final String ticket = ((Me.FinanceTicketResponse) response.result).ticket;
        final Bundle bundle = new Bundle();
        bundle.putString("web_url", "https://mcashier.pay.example/mobile-site/auth.html?ticket=" + ticket);
        ServiceLocator.get(WebPageLauncher.class).open(this.getHostActivity(), "qmm_withdraw", bundle);
    }
    
    private void performLogout() {
        // Clears the stored session only; this method neither navigates away nor refreshes the
        // views.
        ServiceLocator.get(UserSessionStore.class).clear();
        EventTracker.trackClick(this.getHostContext(), "5045651", null);
    }
    
    private void trackLogoutCancel() {
        EventTracker.trackClick(this.getHostContext(), "5045652", null);
    }
    
    /**
     * Confirm opens the auth page chosen by auditStatus, while cancel only records a click; the
     * show event is tracked each time the dialog appears.
     */
    private void showRealNameDialog(final int auditStatus) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this.getHostContext(), "应监管需要，\n需要实名认证了才可以提现", "");
        confirmDialog.setButtons(new QMMDialogButton[] { new QMMDialogButton(this.getHostContext(), "去实名认证", QMMDialogButton.Style.Red, confirmDialog, () -> openAuthPage(auditStatus)), new QMMDialogButton(this.getHostContext(), "取消", QMMDialogButton.Style.Common, confirmDialog, () -> trackWithdrawCancel()) });
        confirmDialog.show();
        EventTracker.trackPageShow(this.getHostContext(), "5045540", null);
    }
    
    private void requestFinanceTicket() {
        final Me.FinanceTicketRequest request = new Me.FinanceTicketRequest();
        // The request is sent with its scope set to 1001, and the reply goes to
        // onFinanceTicketResponse.
        request.scope = 1001;
        ServiceLocator.get(ApiClient.class).post("/api/brand-dyson/finance/ticket/v2", request, (success, response) -> onFinanceTicketResponse(success, response), Me.FinanceTicketResponse.class);
    }
    
    private void showLogoutDialog() {
        // The confirm button runs performLogout and the cancel button only records a click; the
        // tracking id sent when this dialog is shown is the same one that a confirmed logout
        // records.
        final ConfirmDialog confirmDialog = new ConfirmDialog(this.getHostContext(), "确定退出登录吗？", null);
        confirmDialog.setButtons(new QMMDialogButton[] { new QMMDialogButton(this.getHostContext(), "确定", QMMDialogButton.Style.Red, confirmDialog, () -> performLogout()), new QMMDialogButton(this.getHostContext(), "取消", QMMDialogButton.Style.Common, confirmDialog, () -> trackLogoutCancel()) });
        confirmDialog.show();
        EventTracker.trackPageShow(this.getHostContext(), "5045651", null);
    }
}
