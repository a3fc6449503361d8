// Stand-in for the Baidu location SDK (com.baidu.location): the callback that LocationClient answers
// with one BDLocation on the main thread.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
