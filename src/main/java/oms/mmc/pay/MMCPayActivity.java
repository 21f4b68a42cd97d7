/*
 * Runs a standalone payment screen from a PayIntentParams extra: it loads product details and the
 * enabled payment channels, lets the user pick one, hands the payment to MMCPayController, and
 * returns the outcome to the caller. onCreate wires things in a fixed order: the controller, then
 * the channel controllers (Alipay, WeChat, UnionPay; each stays null if disabled or its SDK class
 * is absent), then the views, then the channel list, then the adapter. The field resultCode is the
 * shared state: 1000 at start, 1001 after success, 1002 after failure, 1003 after cancel and 1004
 * while a payment is running. The back key, the pay button and the WeChat recheck on resume all
 * branch on it.
 */
package oms.mmc.pay;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oms.mmc.R;
import oms.mmc.app.BaseMMCActivity;
import oms.mmc.app.MMCApplication;
import oms.mmc.pay.alipay.AliPayController;
import oms.mmc.pay.unionpay.UnionPayController;
import oms.mmc.pay.wxpay.WxPayController;
import oms.mmc.pay.wxpay.WxPayListener;
import com.velviria.common.NetworkUtil;
import oms.mmc.pay.util.PayLog;
import oms.mmc.util.AppUtil;
import oms.mmc.util.StringCrypto;
import oms.mmc.util.SettingsUtil;
import oms.mmc.util.http.HttpUtils;
import oms.mmc.util.http.SimpleHttpRequest;
import oms.mmc.util.http.SimpleHttpResponse;
import oms.mmc.widget.PayFailDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此Activity处理了所有的逻辑，用于独立使用的支付
 */

