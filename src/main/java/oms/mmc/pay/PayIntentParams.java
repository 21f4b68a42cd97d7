/*
 * Carries every setting of one payment between screens as a Parcelable. writeToParcel writes the
 * fields in a fixed order and the Parcel constructor reads them back in that same order, so both
 * must change together when a field is added.
 */
package oms.mmc.pay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * MMCPayActivity 的参数，放在 extra "com_velviria_pay_intent_params" 中；
 * 支付结束时连同订单号一起交回调用方。productId 与 serviceId 必填。
 */
public class PayIntentParams implements Parcelable {
    /** 产品（应用）在支付服务器上的 id */
    public String productId;
    /** 所购服务的 id */
    public String serviceId;
    public String productName;
    public String productContent;
    /** 本地显示的价格（元），服务器的价格到达后被替换 */
    public float price;
    /** 优惠活动 id，有时才显示优惠价 */
    public String prizeId;
    public MMCPayController.ServiceContent serviceContent;
    /** 支付后由服务器分配 */
    public String orderId;
    /** 微信订单的模式，创建订单与校验订单时带上 */
    public int orderMode;
    /** 微信开放平台的 AppID */
    public String payConfig;
    /** 在线参数的键，空时用 "payment" */
    public String onlineParamsKey;
    /**
     * True for objects made with the no-argument constructor; an unparcelled object takes whatever
     * was written.
     */
    public boolean enableAliPay = true;
    public boolean enableWxPay = true;
    public boolean enableUnionPay = true;
    /** 服务器的产品信息到达后仍显示本地的 productContent */
    public boolean preferLocalContent;
    /** 银联支付前申请读取手机状态的权限 */
    public boolean requestPhoneState;

    public PayIntentParams() {
    }

    /**
     * Reads must follow writeToParcel's order exactly; one field out of place shifts every later
     * value.
     */
    protected PayIntentParams(Parcel in) {
        productId = in.readString();
        serviceId = in.readString();
        productName = in.readString();
        productContent = in.readString();
        price = in.readFloat();
        prizeId = in.readString();
        // Uses ServiceContent's class loader so its CREATOR can be found; a null written by
        // writeParcelable reads back as null.
        serviceContent = in.readParcelable(MMCPayController.ServiceContent.class.getClassLoader());
        orderId = in.readString();
        orderMode = in.readInt();
        payConfig = in.readString();
        onlineParamsKey = in.readString();
        // Booleans travel as bytes, and any non-zero byte reads as true.
        enableAliPay = in.readByte() != 0;
        enableWxPay = in.readByte() != 0;
        enableUnionPay = in.readByte() != 0;
        preferLocalContent = in.readByte() != 0;
        requestPhoneState = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(serviceId);
        dest.writeString(productName);
        dest.writeString(productContent);
        dest.writeFloat(price);
        dest.writeString(prizeId);
        // writeParcelable records the class name with the value, and a null serviceContent is
        // allowed.
        dest.writeParcelable(serviceContent, flags);
        dest.writeString(orderId);
        dest.writeInt(orderMode);
        dest.writeString(payConfig);
        dest.writeString(onlineParamsKey);
        dest.writeByte((byte) (enableAliPay ? 1 : 0));
        dest.writeByte((byte) (enableWxPay ? 1 : 0));
        dest.writeByte((byte) (enableUnionPay ? 1 : 0));
        dest.writeByte((byte) (preferLocalContent ? 1 : 0));
        dest.writeByte((byte) (requestPhoneState ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used when the object is read from an Intent extra or a Parcel.
     */
    public static final Creator<PayIntentParams> CREATOR = new Creator<PayIntentParams>() {
        @Override
        public PayIntentParams createFromParcel(Parcel in) {
            return new PayIntentParams(in);
        }

        @Override
        public PayIntentParams[] newArray(int size) {
            return new PayIntentParams[size];
        }
    };
}
