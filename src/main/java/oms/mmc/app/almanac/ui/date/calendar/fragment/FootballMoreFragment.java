/*
 * Shows the football matches for one day in a RecyclerView and lets the user subscribe to or
 * unsubscribe from each one. onViewCreated reads the day and an upcoming flag from the arguments,
 * loads the subscribed keys from JishiDBUtils, attaches MatchAdapter and starts loadMatches. A
 * successful schedule request swaps in a parsed list and the adapter rebinds; each bind derives a
 * key from the match and checks it against subscribedKeys. Subscription clicks write to the
 * database and update subscribedKeys in the same step, so later binds show the current state.
 */
package oms.mmc.app.almanac.ui.date.calendar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.base.http.error.HttpError;
import com.velviria.core.callback.RequestCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.module.db.jishi.JishiDBUtils;
import oms.mmc.app.almanac.ui.AlcWebBrowserActivity;
import oms.mmc.app.almanac.ui.date.calendar.bean.FootballData;
import oms.mmc.app.almanac.ui.date.calendar.parser.RecommendParser;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.fragment.AppFragment;
import oms.mmc.util.AppUtil;
import oms.mmc.util.Logger;

public class FootballMoreFragment extends AppFragment {
    /**
     * Starts empty so getItemCount returns 0 until a non-empty response is parsed; replaced, not
     * appended to, on each success.
     */
    private List<FootballData> matches = new ArrayList<>();


    /**
     * Day in yyyy-MM-dd form, sent with the schedule request.
     */
    private String date;
    private RecyclerView recyclerView;
    private MatchAdapter adapter;
    private JishiDBUtils dbUtils;
    /**
     * In-memory copy of the database keys, kept in step with the subscribe and delete calls in the
     * click handler.
     */
    private HashSet<String> subscribedKeys;
    /**
     * False makes every match show as over and disables its subscribe toggle.
     */
    private boolean isUpcoming;
    private View loadingView;
    private View errorView;

    /**
     * Pairs with newInstance; the keys and the -1 meaning of an absent time match what
     * onViewCreated reads.
     */
    public static Bundle createArguments(long timeInMillis, boolean isUpcoming) {
        Bundle args = new Bundle();
        args.putLong("ext_data", timeInMillis);
        args.putBoolean("ext_data_1", isUpcoming);
        return args;
    }

