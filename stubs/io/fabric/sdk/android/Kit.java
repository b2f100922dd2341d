// Stand-in for Fabric's io.fabric.sdk.android.Kit: a part Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
