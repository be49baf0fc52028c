package com.sysania.fridaylock.net;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;

import com.bumptech.glide.e_2;

/**
 * Adds typed option setters. Each stores its result back in b, so b holds a GlideRequestOptions
 * after any of them runs.
 */
public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.j<TranscodeType> implements Cloneable {
    @Override
    public com.bumptech.glide.j a(com.bumptech.glide.f.d options) {
        return applyOptions(options);
    }

    @Override
    public com.bumptech.glide.j a(Object model) {
        return load(model);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.j b() {
        return cloneRequest();
    }

    GlideRequestBuilder(e_2 glide, com.bumptech.glide.k requestManager,
                        Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    /**
     * When a() already yields GlideRequestOptions, the setter applies directly. Otherwise b is
     * first passed through applyOptions on a fresh GlideRequestOptions so the typed setter can be
     * called. The setters below use the same two branches.
     */
    public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {

        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).placeholder(resourceId);
        } else {
            b = new GlideRequestOptions().applyOptions(b).placeholder(resourceId);
        }

        // Returns this same builder, so calls can chain.
        return this;
    }

    public GlideRequestBuilder<TranscodeType> placeholder(Drawable drawable) {

        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).placeholder(drawable);
        } else {
            b = new GlideRequestOptions().applyOptions(b).placeholder(drawable);
        }

        return this;
    }

    public GlideRequestBuilder<TranscodeType> error(int resourceId) {

        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).error(resourceId);
        } else {
            b = new GlideRequestOptions().applyOptions(b).error(resourceId);
        }

        return this;
    }

    public GlideRequestBuilder<TranscodeType> error(Drawable drawable) {

        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).error(drawable);
        } else {
            b = new GlideRequestOptions().applyOptions(b).error(drawable);
        }

        return this;
    }

    public GlideRequestBuilder<TranscodeType> transform(com.bumptech.glide.load.g key) {

        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).transform(key);
        } else {
            b = new GlideRequestOptions().applyOptions(b).transform(key);
        }

        return this;
    }

    public GlideRequestBuilder<TranscodeType> bitmapTransform(com.bumptech.glide.load.l<Bitmap> key) {

        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).bitmapTransform(key);
        } else {
            b = new GlideRequestOptions().applyOptions(b).bitmapTransform(key);
        }

        return this;
    }

    /**
     * These casts assume the inherited call returns a GlideRequestBuilder; otherwise they throw
     * ClassCastException.
     */
    public GlideRequestBuilder<TranscodeType> load(Object uri) {
        return (GlideRequestBuilder<TranscodeType>) super.a(uri);
    }

    public GlideRequestBuilder<TranscodeType> applyOptions(com.bumptech.glide.f.d options) {
        return (GlideRequestBuilder<TranscodeType>) super.a(options);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> cloneRequest() {
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }

    /**
     * Declared to throw CloneNotSupportedException, but it only delegates to cloneRequest().
     */
    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        return cloneRequest();
    }

}