public class MMCPayActivity extends BaseMMCActivity implements
		MMCPayController.OnPayListener {
	public static final String TAG = MMCPayActivity.class.getSimpleName();

	/**
	 * Request code for READ_PHONE_STATE; handlePermissionResult ignores results that carry any
	 * other code.
	 */
	public static int PERMISSION_REQUEST_CODE = 7000;
	/**
	 * Read from the intent in onCreate and replaced by the saved copy on restore; OrderCallback
	 * writes the order id into it, so that id is saved and returned too.
	 */
	protected PayIntentParams intentParams;

	/** 控制器 */
	protected MMCPayController payController;

	/** 支付宝是否配置了接口 */
	protected AliPayController aliPayController;

	/** 微信是否配置了接口 */
	protected WxPayController wxPayController;

	protected UnionPayController unionPayController;

	/** 订单号 */
	protected String orderId;
	/** 支付方式列表 */
	protected ListView listView;

	protected MMCPayActivity.PayItemAdapter adapter;

	/** 产品详情布局 */
	protected View detailView;

	protected View loadLayout;

	protected View successLayout;
	protected TextView proName, proNum, proMoney, proOriginMoney, sucProName;

	protected Button payButton;

	/** 列表点击对应的Position */
	protected int selectedIndex = 0;

	/** 简繁体资源为"100"时，在线参数需经转换 */
	protected boolean encrypted = false;

	/** 支付结果状态码 */
	protected int resultCode = 1000;

	/** 返回界面重新验证 */
	protected boolean needRefresh = false;

	/**
	 * Built once on first use and reused; it cannot be cancelled by the user.
	 */
	protected ProgressDialog progressDialog;

	protected Dialog failDialog;

	/**
	 * Channels that survived filtering in loadPayModes; the list positions are the adapter
	 * positions and the values selectedIndex can take.
	 */
	protected List<MMCPayOnLineParams> payParams;

	@Override
	protected void setupLeftButton(Button backButton) {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void setupTopTitle(TextView titleView) {
		titleView.setText(R.string.com_velviria_pay_act_name);
	}

	@Override
	protected void setupRightButton(Button contactButton) {
		contactButton.setVisibility(View.GONE);
	}

	/**
	 * Copies the created order id into both the field and intentParams, so checkWxOrder,
	 * removeLocalOrder, the saved state and the result intent all see it.
	 */
	public class OrderCallback implements MMCPayController.OnOrderListener {

		@Override
		public void onOrderCreated(String orderId, int serviceLength) {
			MMCPayActivity.this.orderId = orderId;
			intentParams.orderId = MMCPayActivity.this.orderId;
		}
	}

	/**
	 * Builds a controller only for channels that are enabled in intentParams and whose SDK class
	 * loads through Class.forName; otherwise the controller stays null, and loadPayModes drops
	 * that channel from the list.
	 */
	protected void initPayChannels() {
		if (intentParams.enableAliPay) {
			try {
				Class.forName("com.alipay.sdk.app.PayTask");
				aliPayController = payController.createAliPay(getActivity());
			} catch (ClassNotFoundException e) {
				aliPayController = null;
				PayLog.error(TAG, "没有引入支付宝支付的SDK\n" + "compile 'com.alipay:msp:15.1.3:sdk'\n"
						+ "compile 'com.taobao:utdid:1.0.0'");
			}
		}

		// WeChat also needs AppUtil.isWxPaySupported to be true, and it registers this activity
		// with MMCApplication together with a listener.
		if (AppUtil.isWxPaySupported(getActivity()) && intentParams.enableWxPay) {
			try {
				Class.forName("com.tencent.mm.sdk.openapi.IWXAPI");
				wxPayController = payController.createWxPay(getActivity());
				MMCApplication.setTopActivity(getActivity(), new WxPayListenerImpl());
			} catch (ClassNotFoundException e) {
				wxPayController = null;
				PayLog.error(TAG, "没有引入微信支付的SDK\n" + "compile 'com.tencent:mmsdk:1.8'");
			}
		}

		if (intentParams.enableUnionPay) {
			try {
				Class.forName("com.unionpay.UPPayAssistEx");
				unionPayController = payController.createUnionPay(getActivity());
			} catch (ClassNotFoundException e) {
				PayLog.error(TAG, "没有引入微信支付的SDK\n" + "compile 'com.union:biiiling:3.3.5'");
				unionPayController = null;
			}
		}

		// The order listener is attached only when at least one channel controller exists.
		if (aliPayController != null || wxPayController != null
				|| unionPayController != null) {
			OrderCallback callback = new OrderCallback();
			payController.setOnOrderListener(callback);
		}
	}

	public class WxPayListenerImpl implements WxPayListener {
	}

	/**
	 * 微信支付成功后校验订单
	 */

	protected void checkWxOrder() {
		// With no order id yet, nothing is sent and resultCode stays as it is.
		if (!TextUtils.isEmpty(intentParams.orderId)) {
			showProgressDialog();
			String url = ApiConfig.getWxCheckUrl(intentParams.orderMode);
			PayLog.debug(TAG, "[WXPay] [Check] 微信支付校验订单URL : " + url);
			SimpleHttpRequest postRequest = new SimpleHttpRequest(url);
			postRequest.addParam("appkey", ApiConfig.getAppKey());
			postRequest.addParam("ordersn", intentParams.orderId);
			PayLog.debug(TAG, "订单号 : " + intentParams.orderId);
			postRequest.addParam("product_id", intentParams.productId);
			postRequest.addParam("service_id", intentParams.serviceId);
			HttpUtils.execute(postRequest, new HttpUtils.ResponseCallback() {
				@Override
				protected void onResponse(SimpleHttpResponse simpleHttpResponse) {
					dismissProgressDialog();
					// Any non-success HTTP result, a JSON error or a status other than 1 falls
					// through to onPayFailed. The local order entry is removed whenever the HTTP
					// call itself succeeds, whatever the status.
					if (simpleHttpResponse.isSuccess()) {
						removeLocalOrder();
						if (!TextUtils.isEmpty(simpleHttpResponse.content)) {
							try {
								JSONObject jObject = new JSONObject(
										simpleHttpResponse.content);
								// 状态码为1表示已支付
								int status = jObject.getInt("status");
								if (status == 1) {
									onPaySuccess(intentParams.productId, intentParams.serviceId,
											intentParams.serviceContent);
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					onPayFailed(intentParams.productId, intentParams.serviceId, intentParams.serviceContent);
				}
			});
		}
	}

	/**
	 * Deletes the entry keyed by the order id from the private preferences file named below.
	 */
	public void removeLocalOrder() {
		PayLog.debug(TAG, "处理完成删除本地订单信息 OrderID : " + intentParams.orderId);
		getActivity().getSharedPreferences("oms.mmc.pay.wechat.save.new",
				Context.MODE_PRIVATE).edit().remove(intentParams.orderId).apply();
	}

	/**
	 * 显示支付完成的布局
	 */
	protected void showSuccess() {
		detailView.setVisibility(View.GONE);
		loadLayout.setVisibility(View.GONE);
		successLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		payButton.setVisibility(View.VISIBLE);

		sucProName.setText(intentParams.productName);
		payButton.setText(R.string.com_velviria_pay_act_pay_confirm_suc_see);
	}

	/**
	 * 显示loading布局
	 */
	protected void showLoading() {
		detailView.setVisibility(View.GONE);
		loadLayout.setVisibility(View.VISIBLE);
		successLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		payButton.setVisibility(View.GONE);
	}

	/**
	 * Used after a failure or a cancel, so it also brings up the fail dialog over the list.
	 */
	protected void showPayList() {
		detailView.setVisibility(View.VISIBLE);
		loadLayout.setVisibility(View.GONE);
		successLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		payButton.setVisibility(View.VISIBLE);
		payButton.setText(R.string.com_velviria_pay_act_confirm_pay);

		showFailDialog();
	}

	@Override
	public void onPaySuccess(String orderId, String paymentOptions,
			MMCPayController.ServiceContent serviceContent) {
		// 1001 makes the pay button finish the activity with the result instead of paying again.
		resultCode = 1001;
		dismissFailDialog();
		showSuccess();
	}

	@Override
	public void onPayFailed(String orderId, String paymentOptions,
			MMCPayController.ServiceContent serviceContent) {
		resultCode = 1002;
		showPayList();
	}

	@Override
	public void onPayCancel(String orderId, String paymentOptions,
			MMCPayController.ServiceContent serviceContent) {
		resultCode = 1003;
		showPayList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same key is used for saved state and the result intent.
		intentParams = getIntent().getParcelableExtra(
				"com_velviria_pay_intent_params");
		if (intentParams == null) {
			PayLog.debug(TAG, "PayIntentParams 必须不能为空");
			finish();
			return;
		}

		// Both product and service ids are required; without them the activity closes before any
		// layout is set.
		if (TextUtils.isEmpty(intentParams.productId)
				|| TextUtils.isEmpty(intentParams.serviceId)) {
			PayLog.debug(TAG, "PayIntentParams 参数不完整");
			finish();
			return;
		}

		setContentView(R.layout.com_velviria_pay_activity_main);

		setTopBarVisible(false);
		setBottomBarVisible(false);

		SettingsUtil.init(getActivity());
		if (getActivity().getString(R.string.com_velviria_pay_jian_fan_ti).equals("100")) {
			encrypted = true;
		}

		// Must come before initPayChannels, which creates the channel controllers through it.
		payController = new MMCPayController(getActivity(), intentParams.payConfig, this);

		// findViews must run before loadPayModes, because loadProductInfo writes into the views,
		// and loadPayModes must run before initListView, whose adapter reads payParams.
		initPayChannels();
		findViews();
		loadPayModes();
		initListView();
	}

	protected void findViews() {
		detailView = findViewById(R.id.com_velviria_pay_pro_detail);
		loadLayout = findViewById(R.id.com_velviria_pay_load_layout);
		successLayout = findViewById(R.id.com_velviria_pay_suc_layout);
		proName = (TextView) findViewById(R.id.com_velviria_pay_pro_name);
		proNum = (TextView) findViewById(R.id.com_velviria_pay_pro_num);
		proMoney = (TextView) findViewById(R.id.com_velviria_pay_pro_money);
		proOriginMoney = (TextView) findViewById(R.id.com_velviria_pay_pro_origin_money);
		sucProName = (TextView) findViewById(R.id.com_velviria_pay_suc_pro_name);
		listView = (ListView) findViewById(R.id.com_velviria_pay_choice_listview);
		payButton = (Button) findViewById(R.id.com_velviria_pay_button);
	}

	protected void loadPayModes() {

		loadProductInfo();

		// The settings key falls back to "payment" when none is given.
		String settingsMod = intentParams.onlineParamsKey;
		if (TextUtils.isEmpty(settingsMod)) {
			settingsMod = "payment";
		}

		String payModes = SettingsUtil.getValue(getActivity(), settingsMod);
		if (!TextUtils.isEmpty(payModes)) {
			if (encrypted)
				payModes = StringCrypto.convert(payModes);
			payParams = MMCPayOnLineParams.parse(payModes);

			// An unparseable or empty online value falls back to the default list, the same as a
			// missing value.
			if (payParams == null || payParams.size() <= 0) {
				payParams = MMCPayOnLineParams.getDefaultList(this);
			}
		} else {
			payParams = MMCPayOnLineParams.getDefaultList(this);
		}

		// Moves recommended entries ("1") ahead of non-recommended ones ("0"); other pairs compare
		// equal, and the sort is stable, so their order is kept. Example: [A "0", B "1", C "0"]
		// becomes [B, A, C].
		Collections.sort(payParams, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareParams((MMCPayOnLineParams) lhs,
						(MMCPayOnLineParams) rhs);
			}

			private int compareParams(MMCPayOnLineParams ali,
					MMCPayOnLineParams wx) {
				if (ali.isRecommend.equals("1") && wx.isRecommend.equals("0")) {
					return -1;
				}
				if (ali.isRecommend.equals("0") && wx.isRecommend.equals("1")) {
					return 1;
				}
				return 0;
			}
		});

		// 过滤掉没有接入的支付方式
		for (int i = 0; i < payParams.size(); i++) {
			MMCPayOnLineParams params = payParams.get(i);
			if (params.type.equals("1")) {
				if (aliPayController == null) {
					payParams.remove(i);
					i--;
				}
			} else if (params.type.equals("2")) {
				if (wxPayController == null) {
					payParams.remove(i);
					i--;
				}
			} else if (params.type.equals("3")) {
				if (unionPayController == null) {
					payParams.remove(i);
					i--;
				}
			} else {
				payParams.remove(i);
				i--;
			}
		}
	}

	protected void loadProductInfo() {
		// （参数编码设置）
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("app_id", intentParams.productId);

			JSONArray serverIdList = new JSONArray();
			serverIdList.put(intentParams.serviceId);
			jObject.put("server_ids", serverIdList);

			if (!TextUtils.isEmpty(intentParams.prizeId)) {
				jObject.put("prize_id", intentParams.prizeId);
			}

			jObject.put("terminal_type", "1");

			// 语言固定为zh
			jObject.put("language", "zh");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String u = ApiConfig.getProductInfoUrl();
		// OrderCodec wraps the JSON into the request and unwraps the response; the fields shown
		// are updated only when both the HTTP call and the decoded result report success.
		HttpUtils.execute(
				OrderCodec.createRequest(jObject.toString(), u),
				new HttpUtils.ResponseCallback() {
					@Override
					protected void onResponse(SimpleHttpResponse response) {
						if (response.isSuccess()) {
							OrderCodec.Result payResult = OrderCodec.parseResponse(response.content);
							if (payResult.isSuccess()) {
								try {
									String result = payResult.getData();
									if (encrypted)
										result = StringCrypto.convert(result);
									JSONObject jObject1 = new JSONObject(result);
									String name = jObject1.getString(
											"product_name").trim();
									String content = jObject1.getString(
											"product_content").trim();
									String num = jObject1
											.optString("product_num").trim();
									String originMoney = jObject1.getString(
											"price_original").trim();
									String money = jObject1.optString(
											"price_discount").trim();
									String discountContent = jObject1
											.optString("discount_content")
											.trim();
									// The name line shows product_content, not product_name; a
									// non-empty local productContent replaces it when
									// preferLocalContent is set.
									proName.setText(content);
									if (intentParams.preferLocalContent) {
										String productInfoName = MMCPayActivity.this.intentParams.productContent;
										if (!TextUtils
												.isEmpty(productInfoName))
											proName.setText(productInfoName);
									}
									proNum.setText(num);
									proMoney.setText(originMoney);
									// The discounted price is shown only when price_discount is
									// non-empty and a prize id was sent. The original price then
									// appears struck through beside it.
									if (!TextUtils.isEmpty(money)
											&& !TextUtils
													.isEmpty(intentParams.prizeId)) {
										proMoney.setText(money);
										proOriginMoney
												.setVisibility(View.VISIBLE);
										SpannableStringBuilder s = new SpannableStringBuilder(
												originMoney);
										s.setSpan(new StrikethroughSpan(), 0,
												s.length(),
												Spanned.SPAN_INCLUSIVE_INCLUSIVE);
										proOriginMoney.setText(s);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}
					}
				});

		// These local values are written right after the request is handed to HttpUtils; if the
		// callback runs later, its values replace them. The price is a float, so 6 shows as "¥
		// 6.0".
		String productInfoName = intentParams.productContent;
		float money = intentParams.price;
		if (!TextUtils.isEmpty(productInfoName))
			proName.setText(productInfoName);
		proMoney.setText("¥ " + money);
	}

	protected void initListView() {
		adapter = new PayItemAdapter();
		listView.setOnItemClickListener(adapter);
		listView.setAdapter(adapter);

		payButton.setOnClickListener(new PayClickListener());
	}

	public class PayItemAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		private LayoutInflater inflater = getActivity().getLayoutInflater();

		public MMCPayOnLineParams getPayParams(int position) {
			return payParams.get(position);
		}

		@Override
		public int getCount() {
			return payParams.size();
		}

		@Override
		public Object getItem(int position) {
			return getPayParams(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through ViewHolder, so every branch below sets icon, visibility,
		 * colour and checked state explicitly; otherwise a recycled row would keep the old row's
		 * look.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MMCPayActivity.PayItemAdapter.ViewHolder holder;
			if (convertView == null) {
				holder = new MMCPayActivity.PayItemAdapter.ViewHolder();
				convertView = inflater.inflate(R.layout.com_velviria_pay_list_item,
						parent, false);
				holder.icon = ((ImageView) convertView
						.findViewById(R.id.com_velviria_pay_mode_icon_img));
				holder.name = ((TextView) convertView
						.findViewById(R.id.com_velviria_pay_mode_name));
				holder.recommend = ((TextView) convertView
						.findViewById(R.id.com_velviria_pay_mode_recommend));
				holder.description = ((TextView) convertView
						.findViewById(R.id.com_velviria_pay_mode_description));
				holder.radioButton = ((RadioButton) convertView
						.findViewById(R.id.com_velviria_pay_mode_rbtn));
				convertView.setTag(holder);
			} else {
				holder = (MMCPayActivity.PayItemAdapter.ViewHolder) convertView
						.getTag();
			}
			MMCPayOnLineParams params = payParams.get(position);

			// Type "2" gets the WeChat icon, "3" the UnionPay icon, and any other type the Alipay
			// icon.
			if (params.type.equals("2"))
				holder.icon.setImageResource(R.drawable.com_velviria_pay_wx_img);
			else if (params.type.equals("3")) {
				holder.icon.setImageResource(R.drawable.com_velviria_pay_union_img);
			} else
				holder.icon.setImageResource(R.drawable.com_velviria_pay_ali_img);

			holder.name.setText(params.name);
			holder.description.setText(params.description);
			// The recommend label appears, with orange description text, only when the entry is
			// recommended and has recommendation text.
			if (params.isRecommend.equals("1")) {
				if (TextUtils.isEmpty(params.recommendText)) {
					holder.recommend.setVisibility(View.GONE);
					holder.description.setTextColor(Color.parseColor("#3D3C3C"));
				} else {
					holder.recommend.setVisibility(View.VISIBLE);
					holder.recommend.setText(params.recommendText);
					holder.description
							.setTextColor(Color.parseColor("#FF6900"));
				}
			} else {
				holder.recommend.setVisibility(View.GONE);
				holder.description.setTextColor(Color.parseColor("#3D3C3C"));
			}

			if (selectedIndex == position)
				holder.radioButton.setChecked(true);
			else
				holder.radioButton.setChecked(false);
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only selectedIndex changes; redrawing the list moves the radio check to the new row.
			selectedIndex = position;
			adapter.notifyDataSetChanged();
		}

		public class ViewHolder {
			public ImageView icon;
			public TextView name;
			public TextView recommend;
			public TextView description;
			public RadioButton radioButton;
		}
	}

	public class PayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 1000, 1002 and 1003 start a payment, and 1001 returns the result and closes. During
			// 1004, a payment in progress, a click does nothing.
			if (resultCode == 1000 || resultCode == 1002 || resultCode == 1003) {
				if (!NetworkUtil.isNetworkAvailable(getActivity())) {
					new PayFailDialog(getActivity(), R.style.OMSMMCDialog).show();
                    return;
				} else {
					startPay();
				}

			} else if (resultCode == 1001) {
				setResultData();
				finish();
			}
		}
	}

	/**
	 * 确认支付按钮的点击回调
	 */
	protected void startPay() {
		// Reads payParams at selectedIndex, so it relies on the list being non-empty.
		MMCPayOnLineParams params = payParams.get(selectedIndex);
		if (PayLog.DEBUG)
			Toast.makeText(getActivity(), params.name, Toast.LENGTH_SHORT).show();
		if (params.type.equals("2")) {
			if (wxPayController != null) {
				payWithWx();
			}
		} else if (params.type.equals("3")) {
			if (unionPayController != null) {
				try {
					if (Build.VERSION.SDK_INT >= 23 && intentParams.requestPhoneState) {
						// The flag is true when READ_PHONE_STATE is not yet granted; the payment
						// then waits for handlePermissionResult instead of starting here.
						boolean has_permission = ContextCompat
								.checkSelfPermission(
										getActivity(),
										android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
						if (has_permission) {
							ActivityCompat
									.requestPermissions(
											getActivity(),
											new String[] { android.Manifest.permission.READ_PHONE_STATE },
											PERMISSION_REQUEST_CODE);
							return;
						}
					}
				} catch (Exception ex) {
				}
				payWithUnion();
			}

		} else {
			if (aliPayController != null) {
				payWithAli();
			}
		}
		// Skipped when the permission request returned early above.
		showLoading();
	}

	public void showPermissionDialog() {
		// The negative button only closes the dialog; the positive one asks for the permission
		// again, which comes back through handlePermissionResult.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.com_velviria_pay_tips);
		builder.setMessage(R.string.com_velviria_pay_persmission_read_phone_state);
		builder.setNegativeButton(R.string.com_velviria_pay_persmission_din,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.com_velviria_pay_persmission_acc,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ActivityCompat.requestPermissions(getActivity(), new String[] { android.Manifest.permission.READ_PHONE_STATE },
								PERMISSION_REQUEST_CODE);
					}
				});
		builder.create().show();
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		handlePermissionResult(requestCode, grantResults);
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public boolean shouldShowRequestPermissionRationale(String permission) {
		return super.shouldShowRequestPermissionRationale(permission);
	}

	private void handlePermissionResult(int requestCode, int[] grantResults) {
		if (requestCode == PERMISSION_REQUEST_CODE) {
			// An empty result array counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				payWithUnion();
			} else {
				showPermissionDialog();
			}
		}
	}

	protected void payWithAli() {
		// 1004 marks a payment in progress: back is blocked, pay clicks are ignored and a resume
		// triggers the WeChat recheck.
		resultCode = 1004;
		payController.payByAli(getActivity(), aliPayController,
				intentParams.productId, intentParams.serviceId, intentParams.serviceContent, intentParams.price,
				intentParams.productName, intentParams.productContent, intentParams.prizeId);
	}

	protected void payWithWx() {
		resultCode = 1004;
		payController.payByWx(getActivity(), wxPayController,
				intentParams.productId, intentParams.serviceId, intentParams.serviceContent, intentParams.productName,
				intentParams.productContent, intentParams.orderMode, intentParams.prizeId);
	}

	protected void payWithUnion() {
		resultCode = 1004;
		payController.payByUnion(getActivity(), unionPayController,
				intentParams.productId, intentParams.serviceId, intentParams.serviceContent, intentParams.productName,
				intentParams.productContent, intentParams.prizeId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every result to the controller, which handles channels that report back through
		// an activity result.
		payController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// While a payment is running, back only shows a toast; in any other state the current
		// result is set before the normal back handling.
		if (resultCode == 1004) {
			Toast.makeText(getActivity(), R.string.com_velviria_pay_act_confirm_loading,
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			setResultData();
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// payController is still null when onCreate finished early on bad parameters.
		if (payController != null) {
			payController.onDestroy();
		}
	}

	protected void setResultData() {
		// Returns resultCode as the activity result, with intentParams, including any order id,
		// under the same key the intent used.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("com_velviria_pay_intent_params", intentParams);
		intent.putExtras(bundle);
		setResult(resultCode, intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Set only when returning from a stopped state, such as after the WeChat app, so onResume
		// rechecks then but not on the first resume.
		needRefresh = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			resumeCheck();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("com_velviria_pay_intent_params", intentParams);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Replaces the intent copy read in onCreate with the saved one, which keeps an order id
		// set before the activity was recreated.
		intentParams = savedInstanceState
				.getParcelable("com_velviria_pay_intent_params");
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void resumeCheck() {
		needRefresh = false;
		// Rechecks only when the selected channel is WeChat (type "2") and a payment is still
		// marked as running.
		if (payParams != null && payParams.size() > 0) {
			if ("2".equals(payParams.get(selectedIndex).type)
					&& resultCode == 1004) {
				checkWxOrder();
			}
		}
	}

	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getActivity().getString(
					R.string.com_velviria_pay_order_check));
			progressDialog.setCancelable(false);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showFailDialog() {
		// Built once; its retry button only closes the dialog, leaving the pay list underneath for
		// another try.
		if (failDialog == null) {
			failDialog = new Dialog(getActivity(), R.style.COM_MMCPay_Fail_Dialog_Style);
			failDialog.setContentView(R.layout.com_velviria_pay_fail_dialog);
			Button btn = (Button) failDialog
					.findViewById(R.id.com_velviria_pay_button_retry);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissFailDialog();
				}
			});
		}
		if (!failDialog.isShowing()) {
			failDialog.show();
		}
	}

	public void dismissFailDialog() {
		if (failDialog != null && failDialog.isShowing()) {
			failDialog.dismiss();
		}
	}

}
