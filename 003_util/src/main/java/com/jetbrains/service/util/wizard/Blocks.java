/*
 * Holds one string constant naming the bundle block.
 */
package com.jetbrains.service.util.wizard;

@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection"})
public interface Blocks {
    public static final String BUNDLE_BLOCK_NAME = "bundle";
}
