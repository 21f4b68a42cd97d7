/*
 * Serves channel data to screens with a cache-then-network pattern. Each load looks up a DyCache
 * row by a string key in the local database, delivers any usable cached JSON first, then asks
 * DyApiManager for fresh data and reports again through the listener. A fresh response is written
 * back over the same row when it passes a per-method check, so one call may produce two onSuccess
 * callbacks. A single shared instance holds the database handle.
 */
package oms.mmc.app.almanac.dingyue.data;

import android.content.Context;
import android.text.TextUtils;

import com.velviria.almanac.db.dingyue.DingyueManager;
import com.velviria.almanac.db.dingyue.dao.DyCacheDao;
import com.velviria.almanac.db.dingyue.entity.DyCache;
import com.velviria.base.http.error.HttpError;
import com.velviria.core.callback.RequestCallback;
import oms.mmc.util.Logger;
import oms.mmc.app.almanac.util.JsonUtils;

import java.util.List;

import oms.mmc.app.almanac.dingyue.listener.ListResultListener;
import oms.mmc.app.almanac.dingyue.listener.ResultListener;
import oms.mmc.app.almanac.dingyue.model.AuthorBean;
import oms.mmc.app.almanac.dingyue.model.DingYueBean;
import oms.mmc.app.almanac.dingyue.model.DingYueListBean;
import oms.mmc.app.almanac.dingyue.model.DingYueListResponse;
import oms.mmc.app.almanac.dingyue.model.RiChengBean;
import oms.mmc.app.almanac.dingyue.model.RiChengListResponse;
import oms.mmc.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DyDataManager {

	private DingyueManager database;
	private Context context;
	private static DyDataManager instance;

	/**
	 * Returns the first row whose key matches, or null when there is none. Any later rows with the
	 * same key are ignored.
	 */
	private DyCache findCache(String key) {
		List<DyCache> caches = database
				.queryBuilder()
				.where(DyCacheDao.Properties.key.eq(key))
				.build().list();
		return caches != null && !caches.isEmpty() ? caches
				.get(0) : null;
	}

	/**
	 * cache is the row found before the request. Its id is reused so that update overwrites that
	 * row instead of adding a second row with the same key, and a null row leads to an insert.
	 * upTime records when the data was stored.
	 */
	private void saveCache(DyCache cache, String data, String key) {
		DyCache c = new DyCache();
		c.setData(data);
		c.setKey(key);
		c.setUpTime(System.currentTimeMillis());
		if (cache == null) {
			database.insert(c);
		} else {
			c.setId(cache.getId());
			database.update(c);
		}
	}

	public DyDataManager(Context context) {
		database = DingyueManager.getInstance(context);
		this.context = context;
	}

	public static DyDataManager getInstance(Context context) {
		if (instance == null) {
			// Keeping the application context stops the shared instance from holding on to
			// whichever Activity first called this.
			instance = new DyDataManager(context.getApplicationContext());
		}
		return instance;
	}

	public void loadRecommend(String type, final int page, final ListResultListener listener) {
		if (listener != null) {
			// One row per type. For example, type "1" gives the key cache_dy_recommend1.
			final String key = "cache_dy_recommend" + type;
			final DyCache cache = findCache(key);

			// Only the first page is served from cache. Later pages always wait for the network.
			if (cache != null && page == 1) {
				DingYueListBean beans = (DingYueListBean) JsonUtils.fromJson(cache.getData(),
						DingYueListBean.class);
				if (beans != null && beans.getData() != null) {
					Logger.log("DyDataManager", "cache_dy_recommend cache not null!");
					listener.onSuccess(beans.getData());
				}
			}

			DyApiManager.getRecommendList(context, type, page, new RequestCallback(context) {
				@Override
				public void onFinish() {
					super.onFinish();
					listener.onComplete();
				}

				@Override
				public void onError(HttpError error) {
					super.onError(error);
					// When a cached row exists, a network failure is not passed to the listener,
					// so the cached list stays on screen.
					if (cache == null) {
						listener.onError(error);
					}
				}

				@Override
				public void onSuccess(String result) {
					if (!TextUtils.isEmpty(result)) {
						DingYueListBean datas = (DingYueListBean) JsonUtils.fromJson(result, DingYueListBean.class);
						if (datas != null && datas.getData() != null) {
							listener.onSuccess(datas.getData());
							// Only a non-empty first page overwrites the cache. An empty page or a
							// later page is delivered but not stored.
							if (!datas.getData().isEmpty() && page == 1) {
								saveCache(cache, result, key);
							}
						}
					}
				}
			});
		}
	}

	public void loadCalendar(String sid, long start, long end,
							 final ListResultListener listener) {
		if (listener != null) {
			// The key combines the channel and the range. For example, sid s1 with start 100 and
			// end 200 gives s1_100_200.
			final String key = sid + "_" + start + "_" + end;
			final DyCache cache = findCache(key);
			if (cache != null) {
				RiChengListResponse beans = (RiChengListResponse) JsonUtils.fromJson(cache.getData(),
						RiChengListResponse.class);
				if (beans != null) {
					List<RiChengBean> listBeans = beans.getData();
					// A cached empty list is not delivered, so the screen waits for the network
					// result.
					if (listBeans != null && !listBeans.isEmpty()) {
						listener.onSuccess(listBeans);
					}
				}
			}

			DyApiManager.getAgendas(context, sid, start, end, new RequestCallback(context) {
				@Override
				public void onFinish() {
					super.onFinish();
					listener.onComplete();
				}

				@Override
				public void onError(HttpError error) {
					super.onError(error);
					if (cache == null) {
						listener.onError(error);
					}
				}

				@Override
				public void onSuccess(String result) {
					RiChengListResponse beans = (RiChengListResponse) JsonUtils.fromJson(result, RiChengListResponse.class);
					if (beans == null) {
						// An unparseable response is reported as an error with a null HttpError.
						listener.onError(null);
						return;
					}
					List<RiChengBean> listBeans = beans.getData();
					if (listBeans != null && !listBeans.isEmpty()) {
						listener.onSuccess(listBeans);
						saveCache(cache, result, key);
					} else {
						// An empty or null list is still delivered, but the previously cached
						// range is kept.
						listener.onSuccess(listBeans);
					}
				}

			});
		}
	}

	public void loadSubscribeStatus(String sid, String uid,
									final ResultListener listener) {
		if (listener != null) {
			final String key = sid + "_" + uid;
			final DyCache cache = findCache(key);

			if (cache != null) {
				String cacheData = cache.getData();
				if (cacheData != null) {
					int status = parseStatus(cacheData);
					// A cached status other than -1 ends the call here with onSuccess and
					// onComplete. The network is not asked again for this sid and uid pair.
					if (status != -1) {
						listener.onSuccess(status == 1);
						listener.onComplete();
						return;
					}
				}
			}

			DyApiManager.checkBelongTo(context, sid, uid, new RequestCallback(context) {
				@Override
				public void onFinish() {
					super.onFinish();
					listener.onComplete();
				}

				@Override
				public void onError(HttpError error) {
					// A failed check is reported as false rather than as an error, and
					// super.onError is not called.
					listener.onSuccess(false);
				}

				@Override
				public void onSuccess(String result) {
					int status = parseStatus(result);

					listener.onSuccess(status == 1);

					// A status of 0 is cached too. Only -1, from unparseable JSON, is left out.
					if (status != -1) {
						saveCache(cache, result, key);
					}
				}
			});

		}
	}

	public void loadAuthor(String sid, final ResultListener listener) {
		if (listener != null) {
			final String key = "cache_dy_recommend" + sid;
			final DyCache cache = findCache(key);
			if (cache != null) {
				AuthorBean bean = (AuthorBean) JsonUtils.fromJson(cache.getData(),
						AuthorBean.class);
				if (bean != null) {
					listener.onSuccess(bean);
					// With cached data and no network, the call ends here. With a network it goes
					// on and may deliver a second bean.
					if (!AppUtil.isNetworkAvailable(context)) {
						listener.onComplete();
						return;
					}
				}
			}

			DyApiManager.getAuthor(context, sid, new RequestCallback(context) {

				@Override
				public void onFinish() {
					super.onFinish();
					listener.onComplete();
				}

				@Override
				public void onError(HttpError error) {
					super.onError(error);
					listener.onError(error);
				}

				@Override
				public void onSuccess(String result) {
					AuthorBean bean = (AuthorBean) JsonUtils.fromJson(result,
							AuthorBean.class);
					// Only a bean with a non-empty name and a non-empty desc is cached. Otherwise
					// it is still delivered, and it may be null.
					if (bean != null && !TextUtils.isEmpty(bean.name) && !TextUtils.isEmpty(bean.desc)) {
						listener.onSuccess(bean);
						saveCache(cache, result, key);
					} else {
						listener.onSuccess(bean);
						if (cache != null) {
							database.update(cache);
						}
					}
				}

			});
		}
	}


	public void loadMyCreated(String uid, final ListResultListener listener) {
		if (listener != null) {
			// The key is fixed and does not include uid.
			final String key = "cache_dy_creat_self";
			final DyCache cache = findCache(key);
			if (cache != null) {
				DingYueListResponse response = (DingYueListResponse) JsonUtils.fromJson(cache.getData(),
						DingYueListResponse.class);
				if (response != null && response.getData() != null) {
					Logger.log("DyDataManager", "cache_dy_creat_self cache not null!");
					listener.onSuccess(response.getData());
				}
			}

			DyApiManager.getShareUid(context, uid, new RequestCallback(context) {
				@Override
				public void onFinish() {
					super.onFinish();
					listener.onComplete();
				}

				@Override
				public void onError(HttpError error) {
					super.onError(error);
					listener.onError(error);
				}

				@Override
				public void onSuccess(String result) {
					DingYueListResponse response = (DingYueListResponse) JsonUtils.fromJson(result,
							DingYueListResponse.class);
					// A null or unparseable response delivers nothing through onSuccess.
					if (response == null || response.getData() == null) {
						return;
					}
					List<DingYueBean> listBeans = response.getData();
					listener.onSuccess(listBeans);

					// An empty list is delivered but does not replace the cached one.
					if (!listBeans.isEmpty()) {
						saveCache(cache, result, key);
					}

				}

			});
		}
	}


	public void loadMySubscribed(String uid, final ListResultListener listener) {
		if (listener != null) {
			// The key is fixed and does not include uid.
			final String key = "cache_dy_subscribe_self";
			final DyCache cache = findCache(key);

			if (cache != null) {
				DingYueListResponse response = (DingYueListResponse) JsonUtils.fromJson(cache.getData(),
						DingYueListResponse.class);
				if (response != null && response.getData() != null) {
					Logger.log("DyDataManager", "cache_dy_creat_self cache not null!");
					listener.onSuccess(response.getData());
				}
			}

			DyApiManager.getSubscribedShares(context, uid, new RequestCallback(context) {
				@Override
				public void onFinish() {
					super.onFinish();
					listener.onComplete();
				}

				@Override
				public void onError(HttpError error) {
					super.onError(error);
					listener.onError(error);
				}

				@Override
				public void onSuccess(String result) {
					DingYueListResponse response = (DingYueListResponse) JsonUtils.fromJson(result,
							DingYueListResponse.class);
					if (response == null || response.getData() == null) {
						return;
					}
					List<DingYueBean> listBeans = response.getData();
					listener.onSuccess(listBeans);

					// An empty list is delivered but does not replace the cached one.
					if (!listBeans.isEmpty()) {
						saveCache(cache, result, key);
					}
				}

			});
		}
	}


	/**
	 * Returns -1 only when data is not valid JSON. optInt gives 0 when status is absent or not
	 * numeric. For example, {"status":1} gives 1 and {} gives 0.
	 */
	private int parseStatus(String data) {
		int result = -1;
		try {
			JSONObject jobj = new JSONObject(data);
			result = jobj.optInt("status");
		} catch (JSONException e) {
		}
		return result;
	}


}
