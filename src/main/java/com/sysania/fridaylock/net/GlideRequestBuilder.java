/*
 * Glide RequestBuilder whose option setters and load, apply and clone return this typed builder so
 * calls chain. GlideRequests.as() is what creates these builders. The casts in load, apply and
 * clone rely on the inherited methods returning this builder or a copy of it.
 */
package com.sysania.fridaylock.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;

import com.bumptech.glide.Glide;

/**
 * Adds typed option setters. Each stores its result back in requestOptions, so requestOptions
 * holds a GlideRequestOptions after any of them runs.
 */
public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so builders come from this package, such as GlideRequests.as(), not from
     * callers elsewhere.
     */
    GlideRequestBuilder(Glide glide, com.bumptech.glide.RequestManager requestManager,
                        Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * When getMutableOptions() already yields GlideRequestOptions, the setter applies directly.
     * Otherwise requestOptions is first passed through apply on a fresh GlideRequestOptions so the
     * typed setter can be called. The setters below use the same two branches.
     */
    public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {

        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholder(resourceId);
        } else {
            // apply copies every setting already in requestOptions onto the fresh object first, so
            // options set earlier, e.g. a placeholder set through a plain RequestOptions, are not
            // lost when the type changes.
            requestOptions = new GlideRequestOptions().apply(requestOptions).placeholder(resourceId);
        }

        return this;
    }

    public GlideRequestBuilder<TranscodeType> placeholder(Drawable drawable) {

        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholder(drawable);
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).placeholder(drawable);
        }

        return this;
    }

    public GlideRequestBuilder<TranscodeType> error(int resourceId) {

        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).error(resourceId);
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).error(resourceId);
        }

        return this;
    }

    public GlideRequestBuilder<TranscodeType> error(Drawable drawable) {

        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).error(drawable);
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).error(drawable);
        }

        return this;
    }

    public GlideRequestBuilder<TranscodeType> signature(com.bumptech.glide.load.Key key) {

        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).signature(key);
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).signature(key);
        }

        return this;
    }

    /**
     * Accepts only Bitmap transformations; GlideRequestOptions.transform(Class, Transformation)
     * covers other resource types but has no shortcut on this builder.
     */
    public GlideRequestBuilder<TranscodeType> transform(com.bumptech.glide.load.Transformation<Bitmap> key) {

        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).transform(key);
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).transform(key);
        }

        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Object uri) {
        // The cast relies on the inherited load returning this same builder, so settings made
        // earlier stay with it.
        return (GlideRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.RequestOptions options) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> clone() {
        // Returns a copy typed as this class, so one configured builder can serve as the start of
        // several requests.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

}
