/*
 * RequestManager subclass that hands out GlideRequestBuilder rather than plain RequestBuilder, and
 * converts any default options it is given to GlideRequestOptions; GlideHelper obtains it by
 * casting the result of Glide.with.
 */
package com.sysania.fridaylock.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;

public class GlideRequests extends com.bumptech.glide.RequestManager {

    public GlideRequests(Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle,
                         com.bumptech.glide.manager.RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Ensures the inherited setRequestOptions() only ever receives a GlideRequestOptions,
     * converting any other options object first.
     */
    @Override
    protected void setRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            // Options already of this type are passed on unchanged, with no copy.
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(requestOptions));
        }
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // The casts in asBitmap, asDrawable and both load methods rely on the inherited versions
        // building their builder through as(), which this override makes typed.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public GlideRequestBuilder<Drawable> load(Object uri) {
        return (GlideRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(String uri) {
        return (GlideRequestBuilder<Drawable>) super.load(uri);
    }

}