    public static FootballMoreFragment newInstance(Bundle args) {
        FootballMoreFragment fragment = new FootballMoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs onViewCreated to have set date, adapter and both status views, since the callbacks
     * touch them. Loading is hidden on finish whatever the outcome, the error view is shown only
     * on error, and an empty success result leaves the list as it was.
     */
    public void loadMatches() {
        Logger.debug("[football] date:" + date);
        ApiClient.requestFootballSchedule(getActivity(), date, new RequestCallback(getActivity()) {
            @Override
            public void onFinish() {
                super.onFinish();

                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(HttpError error) {
                super.onError(error);

                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String result) {
                Logger.debug("[football] more:" + result);
                if (!TextUtils.isEmpty(result)) {
                    matches = RecommendParser.parseMatches(result);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alc_football_more_item_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        errorView = view.findViewById(R.id.alc_card_error_view);
        loadingView = view.findViewById(R.id.alc_card_loading_view);

        // A missing or -1 time falls back to now; the millisecond value is divided by 1000 because
        // formatTimestamp is given seconds.
        long timeInMillis = getArguments().getLong("ext_data", -1);
        isUpcoming = getArguments().getBoolean("ext_data_1");
        timeInMillis = timeInMillis == -1 ? System.currentTimeMillis() : timeInMillis;
        date = DateUtils.formatTimestamp(timeInMillis / 1000, "yyyy-MM-dd");

        dbUtils = JishiDBUtils.getInstance(getActivity());
        // Loaded once here; afterwards it changes only through the subscribe click handler.
        subscribedKeys = dbUtils.queryCidSet();
        recyclerView = (RecyclerView) view.findViewById(R.id.alc_football_more_item_recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MatchAdapter();
        recyclerView.setAdapter(adapter);

        loadMatches();
    }


    public class MatchViewHolder extends RecyclerView.ViewHolder {
        TextView leagueName;
        TextView leagueHour;
        TextView leagueDay;
        ImageView homeLogo;
        TextView homeName;
        CheckedTextView subscribeCheck;
        ImageView guestLogo;
        TextView guestName;

        public MatchViewHolder(View itemView) {
            super(itemView);

            leagueName = (TextView) itemView.findViewById(R.id.alc_card_football_league_name);
            leagueHour = (TextView) itemView.findViewById(R.id.alc_card_football_league_hour);
            leagueDay = (TextView) itemView.findViewById(R.id.alc_card_football_league_day);
            homeLogo = (ImageView) itemView.findViewById(R.id.alc_card_football_home_logo);
            homeName = (TextView) itemView.findViewById(R.id.alc_card_football_home_name);
            guestLogo = (ImageView) itemView.findViewById(R.id.alc_card_football_guest_logo);
            guestName = (TextView) itemView.findViewById(R.id.alc_card_football_guest_name);
            subscribeCheck = (CheckedTextView) itemView.findViewById(R.id.alc_card_football_dingyue_checked);
        }
    }

    public class MatchAdapter extends RecyclerView.Adapter<MatchViewHolder> {

        @Override
        public MatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.alc_card_football_item, parent, false);
            MatchViewHolder holder = new MatchViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MatchViewHolder holder, final int position) {
            // Holders are reused, so view fields below are set on each bind rather than relying on
            // what a previous match left.
            final FootballData item = matches.get(position);

            // Kick-off time is parsed from getStatus with a yyyy-MM-dd HH:mm:ss pattern and feeds
            // the shown hour, the shown day and the subscription key.
            final Calendar dateCalendar = DateUtils.parseCalendar(item.getStatus(), "yyyy-MM-dd HH:mm:ss");
            final String league = item.getLeague();
            final String hh_mm = DateUtils.formatHourMinute(dateCalendar);
            final String mm_dd = DateUtils.formatMonthDay(getActivity(), dateCalendar);
            final String homeName = item.getHome();
            final String guestName = item.getGuest();

            //---set content---//

            //设置赛事数据
            holder.leagueName.setText(league);
            holder.leagueHour.setText(hh_mm);
            holder.leagueDay.setText(mm_dd);
            holder.homeName.setText(homeName);
            holder.guestName.setText(guestName);
            // Transparent placeholders clear any logo left from a reused row before ImageLoader
            // loads the new ones.
            holder.homeLogo.setImageResource(R.drawable.transparent);
            holder.guestLogo.setImageResource(R.drawable.transparent);

            //设置关注状态
            holder.subscribeCheck.setChecked(false);
            holder.subscribeCheck.setText(R.string.alc_card_football_subscribe);
            if (!isUpcoming) {
                holder.subscribeCheck.setText(R.string.alc_card_football_over);
                holder.subscribeCheck.setChecked(true);
                holder.subscribeCheck.setEnabled(false);
            }

            // Built from the issue and the kick-off time in seconds; it is looked up in, added to
            // and removed from subscribedKeys so the toggle state survives rebinding.
            final String key = item.getIssue() + dateCalendar.getTimeInMillis() / 1000;
            // A subscribed match shows as subscribed even when isUpcoming is false.
            if (subscribedKeys.contains(key)) {
                holder.subscribeCheck.setChecked(true);
                holder.subscribeCheck.setText(R.string.alc_card_football_subscribed);
            }

            //关注事件
            holder.subscribeCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckedTextView checkedText = (CheckedTextView) v;
                    // toggle runs first, so isChecked reports the new state: checked subscribes
                    // the match, unchecked deletes it.
                    checkedText.toggle();
                    if (checkedText.isChecked()) {
                        EventLogger.logFootballCard(getActivity(), "已关注_二级");
                        checkedText.setText(R.string.alc_card_football_subscribed);
                        dbUtils.subscribeMatch(item);
                        subscribedKeys.add(key);
                    } else {
                        EventLogger.logFootballCard(getActivity(), "取消关注_二级");
                        checkedText.setText(R.string.alc_card_football_subscribe);
                        dbUtils.deleteMatchCard(item);
                        subscribedKeys.remove(key);
                    }
                }
            });

            //设置跳转事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page address is getHalfScore plus the app's URL suffix, opened with the
                    // league name.
                    String viewUrl = item.getHalfScore() + AppUtil.getUrlSuffix(getActivity());
                    Logger.debug("[football] url:" + viewUrl);

                    AlcWebBrowserActivity.openWithExtra(getActivity(), viewUrl, item.getLeague());
                }
            });

            //设置队伍logo
            ImageLoader.getInstance().displayImage(item.getTime(), holder.homeLogo);
            ImageLoader.getInstance().displayImage(item.getScore().replace(" {", ""), holder.guestLogo);
        }

        @Override
        public int getItemCount() {
            return matches.size();
        }
    }
}
