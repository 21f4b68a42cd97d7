package oms.mmc.app.almanac.module.http;

/**
 * Marks a bean that is the envelope of a REST reply ({status, message, body}).
 */
public interface IRestData {
}
