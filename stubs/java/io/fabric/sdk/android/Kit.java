package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's io.fabric.sdk.android.Kit (not served): a component started by Fabric.with.
 */
public abstract class Kit {
}
