// Stand-in for the analytics SDK's comScore measurement set-up
// (com.cydara.mobile.tracking.manager.ComScoreTrackingManager): nothing to start here.
package com.cydara.mobile.tracking.manager;

public class ComScoreTrackingManager {
}
