/*
 * Handles links whose host is schedule. It runs a looping loading animation, takes a share id from
 * the query and fetches the shared item through DyApiManager. It then opens that item in the
 * calendar detail screen and finishes. The failure paths (HTTP error, empty data, JSON error, or a
 * query with no '=') open the home subscription tab instead, stamped with the current time, and
 * finish. onNewIntent swaps in the new intent and runs the same path.
 */
package oms.mmc.app.almanac.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.velviria.base.http.error.HttpError;
import com.velviria.core.callback.RequestCallback;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.dingyue.data.DyApiManager;
import oms.mmc.app.almanac.dingyue.model.DingYueBean;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.EventLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenPluginActivity extends AlcBaseActivity {
    private AnimationDrawable loadingAnimation;

    /**
     * Only the URI host is checked; an intent with no data or with another host does nothing here.
     */
    private void openFromLink() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            String scheme = uri.getHost();
            if ("schedule".equals(scheme)) {
                String query = uri.getQuery();
                if (TextUtils.isEmpty(query)) {
                    finish();
                }
                openShare(query);
            }
        }
    }

    private void openShare(String q) {
        try {
            // The id is the text after the first '='. For q "sid=42" it is "42", and for
            // "a=1&sid=2" it is "1&sid". A query with no '=' throws, and the catch below sends the
            // user to the subscription tab.
            final String sid = q.split("=")[1];
            DyApiManager.getShare(OpenPluginActivity.this, sid, new RequestCallback(OpenPluginActivity.this) {
                @Override
                public void onFailure(HttpError httpResponse) {
                    super.onFailure(httpResponse);
                    ActivityLauncher.openHomeDingyueTab(OpenPluginActivity.this.getActivity(), System.currentTimeMillis());
                    finish();
                }

                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject json = new JSONObject(data);
                        // getJSONArray throws when data is missing and reaches the JSONException
                        // fallback. An empty array takes the same fallback directly.
                        JSONArray jsonArray = json.getJSONArray("data");
                        if (jsonArray == null || jsonArray.length() == 0) {
                            ActivityLauncher.openHomeDingyueTab(OpenPluginActivity.this.getActivity(), System.currentTimeMillis());
                            finish();
                            return;
                        }
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        if(jsonObject == null){
                            ActivityLauncher.openHomeZeriTab(OpenPluginActivity.this.getActivity(), System.currentTimeMillis());
                            finish();
                            return;
                        }
                        // Only the first entry is read. Its fields are copied with optString, so
                        // missing ones become empty strings, and sid comes from the link rather
                        // than from the response.
                        DingYueBean dingYueBean = new DingYueBean();
                        dingYueBean.sid = sid;
                        dingYueBean.created_at = jsonObject.optString("created_at");
                        dingYueBean.desc = jsonObject.optString("desc");
                        dingYueBean.title = jsonObject.optString("title");
                        dingYueBean.img = jsonObject.optString("img");
                        dingYueBean.num = jsonObject.optString("num");
                        // The open is logged with a fixed source label before navigating.
                        EventLogger.logShareOpen(OpenPluginActivity.this.getActivity(), "网页打开");
                        ActivityLauncher.openRichengYueLi(OpenPluginActivity.this.getActivity(), dingYueBean);
                        finish();
                    } catch (JSONException e) {
                        ActivityLauncher.openHomeDingyueTab(OpenPluginActivity.this.getActivity(), System.currentTimeMillis());
                        finish();
                    }
                }
            });
        }catch(Exception e){
            ActivityLauncher.openHomeDingyueTab(getActivity(), System.currentTimeMillis());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_layout_open_plugin);
        ImageView imageView = (ImageView) findViewById(R.id.alc_loading_img);
        // The loading image's background must be an AnimationDrawable, otherwise this cast throws.
        loadingAnimation = (AnimationDrawable) imageView.getBackground();
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }
        openFromLink();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes openFromLink read the new link instead of the one that first started
        // this screen.
        setIntent(intent);
        openFromLink();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When the window regains focus, the animation is restarted if it is not already running.
        if (hasFocus) {
            if (loadingAnimation != null && !loadingAnimation.isRunning()) {
                loadingAnimation.start();
            }
        }
    }


}
