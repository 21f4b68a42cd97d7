package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's UpdateResponse: the new version a check found.
 */
public class UpdateResponse {
    public String version;
    public String updateLog;
    public String path;
}
