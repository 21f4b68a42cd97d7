// Stands in for the Baidu location SDK's com.baidu.location.BDLocationListener (served by no
// registry): receives the fix LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
