package io.fabric.sdk.android;

/**
 * Stand-in for the not-served Fabric SDK: the base type of the kits handed to Fabric.with.
 * Carries no behaviour. Only what this app needs.
 */
public abstract class Kit {
}
