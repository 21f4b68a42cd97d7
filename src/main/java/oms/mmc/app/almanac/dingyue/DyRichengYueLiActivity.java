/*
 * Shows one subscription channel's schedule as a RecyclerView of an author header, a calendar row,
 * a loading row and schedule rows, and lets the user subscribe, unsubscribe and share, and lets
 * the channel's author add entries. Startup runs initData, which checks authorship by token and
 * then calls loadAuthor, and loadAuthor inserts the header rows. Month entries load only when a
 * DatedItem event or a successful add result calls loadMonthData; LoadRichengDataTask sorts the
 * fetched entries and tags them against local records before they reach the adapter. The
 * subscription state lives in isSubscribed, tokenError and waitingNetwork, which the menu, the
 * network receiver and both API callbacks read and write.
 */
package oms.mmc.app.almanac.dingyue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.base.http.error.HttpError;
import com.velviria.core.callback.RequestCallback;
import de.greenrobot.event.EventBus;
import com.velviria.framework.recyclerview.adapter.ItemLayoutProvider;
import com.velviria.util.StringResources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import oms.mmc.app.almanac.CommonData.YueLiEnum;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.dingyue.adapter.RiChengAdapter;
import com.velviria.almanac.db.dingyue.entity.DyCache;
import oms.mmc.app.almanac.dingyue.model.AuthorBean;
import oms.mmc.app.almanac.dingyue.model.DingYueBean;
import oms.mmc.app.almanac.dingyue.model.RiChengBean;
import oms.mmc.app.almanac.view.YueLiViewpager;
import oms.mmc.app.almanac.dingyue.data.DyApiManager;
import oms.mmc.app.almanac.dingyue.data.DyDataManager;
import oms.mmc.app.almanac.dingyue.listener.ListResultListener;
import oms.mmc.app.almanac.dingyue.listener.ResultListener;
import oms.mmc.app.almanac.dingyue.entity.DatedItem;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.util.ShareScreenshot;
import oms.mmc.app.almanac.module.db.jishi.JishiDBUtils;
import oms.mmc.app.almanac.module.db.jishi.JishiMap;
import oms.mmc.app.almanac.ui.AlcBaseActivity;
import oms.mmc.app.almanac.ui.note.bean.NoteTypeEvent;
import oms.mmc.liba_login.LoginActivity;
import oms.mmc.liba_login.model.UserSession;
import oms.mmc.liba_login.util.DateUtil;
import oms.mmc.liba_login.util.ToastUtils;
import oms.mmc.util.AppUtil;
import oms.mmc.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DyRichengYueLiActivity extends AlcBaseActivity
        implements View.OnClickListener, ItemLayoutProvider<RiChengBean> {

  /**
   * Channel on screen. It comes from the launch intent, the saved state or the description
   * screen's result, and its sid keys every request.
   */
  private DingYueBean dingYueBean;
  /**
   * Selected day. It stays null until it is restored or set by a DatedItem event; onClick falls
   * back to the current time while it is null.
   */
  private Calendar calendar;
  /**
   * Rows handed to the adapter by loadAuthor and updateLoadingState. LoadRichengDataTask shows its
   * own list instead and leaves this one unchanged.
   */
  private List<RiChengBean> dataList = new ArrayList<>();
  /**
   * Comes from loadSubscribeStatus's result. When true it hides the subscribe menu item and shows
   * the add-entry bar.
   */
  private boolean isAuthor;
  private boolean isSubscribed = false;

  private RecyclerView richengRecyclerView;
  private RiChengAdapter richengAdapter;
  /**
   * A single header row reused across loads, so onActivityResult can find it in dataList and swap
   * its author.
   */
  private RiChengBean headerBean;
  private RiChengBean loadingBean;
  private MenuItem subscribeMenuItem;
  /**
   * Set when the subscribe item is tapped while offline. The receiver then resyncs on reconnect,
   * and syncSubscribeState's onFinish clears it.
   */
  private boolean waitingNetwork = false;
  /**
   * Set by error code 30026 from either subscription call. Every later subscribe tap goes to login
   * until a status fetch succeeds.
   */
  private boolean tokenError = false;

  private AuthorBean authorBean;
  private TextView actionBarTitle;
  /**
   * Guards against adding a second loading row while a month request is pending; loadRichengData's
   * callbacks clear it.
   */
  private boolean isLoading;
  private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (TextUtils.isEmpty(action)) return;
      if (isFinishing()) return;
      // The filter registers only two actions, so anything other than userinfo_update here is a
      // connectivity change.
      if ("userinfo_update".equals(action)) {
        syncSubscribeState();
      } else {
        final ConnectivityManager connectivityMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Wifi
        final android.net.NetworkInfo wifi =
                connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        final boolean isWifiConn =
                wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED;

        // Mobile network
        final android.net.NetworkInfo mobile =
                connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        final boolean isMobileConn =
                mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED;

        // A reconnect matters only after an offline tap. The receiver then unregisters itself, so
        // userinfo_update no longer reaches it either, and onDestroy has to tolerate the double
        // unregister.
        boolean isConn = isWifiConn || isMobileConn;
        if (isConn && waitingNetwork) {
          syncSubscribeState();
          unregisterReceiver(networkReceiver);
        }
      }
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
    setContentView(R.layout.alc_activity_dy_richeng_yueli);
    // The launch intent must carry extras holding the channel under ext_data; saved state
    // overrides it just below.
    dingYueBean = (DingYueBean) getIntent().getExtras().getSerializable("ext_data");
    headerBean = new RiChengBean();
    if (savedInstanceState != null) {
      dingYueBean = (DingYueBean) savedInstanceState.getSerializable("ext_data");
      // If no calendar was saved, getLong returns 0 and calendar is set to the epoch rather than
      // left null.
      long calendarMillis = savedInstanceState.getLong("ext_data_1");
      calendar = Calendar.getInstance();
      calendar.setTimeInMillis(calendarMillis);
    }
    registerNetworkReceiver();
    // The adapter has to exist before initData, because initData clears it and adds the loading
    // row.
    initRecyclerView();
    initData();
  }

  private void registerNetworkReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    intentFilter.addAction("userinfo_update");
    registerReceiver(networkReceiver, intentFilter);
  }

  private void initRecyclerView() {
    findViewById(R.id.alc_dy_richeng_bottom_ll).setOnClickListener(this);
    richengRecyclerView = (RecyclerView) findViewById(R.id.alc_dy_richeng_list_recyclerview);
    richengRecyclerView.setHasFixedSize(false);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    layoutManager.setAutoMeasureEnabled(true);
    richengRecyclerView.setLayoutManager(layoutManager);
    richengAdapter = new RiChengAdapter(getActivity(), this);
    richengRecyclerView.setAdapter(richengAdapter);
  }

  private void initData() {
    EventLogger.logShareDetail(this, (dingYueBean != null ? dingYueBean.title : null) + "_浏览");
    dataList.clear();
    richengAdapter.clear();
    // The loading row with state 3 is the only row until loadAuthor finishes.
    updateLoadingState(3);
    checkAuthor();
    initActionBar();
    updateSubscribeViews();
    syncSubscribeState();
  }

  private void initActionBar() {
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);
    actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);

    LayoutInflater inflater = LayoutInflater.from(this);
    View customView =
            inflater.inflate(R.layout.alc_layout_dy_richeng_actionbar, null);
    // For authors the custom view gets full-size params with no left margin.
    if (isAuthorUser()) {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
      params.leftMargin = 0;
      customView.setLayoutParams(params);
    }
    actionBarTitle = (TextView) customView.findViewById(R.id.alc_dy_richeng_actionbar_title);
    actionBarTitle.setOnClickListener(this);
    actionBar.setCustomView(customView,
            new ActionBar.LayoutParams(-1, -1));
    updateTitle();
  }

  private void updateTitle() {
    if (dingYueBean != null) {
      actionBarTitle.setText(dingYueBean.title);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.alc_dy_menu_richeng, menu);
    subscribeMenuItem = menu.findItem(R.id.alc_menu_dy_dingyue);
    // the state the status calls may already have settled
    updateSubscribeViews();
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.alc_menu_dy_share) {
      share();
      EventLogger.logShareDetail(this, (dingYueBean != null ? dingYueBean.title : null) + "_分享");
    } else if (item.getItemId() == R.id.alc_menu_dy_dingyue) {
      // Offline taps only arm waitingNetwork; the network receiver performs the later resync.
      if (!AppUtil.isNetworkConnected(this)) {
        waitingNetwork = true;
        ToastUtils.show(this, R.string.alc_dy_dingyue_main_net_error);
        return true;
      }
      // A login prompt is shown when there is no session or when an earlier call reported the
      // token invalid.
      if (!UserSession.getInstance(this).isLogin() || tokenError) {
        showLoginRequired(R.string.alc_dy_toast_login);
        return true;
      }
      // After an offline tap, the next online tap refreshes the state from the server instead of
      // toggling, because isSubscribed may be older than the reconnect.
      if (waitingNetwork) {
        syncSubscribeState();
      } else {
        // Example: if isSubscribed is true, status 2 (unsubscribe) is sent; if it is false, status
        // 1 is sent.
        int isSelectedInt = isSubscribed ? 2 : 1;
        subscribe(isSelectedInt);
        if (isSubscribed) {
          EventLogger.logShareDetail(this, (dingYueBean != null ? dingYueBean.title : null) + "_取消订阅");
        } else {
          EventLogger.logShareDetail(this, (dingYueBean != null ? dingYueBean.title : null) + "_订阅");
        }
      }
    }
    return super.onOptionsItemSelected(item);
  }

  private void showLoginRequired(int message) {
    ToastUtils.show(this, message);
    LoginActivity.startWithMessage(this, "来自个人日程日历页面");
  }

  /**
   * Without a token the status check is skipped and isAuthor stays false. With a token, loadAuthor
   * runs from onComplete, so isAuthor is settled before the header rows are built, and an error
   * leaves it unchanged.
   */
  private void checkAuthor() {
    String token = UserSession.getInstance(this).getToken();
    if (TextUtils.isEmpty(token)) {
      loadAuthor();
    } else {
      String sid = dingYueBean.sid;
      DyDataManager.getInstance(this).loadSubscribeStatus(sid, token, new ResultListener() {

        @Override public void onSuccess(Object result) {
          isAuthor = (Boolean) result;
          updateSubscribeViews();
        }

        @Override public void onError(HttpError error) {

        }

        @Override public void onComplete() {
          loadAuthor();
        }
      });
    }
  }

  /**
   * Keeps one loading row and always puts it last, by removing it and appending it again. States
   * used here are 3 at startup, 0 when a month load starts, and -1 on an empty or failed load.
   */
  private void updateLoadingState(int state) {
    if (loadingBean == null) {
      loadingBean = new RiChengBean();
      loadingBean.viewType = 3;
    }
    loadingBean.state = state;
    if (dataList.contains(loadingBean)) {
      dataList.remove(loadingBean);
    }
    dataList.add(loadingBean);
    setDataToView(dataList);
  }

  /**
   * Before the menu exists only the bottom bar changes; onCreateOptionsMenu calls this again
   * later. The title uses index 2 of the string array when subscribed and index 1 otherwise.
   */
  public void updateSubscribeViews() {
    if (subscribeMenuItem != null) {
      subscribeMenuItem.setVisible(!isAuthor);
      String[] stateArray = StringResources.getStringArray(R.array.alc_dy_richeng_sub_state);
      subscribeMenuItem.setTitle(stateArray[isSubscribed ? 2 : 1]);
    }
    int visibility = isAuthor ? View.VISIBLE : View.GONE;
    findViewById(R.id.alc_dy_richeng_bottom_ll).setVisibility(visibility);
  }

  public boolean isAuthorUser() {
    return isAuthor;
  }

  /** The channel belongs to the logged-in user. */
  public boolean isMine() {
    return isAuthorUser();
  }

  /** Start of the shown month in seconds (first placeholder-time of the share link). */
  public long getUid() {
    return getStartTime();
  }

  /** End of the shown month in seconds. */
  public long getFid() {
    return getEndTime();
  }

  /** An entry was copied into the local schedules: the notes and calendar screens reload. */
  public void refreshCalendar() {
    EventBus.getDefault().post(new NoteTypeEvent(YueLiEnum.NoteType.RICHENG.ordinal()));
  }

  /**
   * An equal author bean keeps the existing instance, and errors keep the old one. onComplete
   * always inserts the header rows into dataList and redraws, whether or not the request
   * succeeded.
   */
  private void loadAuthor() {
    DyDataManager.getInstance(getActivity())
            .loadAuthor(dingYueBean.sid, new ResultListener() {

              @Override public void onSuccess(Object result) {
                AuthorBean newAuthorBean = (AuthorBean) result;
                if (authorBean == null || !authorBean.equals(newAuthorBean)) {
                  authorBean = newAuthorBean;
                }
              }

              @Override public void onError(HttpError errMsg) {

              }

              @Override public void onComplete() {
                addHeaderItems(dataList);
                setDataToView(dataList);
              }
            });
  }

  /**
   * Empty and failed results both show the loading row with state -1. A non-empty list is handed
   * to a background task, because tagging it queries the local database.
   */
  private void loadRichengData(long startTime, long endTime) {
    DyDataManager.getInstance(getActivity())
            .loadCalendar(dingYueBean.sid, startTime, endTime, new ListResultListener() {
              @Override public void onSuccess(List<?> result) {
                isLoading = false;
                if (result != null && !result.isEmpty()) {
                  List<RiChengBean> list = (List<RiChengBean>) result;
                  logDebug("getRichengData.......");
                  LoadRichengDataTask task = new LoadRichengDataTask(list);
                  task.execute();
                } else {
                  updateLoadingState(-1);
                }
              }

              @Override public void onError(HttpError errMsg) {
                updateLoadingState(-1);
                isLoading = false;
              }

              @Override public void onComplete() {

              }
            });
  }

  /**
   * Example: an author, or a non-author whose author bean has a sid, gets the header at 0 and the
   * calendar at 1; otherwise only the calendar row is inserted, at 0.
   */
  private void addHeaderItems(List<RiChengBean> dataList) {
    if (isAuthor) {
      if (authorBean == null) {
        authorBean = new AuthorBean();
      }
      // Authors always get a header, even when loadAuthor returned nothing, using a blank bean
      // that carries only the channel sid.
      authorBean.sid = dingYueBean.sid;
      addTopItem(dataList, authorBean);
      addYueLiItem(dataList, 1);
    } else {
      if (authorBean != null && !TextUtils.isEmpty(authorBean.sid)) {
        addTopItem(dataList, authorBean);
        addYueLiItem(dataList, 1);
      } else {
        addYueLiItem(dataList, 0);
      }
    }
  }

  /**
   * The calendar row is inserted whether or not created_at parses; on a parse failure selectTime
   * keeps its default value.
   */
  private void addYueLiItem(List<RiChengBean> dataList, int index) {
    RiChengBean yueLiBean = new RiChengBean();
    yueLiBean.viewType = 2;

    try {
      yueLiBean.selectTime = Long.parseLong(dingYueBean.created_at);
    } catch (Exception e) {
      dataList.add(index, yueLiBean);
      return;
    }

    dataList.add(index, yueLiBean);
  }

  private void addTopItem(List<RiChengBean> dataList, AuthorBean author) {
    headerBean.viewType = 1;
    headerBean.authorBean = author;
    dataList.add(0, headerBean);
  }

  /**
   * When RecyclerView is computing a layout, the update is retried once after 200 ms, and it is
   * dropped if the activity is finishing by then.
   */
  private void setDataToView(final List<RiChengBean> dataList) {
    if (!richengRecyclerView.isComputingLayout()) {
      logDebug("setDataToView ComputingLayouted ..." + dataList.size());
      richengAdapter.setData(dataList);
    } else {
      logDebug("setDataToView ComputingLayout...");
      runDelayed(new Runnable() {
        @Override public void run() {
          if (getActivity() == null || getActivity().isFinishing()) return;
          richengAdapter.setData(dataList);
        }
      }, 200);
    }
  }

  /**
   * A result with no data is ignored for every request code, including 1006.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (data == null) {
      return;
    } else if (requestCode == 1005 &&
            resultCode == Activity.RESULT_OK) {
      AuthorBean authorBean =
              (AuthorBean) data.getSerializableExtra("ext_data");
      if (authorBean != null && !authorBean.equals(this.authorBean)) {
        this.authorBean = authorBean;
        // The new author is applied only when the header row is in dataList; it moves back to the
        // top and the whole list is redrawn.
        if (dataList.contains(headerBean)) {
          dataList.remove(headerBean);
          headerBean.authorBean = this.authorBean;
          dataList.add(0, headerBean);
          richengAdapter.notifyDataSetChanged();
        }
      }
    } else if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
      // 1006 comes back from the add-entry screen, so the current month is reloaded to show the
      // new entry.
      loadMonthData();
    } else if (resultCode == Activity.RESULT_OK && requestCode == 1007) {
      DingYueBean dingYueBean =
              (DingYueBean) data.getSerializableExtra("ext_data");
      if (dingYueBean != null) {
        this.dingYueBean = dingYueBean;
        updateTitle();
      } else {
        // 1007 comes back from the description screen; when no channel is returned, this screen
        // closes.
        finish();
      }
    }
  }

  // View types: 1 author header, 2 calendar, 3 loading state, others schedule items
  @Override public int getLayoutId(int viewType) {
    if (viewType == 2) {
      return R.layout.alc_layout_dy_richeng_yuli_item;
    } else if (viewType == 3) {
      return R.layout.alc_layout_dy_richeng_loading;
    } else if (viewType == 1) {
      return R.layout.alc_layout_dy_richeng_top_item;
    } else {
      return R.layout.alc_layout_dy_richeng_item;
    }
  }

  @Override public int getItemViewType(int position, RiChengBean bean) {
    return bean.viewType;
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.alc_dy_richeng_actionbar_title) {
      DingYueDescActivity.start(this, dingYueBean, isAuthorUser(),
              getStartTime(), getEndTime(), 1007);
      EventLogger.logShareDetail(this, (dingYueBean != null ? dingYueBean.title : null) + "_共享日历简介");
    } else if (id == R.id.alc_dy_richeng_bottom_ll) {
      RiChengBean bean = new RiChengBean();
      bean.sid = dingYueBean.sid;
      Calendar time = calendar != null ? calendar : Calendar.getInstance();
      // The new entry's r_time is in seconds, taken from the selected day or from the current
      // time.
      bean.r_time = time.getTimeInMillis() / 1000;
      RiChengAddActivity.start(this, bean, 1006);
      EventLogger.logShareDetail(this, (dingYueBean != null ? dingYueBean.title : null) + "_添加日程");
    }
  }

  private void share() {
    EventLogger.logShareInvite(getActivity(), "分享");
    // The link is filled with the channel sid and the getStartTime and getEndTime seconds, in that
    // order.
    String url = String.format(DyApiManager.tagSubscriptionUrl, dingYueBean.sid,
            String.valueOf(getStartTime()), String.valueOf(getEndTime()));

    String shareContent =
            StringResources.getString(R.string.alc_dy_richeng_share_content, dingYueBean.title);
    ShareScreenshot.shareScreenshot(this,
            shareContent, shareContent + url, url);
  }

  public DingYueBean getDingYueBean() {
    return dingYueBean;
  }

  /**
   * Only subscribes, never unsubscribes; it does nothing when the channel is already subscribed.
   */
  public void subscribeIfNeeded() {
    if (!isSubscribed) {
      subscribe(1);
    }
  }

  // status: 1 subscribe, 2 unsubscribe
  private void subscribe(final int status) {
    String token = UserSession.getInstance(this).getToken();
    DyApiManager.modifySubscribe(this, dingYueBean.sid, token, String.valueOf(status),
            new RequestCallback(this) {
              @Override public void onError(HttpError errMsg) {
                super.onError(errMsg);
                // Code 30026 marks the token invalid and sends the user to login; any other
                // failure only shows a toast.
                if (errMsg.code == 30026) {
                  tokenError = true;
                  showLoginRequired(R.string.alc_dy_token_error_toast_login);
                } else {
                  ToastUtils.show(getActivity(), R.string.alc_dy_richeng_subscribe_fail);
                }
              }

              @Override public void onSuccess(String result) {
                try {
                  JSONObject json = new JSONObject(result);
                  // A JSON status of 1 means the change was accepted; other values count as
                  // failure, and unparsable bodies are only logged.
                  if (json.optInt("status") == 1) {
                    // isSubscribed and the title change only while the menu item exists; the
                    // success toast still reads isSubscribed.
                    if (subscribeMenuItem != null) {
                      subscribeMenuItem.setVisible(true);
                      isSubscribed = status == 1;
                      String[] stateArray = StringResources.getStringArray(R.array.alc_dy_richeng_sub_state);
                      subscribeMenuItem.setTitle(stateArray[isSubscribed ? 2 : 1]);
                    }
                    int message = isSubscribed ? R.string.alc_dy_richeng_subscribed :
                            R.string.alc_dy_richeng_subscribe_cancel;
                    ToastUtils.show(getActivity(), message);
                    // Other screens are notified of the subscription change through this
                    // broadcast.
                    getActivity().sendBroadcast(new Intent("oms.mmc.dingyue.update"));
                  } else {
                    ToastUtils.show(getActivity(), R.string.alc_dy_richeng_subscribe_fail);
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            });

    // These events are logged when the request is sent, not when it succeeds.
    if (status == 1) {
      EventLogger.logShareFollow(getActivity(), "订阅");
    } else if (status == 2) {
      EventLogger.logShareFollow(getActivity(), "退订");
    }
  }

  /**
   * Uses the start of the selected day of calendar; unlike loadMonthData, it does not move to the
   * month's first day first.
   */
  public long getStartTime() {
    return DateUtils.calendarDayStartSeconds(calendar);
  }

  public long getEndTime() {
    return DateUtils.monthEndSeconds(calendar);
  }

  /**
   * With no token it returns early, so waitingNetwork stays set until a later successful call
   * path.
   */
  private void syncSubscribeState() {
    String token = UserSession.getInstance(this).getToken();
    if (TextUtils.isEmpty(token)) return;

    DyApiManager.getSubscribe(this, dingYueBean.sid, token,
            new RequestCallback(this) {

              @Override public void onError(HttpError errMsg) {
                if (errMsg.code == 30026) {
                  tokenError = true;
                  showLoginRequired(R.string.alc_dy_token_error_toast_login);
                }
              }

              @Override public void onSuccess(String result) {
                // A successful fetch clears tokenError, so the next subscribe tap can proceed
                // without login.
                tokenError = false;
                try {
                  JSONObject json = new JSONObject(result);
                  int status = json.optInt("status");
                  isSubscribed = status == 1;
                  updateSubscribeViews();
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }

              // onFinish clears waitingNetwork after both success and error, so an offline tap is
              // resolved once per fetch.
              @Override public void onFinish() {
                super.onFinish();
                waitingNetwork = false;
              }
            });
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    DyCache.release();
    try {
      // The receiver may already have unregistered itself after a reconnect, and
      // unregisterReceiver throws in that case, so the exception is swallowed.
      unregisterReceiver(networkReceiver);
    } catch (Exception ignore) {

    }
  }

  public void onEventMainThread(DatedItem datedItem) {
    if (datedItem == null) return;
    // An event for the day already selected causes no reload.
    if (calendar != null && DateUtils.isSameDay(calendar, datedItem.calendar)) {
      return;
    }
    // Only the first attached row is searched for the calendar pager. If it is not found there,
    // the page check is skipped and the event is accepted.
    YueLiViewpager yueLiPager =
            (YueLiViewpager) richengRecyclerView.getChildAt(0)
                    .findViewById(R.id.al_dy_yueli_viewpagper);
    // Events from a pager page other than the current one are ignored, so neighbouring pages don't
    // reload the month.
    if (yueLiPager != null && yueLiPager.getCurrentItem() != datedItem.index) {
      return;
    }
    Logger.log("DyRichengYueLiActivity",
            "onEventMainThread time:" + DateUtil.formatTimestamp(datedItem.calendar.getTimeInMillis()));
    // The selected day changes before the month reload, so loadMonthData and the share and add
    // actions use the new day.
    calendar = datedItem.calendar;
    loadMonthData();
  }

  /**
   * The query range runs from the first day of the selected month to monthEndSeconds. The loading
   * row is added only if no load is already marked in progress, but the request itself is always
   * sent.
   */
  private void loadMonthData() {
    Calendar newCalendar = DateUtils.monthStart(calendar);
    long startTime = DateUtils.calendarDayStartSeconds(newCalendar);
    long endTime = DateUtils.monthEndSeconds(newCalendar);
    loadRichengData(startTime, endTime);
    if (!isLoading) {
      isLoading = true;
      updateLoadingState(0);
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    outState.putSerializable("ext_data", dingYueBean);
    // The calendar is saved only once a day has been selected; see the restore in onCreate.
    if (calendar != null) {
      outState.putLong("ext_data_1", calendar.getTimeInMillis());
    }
    super.onSaveInstanceState(outState);
  }

  private void logDebug(String content) {
    Logger.d("DyRichengYueLiActivity", content);
  }

  /**
   * Orders entries ascending by r_time; the difference between the two times is cast to int.
   */
  Comparator<RiChengBean> timeComparator = new Comparator<RiChengBean>() {
    @Override public int compare(RiChengBean lhs, RiChengBean rhs) {
      return (int) (lhs.r_time - rhs.r_time);
    }
  };

  /**
   * Sorts the server entries and tags each with its state and any matching local record;
   * onPostExecute then shows them on the main thread.
   */
  private class LoadRichengDataTask extends AsyncTask<Void, Void, List<RiChengBean>> {
    private List<RiChengBean> records;

    public LoadRichengDataTask(List<RiChengBean> records) {
      this.records = records;
    }

    @Override protected List<RiChengBean> doInBackground(Void... params) {
      if (records.size() == 0) return records;
      // Sorts the list passed in, in place; the same list is returned and shown.
      Collections.sort(records, timeComparator);
      Calendar calendar = Calendar.getInstance();
      HashMap<String, JishiMap> historyHashMap = new HashMap<>();
      HashSet<Long> queriedDays = new HashSet<>();
      // Local records are looked up once for each calendar day that has a server record.
      for (int r = 0; r < records.size(); r++) {
        // r_time is in seconds, so it is scaled to milliseconds for Calendar.
        calendar.setTimeInMillis(records.get(r).r_time * 1000);
        long startTime = DateUtils.calendarDayStartSeconds(calendar);
        // Each day is queried once: three entries spread over two days cause two database queries.
        if (!queriedDays.add(startTime)) continue;
        List<JishiMap> historyMaps = JishiDBUtils.getInstance(getApplicationContext())
                .queryByDayOfTimestamp(startTime);
        for (int i = 0; i < historyMaps.size(); i++) {
          JishiMap jishiMap = historyMaps.get(i);
          // Local records are keyed by getCId; if two records share a key, the later one wins.
          historyHashMap.put(jishiMap.getCId(), jishiMap);
        }
      }

      // States: -1 past, 1 already saved locally, 0 not saved
      long currentTime = System.currentTimeMillis() / 1000;
      for (int i = 0; i < records.size(); i++) {
        RiChengBean bean = records.get(i);
        // Past entries get -1 even when they are saved locally. Example: r_time 100 with a current
        // time of 200 gives -1, and an entry exactly at the current time does not count as past.
        if (currentTime > bean.r_time) {
          bean.state = -1;
        } else {
          // Server entries are matched to local records by aid; a match stores the record and gets
          // state 1.
          if (historyHashMap.containsKey(bean.aid)) {
            JishiMap history = historyHashMap.get(bean.aid);
            bean.jishiMap = history;
            bean.state = 1;
          } else {
            bean.state = 0;
          }
        }
      }
      return records;
    }

    @Override protected void onPostExecute(List<RiChengBean> lists) {
      super.onPostExecute(lists);
      // Header rows are inserted into this result list, not into dataList, and it replaces the
      // adapter's contents, so the loading row is gone after a successful load.
      addHeaderItems(lists);
      setDataToView(lists);
    }
  }
}
