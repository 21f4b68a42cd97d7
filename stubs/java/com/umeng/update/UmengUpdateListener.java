package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateListener (discontinued SDK, no Maven artifact).
 * updateStatus: 0 an update, 1 none.
 */
public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse response);
}
