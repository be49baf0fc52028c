package com.sysania.fridaylock.net;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.e_2;

public class GlideRequests extends com.bumptech.glide.k {

    public GlideRequests(e_2 glide, com.bumptech.glide.c.h lifecycle,
                         com.bumptech.glide.c.m requestTracker) {
        super(glide, lifecycle, requestTracker);
    }

    /**
     * Ensures the inherited a() only ever receives a GlideRequestOptions, converting any other
     * options object first.
     */
    @Override
    protected void a(@NonNull com.bumptech.glide.f.d requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new GlideRequestOptions().applyOptions(requestOptions));
        }
    }

    @Override
    public com.bumptech.glide.j a(Class resourceClass) {
        return as(resourceClass);
    }

    /**
     * The only place here that creates GlideRequestBuilder. asBitmap, asDrawable and load cast
     * inherited results to it and throw ClassCastException if those come from elsewhere.
     */
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(a, this, resourceClass);
    }

    @Override
    public com.bumptech.glide.j f() {
        return asBitmap();
    }

    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.f();
    }

    @Override
    public com.bumptech.glide.j g() {
        return asDrawable();
    }

    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.g();
    }

    @Override
    public com.bumptech.glide.j a(Object model) {
        return load(model);
    }

    public GlideRequestBuilder<Drawable> load(Object uri) {
        return (GlideRequestBuilder<Drawable>) super.a(uri);
    }

}
