/*
 * Each override calls the inherited setter and casts its result. The casts hold as long as those
 * setters return this object or a clone of it, because Object.clone keeps the runtime class.
 * Instances come from GlideRequestBuilder and GlideRequests calling apply on a fresh object, which
 * copies a plain RequestOptions into this type.
 */
package com.sysania.fridaylock.net;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;

/**
 * Narrows each inherited option method to return GlideRequestOptions, so calls chain without
 * casting.
 */
public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    @Override
    @CheckResult
    public final GlideRequestOptions sizeMultiplier(float value) {
        return (GlideRequestOptions) super.sizeMultiplier(value);
    }

    @Override
    @CheckResult
    public final GlideRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    public final GlideRequestOptions priority(com.bumptech.glide.Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    @CheckResult
    public final GlideRequestOptions placeholder(Drawable drawable) {
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    @Override
    @CheckResult
    public final GlideRequestOptions placeholder(int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @Override
    @CheckResult
    public final GlideRequestOptions error(Drawable drawable) {
        return (GlideRequestOptions) super.error(drawable);
    }

    @Override
    @CheckResult
    public final GlideRequestOptions error(int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    @Override
    @CheckResult
    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    @CheckResult
    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    @CheckResult
    public final GlideRequestOptions signature(com.bumptech.glide.load.Key key) {
        // The key becomes part of the cache key, so changing it, e.g. to a file's modified time,
        // makes Glide load anew instead of reusing the cached result.
        return (GlideRequestOptions) super.signature(key);
    }

    @Override
    @CheckResult
    public final GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    public final <T> GlideRequestOptions set(com.bumptech.glide.load.Option<T> key, T value) {
        return (GlideRequestOptions) super.set(key, value);
    }

    @Override
    @CheckResult
    public final GlideRequestOptions decode(Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @Override
    @CheckResult
    public final GlideRequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @Override
    @CheckResult
    public final GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    @Override
    @CheckResult
    public final GlideRequestOptions dontTransform() {
        // Clears transformations set earlier, including those from fitCenter, centerInside or
        // optionalCenterCrop.
        return (GlideRequestOptions) super.dontTransform();
    }

    @Override
    @CheckResult
    public final GlideRequestOptions optionalCenterCrop() {
        // Being optional, the crop is skipped rather than failing the load for resource types with
        // no center-crop transformation.
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    @CheckResult
    public final GlideRequestOptions transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        // Unlike optionalTransform, this marks the transformation required, so a resource type it
        // cannot apply to fails the load.
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Override
    @CheckResult
    public final GlideRequestOptions optionalTransform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.optionalTransform(transformation);
    }

    @Override
    @CheckResult
    public final <T> GlideRequestOptions transform(Class<T> resourceClass, com.bumptech.glide.load.Transformation<T> transformation) {
        return (GlideRequestOptions) super.transform(resourceClass, transformation);
    }

    @Override
    @CheckResult
    public final GlideRequestOptions apply(com.bumptech.glide.request.RequestOptions other) {
        // Settings present in other overwrite this object's; settings absent from other stay as
        // they are.
        return (GlideRequestOptions) super.apply(other);
    }

    @Override
    public final GlideRequestOptions centerInside() {
        // Scales down to fit inside the target, keeping aspect ratio, and never enlarges a smaller
        // image.
        return (GlideRequestOptions) super.centerInside();
    }

    @Override
    public final GlideRequestOptions fitCenter() {
        // Scales up or down so the whole image fits the target, keeping aspect ratio.
        return (GlideRequestOptions) super.fitCenter();
    }
}
