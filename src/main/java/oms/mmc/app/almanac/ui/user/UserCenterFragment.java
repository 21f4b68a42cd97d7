package oms.mmc.app.almanac.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.fragment.BaseFragment;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.AppLauncher;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.liba_login.AccountActivity;
import oms.mmc.liba_login.LoginActivity;
import oms.mmc.liba_login.http.ApiListener;
import oms.mmc.liba_login.http.ApiResult;
import oms.mmc.liba_login.http.UserApi;
import oms.mmc.liba_login.model.UserInfo;
import oms.mmc.liba_login.model.UserSession;
import oms.mmc.liba_login.widget.image.SmartImageView;
import oms.mmc.util.AppUtil;

/**
 * User center screen with profile fields and four entry rows. One onClick handles every click.
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton backButton;
    private SmartImageView avatarView;
    private TextView usernameText;
    private TextView scoreText;
    private TextView favoriteText;

    private View scoreMarketLayout;
    private View getScoreLayout;
    private View userFeedLayout;
    private View goMarketLayout;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root layout params in the XML are dropped.
        return inflater.inflate(R.layout.alc_fragment_user_center, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every clickable view must exist in the layout, because setOnClickListener is called on
        // each lookup result.
        backButton = (ImageButton) view.findViewById(R.id.alc_user_center_back);
        backButton.setOnClickListener(this);

        avatarView = (SmartImageView) view.findViewById(R.id.alc_user_center_avatar);
        usernameText = (TextView) view.findViewById(R.id.alc_user_center_login_username);
        scoreText = (TextView) view.findViewById(R.id.alc_user_center_bottom_score);
        favoriteText = (TextView) view.findViewById(R.id.alc_user_center_bottom_favorite);
        avatarView.setOnClickListener(this);
        usernameText.setOnClickListener(this);

        scoreMarketLayout = view.findViewById(R.id.alc_user_center_score_market_layout);
        scoreMarketLayout.setOnClickListener(this);

        getScoreLayout = view.findViewById(R.id.alc_user_center_get_score_layout);
        getScoreLayout.setOnClickListener(this);

        userFeedLayout = view.findViewById(R.id.alc_user_center_user_feed_layout);
        userFeedLayout.setOnClickListener(this);

        goMarketLayout = view.findViewById(R.id.alc_user_center_go_market_layout);
        goMarketLayout.setOnClickListener(this);
    }

    /**
     * Shows the logged-in user's nickname (the account name without one) and avatar; after a fresh
     * sign-in, when no profile is kept yet, the account the sign-in answered with until the server
     * sends its profile.
     */
    @Override
    public void onResume() {
        super.onResume();
        UserSession session = UserSession.getInstance(getActivity());
        if (session.isLogin()) {
            UserInfo user = session.getUserInfo();
            if (user == null) {
                user = UserInfo.toUser(session.getTokenJson());
                loadProfile(session);
            }
            showUser(user);
        } else {
            usernameText.setText(R.string.alc_user_center_login_hint);
            avatarView.setImageUrl(null);
        }
    }

    private void showUser(UserInfo user) {
        usernameText.setText(!TextUtils.isEmpty(user.nickname) ? user.nickname : user.username);
        avatarView.setImageUrl(user.avatar);
    }

    private void loadProfile(UserSession session) {
        UserApi.getInstance().getProfile(session.getToken(), new ApiListener() {
            @Override
            public void onSuccess(ApiResult result) {
                if (isAdded()) {
                    showUser(UserInfo.toUser(result.getData()));
                }
            }

            @Override
            public void onFail(ApiResult result) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity, so every listener target must be one of the stored
        // fields.
        if (v == backButton) {
            getActivity().finish();
        } else if (v == avatarView || v == usernameText) {
            // Logged in: the profile; otherwise the login page.
            if (UserSession.getInstance(getActivity()).isLogin()) {
                AccountActivity.start(getActivity());
            } else {
                LoginActivity.startWithMessage(getActivity(), "用户中心");
            }
        } else if (v == scoreMarketLayout) {

        } else if (v == getScoreLayout) {
            // Opens the score task screen, which is a separate activity.
            ActivityLauncher.startUserScoreTask(getActivity());
        } else if (v == userFeedLayout) {
            ActivityLauncher.openUmengConversation(getActivity());
        } else if (v == goMarketLayout) {
            // Packages that isGmPackage accepts open the market through AppLauncher. Others go
            // through AppUtil.goMarket.
            if (PackageUtils.isGmPackage(getActivity())) {
                AppLauncher.openMarket(getActivity());
            } else {
                AppUtil.goMarket(getActivity());
            }
        }
    }

}
