package com.sysania.fridaylock.net;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;

/**
 * Gives each single-letter inherited option method a readable name that returns
 * GlideRequestOptions, so calls chain without casting.
 */
public final class GlideRequestOptions extends com.bumptech.glide.f.d implements Cloneable {

    /**
     * Each override routes to a named method that calls super, never this. Calling the override
     * from a named method would recurse until StackOverflowError.
     */
    @Override
    @CheckResult
    public com.bumptech.glide.f.d a(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.d b(com.bumptech.glide.load.engine.h diskCacheStrategy) {
        return diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.d a(com.bumptech.glide.i priority) {
        return priority(priority);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.d a(Drawable drawable) {
        return placeholder(drawable);
    }

    /**
     * These overloads differ only by name and arity: a(int) sets a placeholder, b(int) an error
     * resource, a(int, int) the override size. Mixing them up still compiles.
     */
    @Override
    @CheckResult
    public com.bumptech.glide.f.d a(int resourceId) {
        return placeholder(resourceId);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.d b(Drawable drawable) {
        return error(drawable);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.d b(int resourceId) {
        return error(resourceId);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.d a(boolean skip) {
        return skipMemoryCache(skip);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.d a(int width, int height) {
        return override(width, height);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.d b(com.bumptech.glide.load.g key) {
        return transform(key);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.d a() {
        return copyOptions();
    }

    @Override
    @CheckResult
    public <T> com.bumptech.glide.f.d a(com.bumptech.glide.load.h<T> option, T value) {
        return setOption(option, value);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.d b(Class resourceClass) {
        return resourceClass(resourceClass);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.d a(com.bumptech.glide.load.resource.bitmap.k downsampleStrategy) {
        return downsample(downsampleStrategy);
    }

    /**
     * Declared to throw CloneNotSupportedException, but it only delegates to copyOptions().
     */
    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        return copyOptions();
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.d d() {
        return dontAnimate();
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.d e() {
        return dontTransform();
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.d f() {
        return optionalCenterCrop();
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.d a(com.bumptech.glide.load.l<Bitmap> transformation) {
        return bitmapTransform(transformation);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.d b(com.bumptech.glide.load.l<Bitmap> transformation) {
        return optionalBitmapTransform(transformation);
    }

    @Override
    @CheckResult
    public <T> com.bumptech.glide.f.d a(Class<T> resourceClass, com.bumptech.glide.load.l<T> transformation) {
        return transform(resourceClass, transformation);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.d a(com.bumptech.glide.f.d requestOptions) {
        return applyOptions(requestOptions);
    }

    @Override
    public com.bumptech.glide.f.d g() {
        return centerInside();
    }

    @Override
    public com.bumptech.glide.f.d h() {
        return fitCenter();
    }

    @CheckResult
    public final GlideRequestOptions sizeMultiplier(float value) {
        return (GlideRequestOptions) super.a(value);
    }

    @CheckResult
    public final GlideRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.h strategy) {
        return (GlideRequestOptions) super.b(strategy);
    }

    @CheckResult
    public final GlideRequestOptions priority(com.bumptech.glide.i priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    @CheckResult
    public final GlideRequestOptions placeholder(Drawable drawable) {
        return (GlideRequestOptions) super.a(drawable);
    }

    @CheckResult
    public final GlideRequestOptions placeholder(int resourceId) {
        return (GlideRequestOptions) super.a(resourceId);
    }

    @CheckResult
    public final GlideRequestOptions error(Drawable drawable) {
        return (GlideRequestOptions) super.b(drawable);
    }

    @CheckResult
    public final GlideRequestOptions error(int resourceId) {
        return (GlideRequestOptions) super.b(resourceId);
    }

    @CheckResult
    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.a(skip);
    }

    @CheckResult
    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    @CheckResult
    public final GlideRequestOptions transform(com.bumptech.glide.load.g key) {
        return (GlideRequestOptions) super.b(key);
    }

    /**
     * clone() returns this same call, so both copy paths behave identically.
     */
    @CheckResult
    public final GlideRequestOptions copyOptions() {
        return (GlideRequestOptions) super.a();
    }

    @CheckResult
    public final <T> GlideRequestOptions setOption(com.bumptech.glide.load.h<T> key, T value) {
        return (GlideRequestOptions) super.a(key, value);
    }

    @CheckResult
    public final GlideRequestOptions resourceClass(Class<?> resourceClass) {
        return (GlideRequestOptions) super.b(resourceClass);
    }

    @CheckResult
    public final GlideRequestOptions downsample(com.bumptech.glide.load.resource.bitmap.k strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    @CheckResult
    public final GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.d();
    }

    @CheckResult
    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.e();
    }

    @CheckResult
    public final GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.f();
    }

    @CheckResult
    public final GlideRequestOptions bitmapTransform(com.bumptech.glide.load.l<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @CheckResult
    public final GlideRequestOptions optionalBitmapTransform(com.bumptech.glide.load.l<Bitmap> transformation) {
        return (GlideRequestOptions) super.b(transformation);
    }

    @CheckResult
    public final <T> GlideRequestOptions transform(Class<T> resourceClass, com.bumptech.glide.load.l<T> transformation) {
        return (GlideRequestOptions) super.a(resourceClass, transformation);
    }

    /**
     * Accepts any base options object. GlideRequests and GlideRequestBuilder use it to turn
     * foreign options into this class before typed setters are applied.
     */
    @CheckResult
    public final GlideRequestOptions applyOptions(com.bumptech.glide.f.d other) {
        return (GlideRequestOptions) super.a(other);
    }

    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.g();
    }

    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.h();
    }
}
