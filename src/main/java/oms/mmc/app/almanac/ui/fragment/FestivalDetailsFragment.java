/*
 * Shows a list of festival detail entries for one date and a set of festival ids, both taken from
 * the fragment arguments. onActivityCreated reads the date and ids, loads the local feast list for
 * that date, and about 500 ms later calls load(). load() uses the loading flag to stop overlapping
 * requests and calls requestData. requestData first passes any SharedPreferences-cached response
 * to the list, then requests fresh data through ApiClient, stores it under a key built from the
 * ids and passes it to the list as well. Each row binds a title, HTML content, an image, an expand
 * checkbox and a share action that builds ShareContent from that row.
 */
package oms.mmc.app.almanac.ui.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.velviria.alg.lunar.Lunar;
import com.velviria.alg.lunar.LunarUtils;
import com.velviria.base.http.error.HttpError;
import com.velviria.core.callback.RequestCallback;
import com.velviria.core.share.ShareManager;
import com.velviria.core.share.listener.ShareListener;
import com.velviria.core.share.model.ShareContent;
import com.velviria.feast.core.Feast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oms.mmc.hash.HashUtils;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.module.http.fest.FestivalsBody;
import oms.mmc.app.almanac.module.http.fest.FestivalsDetails;
import oms.mmc.app.almanac.util.AlmanacPrefs;
import oms.mmc.app.almanac.util.CacheDirs;
import oms.mmc.liba_login.util.ToastUtils;
import oms.mmc.util.AppUtil;
import oms.mmc.util.Logger;

/**
 * 节日列表详情fragment
 */
public class FestivalDetailsFragment extends BaseListFragment<FestivalsBody>
{
    /**
     * Progress view shown while a request runs and nothing is cached; it is found in
     * onViewCreated.
     */
    private View loadingView;
    /**
     * Text shown when a request fails and no cached response exists.
     */
    private TextView emptyText;
    /**
     * Date from the "ext_data" argument; it selects the local feast list and the date prefix of a
     * shared title.
     */
    private Calendar date;
    /**
     * Local feasts for date, matched by findFeast against each row's device_map_id.
     */
    private List<Feast> feastList;
    /**
     * Festival ids from "ext_data_1"; they are sent with the request and joined into the cache
     * key.
     */
    private String[] keys;
    /**
     * True from the start of requestData until onFinish, so load() does not start a second request
     * while one is running.
     */
    private boolean loading = false;

