// Stand-in for the analytics SDK's Nielsen measurement set-up
// (com.cydara.mobile.tracking.manager.NielsenTrackingManager): nothing to start here.
package com.cydara.mobile.tracking.manager;

public class NielsenTrackingManager {
}
