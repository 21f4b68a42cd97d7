/*
 * Contract for beans that fill themselves from a JSON string and write themselves back; it extends
 * Serializable.
 */
package oms.mmc.app.almanac.module.bean;

import java.io.Serializable;

public interface IJsonable<T> extends Serializable {
    /**
     * 将jsonStr转换成一个实体类
     */
    T toBean(String jsonStr);

    /**
     * 将自身转换成json字符串
     */
    String toJson();
}