    /**
     * 删除所有匹配正则的内容
     */
    public static String removeMatches(String text, String reg)
    {
        // Each match is removed by appending the text before it plus an empty replacement, then
        // the tail after the last match. For example, "a<b>c</b>" with "<([^>]*)>" gives "ac". The
        // empty replacement holds no $ or backslash, so no group references are expanded.
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(text);
        StringBuffer sb = new StringBuffer();
        boolean found = matcher.find();
        while (found)
        {
            matcher.appendReplacement(sb, "");
            found = matcher.find();
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * 创建节日fragment
     *
     * @param c  日历
     * @param ks 节日id
     * @return 节日fragment
     */
    public static FestivalDetailsFragment newInstance(Calendar c, String... ks)
    {
        // The Calendar and ids travel in the arguments bundle, so onActivityCreated reads them
        // back instead of this method setting fields.
        FestivalDetailsFragment fragment = new FestivalDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("ext_data", c);
        args.putStringArray("ext_data_1", ks);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 保存缓存
     *
     * @param res 缓存数据
     */
    private void saveCache(String res)
    {
        // Skipped when the fragment is detached, because the prefs are opened with the activity as
        // context.
        if (getActivity() != null)
        {
            SharedPreferences sp = AlmanacPrefs.getPrefs(getActivity(), "alc_fest_data");
            if (sp != null)
            {
                // Stored under the comma-joined ids, so each id set has its own cached response;
                // commit writes synchronously.
                sp.edit().putString(buildCacheKey(), res).commit();
            }
        }

    }

    /**
     * 分享节日详情
     *
     * @param b 节日数据包
     */
    private void share(FestivalsBody b)
    {
        // Builds the title prefix, trims the content and picks an image file, then hands
        // everything to ShareManager.
        Activity activity = getActivity();
        String pre = "";

        //通过id获取节日
        Feast f = findFeast(b.device_map_id);
        if (f != null)
        {
            // Type 0 gets the solar month and day from date; any other type gets the lunar month
            // and day.
            if (f.festivalType == 0)
            {
                // Calendar.MONTH is zero-based, hence the +1.
                int month = date.get(Calendar.MONTH) + 1;
                int day = date.get(Calendar.DAY_OF_MONTH);
                String monthStr = getString(R.string.alc_date_format_md_text, month, day);
                pre = monthStr + " ";
            }
            else
            {
                Lunar lunar = LunarUtils.solarToLunar(date);
                //阴历月日
                int m = lunar.getLunarMonth();
                int d = lunar.getLunarDay();

                String monthStr = "";
                // A lunar month above 12 is brought back into 1..12 and gets the alc_lunar_text
                // prefix. For example, 14 becomes the prefix followed by months[1].
                if (m > 12)
                {
                    m -= 12;
                    monthStr = getActivity().getResources().getString(R.string.alc_lunar_text);
                }

                String[] months = getActivity().getResources().getStringArray(R.array.oms_mmc_lunar_month);
                String[] days = getActivity().getResources().getStringArray(R.array.oms_mmc_lunar_day);

                // The month and day arrays are indexed from zero, while the lunar values start at
                // 1.
                monthStr += months[m - 1];
                String dayStr = days[d - 1];
                pre = monthStr + dayStr + " ";
            }
        }

        //节日标题
        String title = pre + b.title;

        //节日内容
        String content = b.content;

        //节日图片
        String img = b.img;


        //跳转链接
        String url = b.url;
        // An empty link falls back to the app's base share URL, so the shared text always carries
        // a link.
        if (TextUtils.isEmpty(url))
        {
            url = getString(R.string.alc_base_share_url);
        }

        // Non-breaking-space entities are stripped first, then every tag, leaving plain text
        // before the 130-character cut.
        content = content.replaceAll("&nbsp;", "");

        String htmlPattern = "<([^>]*)>";
        content = removeMatches(content, htmlPattern);

        if (content.length() > 130)
        {
            content = content.substring(0, 130);
        }

        File img_file = null;

        // Looks up the already downloaded image in the ImageLoader disk cache, using an
        // Md5FileNameGenerator name for the URL.
        if (!TextUtils.isEmpty(img)) {
            com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator nameGenerator = new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator();
            img_file = ImageLoader.getInstance().getDiskCache().get(nameGenerator.generate(img));
        }

        // Without a cached image, the bundled share icon is written once as a JPEG at quality 60
        // into the cache directory and reused after that. If saving fails, the file is deleted and
        // the icon is decoded from resources below.
        if (img_file == null || !img_file.exists())
        {
            String dir = CacheDirs.getCacheDirOrFallback(activity).getPath();
            String path = dir + File.separator + HashUtils.hash("alc_share_img_icon") + ".jpg";
            img_file = new File(path);
            if (!img_file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.alc_img_share_icon);
                if (!AppUtil.saveBitmap(bitmap, img_file, Bitmap.CompressFormat.JPEG, 60))
                {
                    img_file.delete();
                    img_file = null;
                }
            }
        }

        Bitmap bitmap = img_file != null ? BitmapFactory.decodeFile(img_file.getAbsolutePath()) : BitmapFactory.decodeResource(getResources(), R.drawable.alc_img_share_icon);
        // ShareManager.init is called on every share, before getInstance is used.
        ShareManager.init(getActivity());
        ShareContent sc = new ShareContent();
        //分享标题
        sc.title = title;
        //分享内容
        sc.text = content + " " + url;
        //分享图片
        sc.bitmap = bitmap;

        //跳转链接
        sc.url = url;

        //分享
        ShareManager.getInstance().share(getActivity(), sc, new ShareListener()
        {
            @Override
            public void onCancel(Platform platform)
            {
                ToastUtils.show(getActivity(), R.string.alc_share_cancel);
            }

            @Override
            public void onSuccess(Platform platform)
            {
                ToastUtils.show(getActivity(), R.string.alc_share_success);
            }
        });
    }

    /**
     * 通过id查找节日
     *
     * @param id 节日id
     * @return 节日
     */
    private Feast findFeast(int id)
    {
        // Linear search that returns null when no feast has the id. Callers then keep the
        // unprefixed title or the server title.
        if (feastList.size() != 0)
        {
            for (Feast f : feastList)
            {
                if (f.id == id)
                {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * 处理请求结果数据
     *
     * @param res 请求结果数据
     */
    private void handleResult(String res)
    {
        // Parses the response into FestivalsDetails and passes its lists to addItems. It is called
        // with both the cached and the fresh response.
        FestivalsDetails d = new FestivalsDetails().toBean(res);
        addItems(d.lists);
        Logger.e("[fest] result=>>" + d);
    }

    /**
     * 加载缓存
     *
     * @return 缓存数据
     */
    private String loadCache()
    {
        SharedPreferences sp = AlmanacPrefs.getPrefs(getActivity(), "alc_fest_data");
        // Returns "" when there is no prefs file or no entry, and requestData treats that as no
        // cache.
        return sp == null ? "" : sp.getString(buildCacheKey(), "");
    }

    /**
     * 构建缓存数据key
     *
     * @return 缓存数据key
     */
    private String buildCacheKey()
    {
        StringBuilder sb = new StringBuilder();
        // For example, ids {"12","34"} build "12,34,", and the substring cuts the trailing comma
        // to give "12,34".
        for (String key : keys)
        {
            sb.append(key).append(",");
        }
        String str = sb.toString();
        return str.substring(0, str.length() - 1);
    }

    /**
     * 判断当前activity是否关联显示
     *
     * @return 是否关联显示
     */
    private boolean isAttached()
    {
        // Network callbacks can arrive after the user has left, so view updates are guarded by
        // this check.
        return getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * 请求节日数据
     */
    private void requestData()
    {
        // Set before anything else, so load() ignores calls until onFinish clears it.
        loading = true;

        if (keys != null)
        {
            //如果是关联显示，且没有缓存数据，则显示进度条
            if (isAttached())
            {
                String result = loadCache();
                // The progress view is shown only when there is nothing cached to display in the
                // meantime.
                if (TextUtils.isEmpty(result))
                {
                    loadingView.setVisibility(View.VISIBLE);
                }

                handleResult(result);
            }

            //请求节日数据
            FragmentActivity activity = getActivity();
            ApiClient.requestFestivals(getActivity(), new RequestCallback(activity){
                @Override
                public void onSuccess(String s) {
                    Logger.e("[fest] result data=>>" + s);
                    //保存缓存数据
                    saveCache(s);
                    //如果是关联显示，则处理请求结果数据
                    if (isAttached())
                    {
                        // Hides a failure message left over from an earlier attempt.
                        emptyText.setVisibility(View.GONE);
                        handleResult(s);
                    }
                }

                @Override
                public void onFailure(HttpError err) {
                    super.onFailure(err);

                    //如果是关联显示，且无缓存数据，则显示空内容描述文本
                    if (TextUtils.isEmpty(loadCache()) && isAttached())
                    {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                    Logger.e("[fest] onFailure=>>" + err);
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    //如果是关联显示，隐藏进度条
                    if (isAttached())
                    {
                        loadingView.setVisibility(View.GONE);
                        loadingListener.setLoading(false);
                    }
                    // Cleared even when detached, so a later load() can run again.
                    loading = false;
                }
            }, keys);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, int type, FestivalsBody body)
    {
        return inflater.inflate(R.layout.alc_festdetails_items, null);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.alc_fragment_festivaldetails, null);
    }

    @Override
    public void rebindView(View v, FestivalsBody body)
    {

    }

    @Override
    public void bindView(View v, int i, FestivalsBody body)
    {
        //绑定
        TextView titleTv = (TextView) v.findViewById(R.id.alc_festival_title_text);
        final TextView detailsTv = (TextView) v.findViewById(R.id.alc_festival_details_text);
        ImageView festivalImg = (ImageView) v.findViewById(R.id.alc_festival_image);
        TextView shareTv = (TextView) v.findViewById(R.id.alc_festival_share_text);
        // The checkbox state sets the line limit: 4 lines when unchecked, no limit when checked.
        // The limit is set from the current state first, then the listener follows later toggles.
        CheckBox fullCb = (CheckBox) v.findViewById(R.id.alc_festival_full_chk);

        //内容收起和展开
        if (fullCb.isChecked())
        {
            detailsTv.setMaxLines(Integer.MAX_VALUE);
        }
        else
        {
            detailsTv.setMaxLines(4);
        }
        fullCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    detailsTv.setMaxLines(Integer.MAX_VALUE);
                }
                else
                {
                    detailsTv.setMaxLines(4);
                }
            }
        });

        //分享
        shareTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shares this row's own body, which the listener captures.
                share(body);
            }
        });


        titleTv.setText(Html.fromHtml(body.title));

        detailsTv.setText(Html.fromHtml(body.content));

        // When extra is marked empty, the server title is replaced by the local feast name if one
        // matches device_map_id.
        if (body.extra.isEmpty)
        {
            //通过id查找节日获取标题
            Feast f = findFeast(body.device_map_id);
            if (f != null)
            {
                titleTv.setText(f.name);
            }
        }

        //加载节日图片
        if (!TextUtils.isEmpty(body.img))
        {
            // Without an image URL, the ImageView keeps whatever it already shows.
            ImageLoader.getInstance().displayImage(body.img, festivalImg);
        }
    }

    private LoadingListener loadingListener;

    public void setLoadingListener(LoadingListener loadingListener)
    {
        this.loadingListener = loadingListener;
    }

    /**
     * 加载数据
     */
    public void load()
    {
        // setLoadingListener must have been called first, because the listener is used here
        // without a null check.
        if (!loading)
        {
            requestData();
            loadingListener.setLoading(true);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        //获取节日数据
        date = (Calendar) getArguments().getSerializable("ext_data");
        // The festival list is copied into a new ArrayList owned by this fragment.
        AlmanacData data = AlmanacDataLoader.load(getActivity(), date);
        feastList = new ArrayList<Feast>();
        feastList.addAll(data.festivalList);
        // The ids must be read before load() runs, because requestData does nothing when keys is
        // null.
        keys = getArguments().getStringArray("ext_data_1");

        //加载数据
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs about 500 ms after onActivityCreated, through postDelayed.
                load();
            }
        }, 500);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // requestData's callbacks use these views, and they start only from the delayed load().
        emptyText = (TextView) view.findViewById(R.id.alc_festival_nocontent_text);
        loadingView = view.findViewById(R.id.alc_festival_loading_view);
    }

    /**
     * 加载监听器
     */
    public interface LoadingListener
    {
        /**
         * 设置是否加载
         *
         * @param loading 是否加载
         */
        void setLoading(boolean loading);
    }

    /**
     * Maps three message codes to success, cancel and failure toasts from the alc_social_msg
     * strings; other codes are ignored.
     */
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4688:
                    Toast.makeText(getActivity(), R.string.alc_social_msg_success, Toast.LENGTH_SHORT).show();
                    break;
                case 4689:
                    Toast.makeText(getActivity(), R.string.alc_social_msg_cancel, Toast.LENGTH_SHORT).show();
                    break;
                case 4690:
                    Toast.makeText(getActivity(), R.string.alc_social_msg_fali, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
