/*
 * Gson-mapped author record holding id, name, description and image under their JSON keys, and
 * serializable. Equality and hashing use all four fields and treat null safely, so two beans
 * parsed from separate responses with the same values are equal and hash alike.
 */
package oms.mmc.app.almanac.dingyue.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthorBean implements Serializable {

    @SerializedName("sid")
    @Expose
    public String sid;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("desc")
    @Expose
    public String desc;
    @SerializedName("img")
    @Expose
    public String img;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AuthorBean that = (AuthorBean) o;

        // A field matches when both sides are null or both hold equal strings; the first mismatch
        // returns false.
        if (sid != null ? !sid.equals(that.sid) : that.sid != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (desc != null ? !desc.equals(that.desc) : that.desc != null) return false;
        return img != null ? img.equals(that.img) : that.img == null;
    }

    @Override
    public int hashCode() {
        // Folds the four field hashes together with multiplier 31, counting a null field as 0,
        // over the same fields equals compares.
        int result = sid != null ? sid.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (desc != null ? desc.hashCode() : 0);
        result = 31 * result + (img != null ? img.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AuthorBean{" +
                "sid='" + sid + '\'' +
                ", title='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", img='" + img + '\'' +
                '}';
    }
}
