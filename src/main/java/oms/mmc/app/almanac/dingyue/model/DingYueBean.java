/*
 * Gson-mapped subscription item plus two local fields for the list screen. viewType picks the row
 * layout (normal, top header, loading) and state marks normal or no-data. Equality and hashing
 * cover both local fields and all six JSON fields, so a header bean and a normal bean with the
 * same JSON values are not equal.
 */
package oms.mmc.app.almanac.dingyue.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DingYueBean implements Serializable{
    /**
     * Row layout codes; DingYueFragment returns viewType as the row type and maps VIEW_TYPE_TOP to
     * the header layout.
     */
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_TOP = 1;
    public static final int VIEW_TYPE_LOADING = 2;
    /**
     * Values for state; a new bean starts at STATE_NOMARL.
     */
    public static final int STATE_NOMARL = 0;
    public static final int STATE_NO_DATA = 1;

    @SerializedName("sid")
    @Expose
    public String sid;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("desc")
    @Expose
    public String desc;
    @SerializedName("img")
    @Expose
    public String img;
    @SerializedName("num")
    @Expose
    public String num;
    @SerializedName("created_at")
    @Expose
    public String created_at;

    public int state = STATE_NOMARL;
    public int viewType = VIEW_TYPE_NORMAL; // 是否是顶部项

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DingYueBean dingYueBean = (DingYueBean) o;
        if (state != dingYueBean.state) return false;
        if (viewType != dingYueBean.viewType) return false;
        if (sid != null ? !sid.equals(dingYueBean.sid) : dingYueBean.sid != null) return false;
        if (title != null ? !title.equals(dingYueBean.title) : dingYueBean.title != null) return false;
        if (desc != null ? !desc.equals(dingYueBean.desc) : dingYueBean.desc != null) return false;
        if (img != null ? !img.equals(dingYueBean.img) : dingYueBean.img != null) return false;
        if (num != null ? !num.equals(dingYueBean.num) : dingYueBean.num != null) return false;
        return created_at != null ? created_at.equals(dingYueBean.created_at) : dingYueBean.created_at == null;
    }


    @Override
    public int hashCode() {
        // Starts from state, then folds in viewType and each string field with multiplier 31,
        // counting null as 0, so it matches the fields equals compares.
        int result = state;
        result = 31 * result + viewType;
        result = 31 * result + (sid != null ? sid.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (desc != null ? desc.hashCode() : 0);
        result = 31 * result + (img != null ? img.hashCode() : 0);
        result = 31 * result + (num != null ? num.hashCode() : 0);
        result = 31 * result + (created_at != null ? created_at.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Leaves out state and viewType, so beans that differ only there print the same.
        return "DingYueBean{" +
                "sid='" + sid + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", img='" + img + '\'' +
                ", num='" + num + '\'' +
                ", created_at='" + created_at + '\'' +
                '}';
    }
}
