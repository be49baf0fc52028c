/*
 * Subclasses AppGlideModule without overriding anything, so Glide's default configuration applies.
 */
package com.sysania.fridaylock.net;

public class GlideModule extends com.bumptech.glide.module.AppGlideModule {
}
