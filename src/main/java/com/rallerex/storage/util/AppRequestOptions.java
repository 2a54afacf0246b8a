/*
 * Narrows Glide's RequestOptions so that each overridden call in a chain returns AppRequestOptions
 * instead of the base type, which keeps a fluent chain typed to this class. Each override only
 * forwards to the superclass and casts the result; no fields or behaviour are added. The casts
 * hold because Glide returns either the receiver or, once autoClone is on, a clone of it, and
 * Object.clone keeps the runtime class. Because of that clone path, callers must keep the returned
 * object rather than the receiver, which is what @CheckResult flags.
 */
package com.rallerex.storage.util;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Being final, this class cannot have subclasses, so every instance the casts below see is exactly
 * this type.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {
    @Override
    @CheckResult
    public final AppRequestOptions clone() {
        // super.clone ends in Object.clone, which copies the object with its runtime class, so the
        // cast to AppRequestOptions cannot fail.
        return (AppRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float value) {
        // Glide rejects a multiplier below 0 or above 1 with IllegalArgumentException; for
        // example, 0.5 loads the image at half the target size.
        return (AppRequestOptions) super.sizeMultiplier(value);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions placeholder(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions override(int width, int height) {
        // Fixes the decoded size in pixels; for example, override(200, 100) loads a 200 by 100
        // image whatever the size of the target view.
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public final <T> AppRequestOptions set(@NonNull Option<T> option, @NonNull T value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions apply(@NonNull BaseRequestOptions<?> options) {
        // Copies the options that are set in the argument over this instance's options; fields
        // left unset in the argument keep their current values here.
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions priority(@NonNull Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions useUnlimitedSourceGeneratorsPool(boolean enabled) {
        return (AppRequestOptions) super.useUnlimitedSourceGeneratorsPool(enabled);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions error(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.error(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions signature(@NonNull Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions decode(@NonNull Class<?> type) {
        return (AppRequestOptions) super.decode(type);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions useAnimationPool(boolean enabled) {
        return (AppRequestOptions) super.useAnimationPool(enabled);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.fitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions centerInside() {
        return (AppRequestOptions) super.centerInside();
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions circleCrop() {
        return (AppRequestOptions) super.circleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions dontTransform() {
        return (AppRequestOptions) super.dontTransform();
    }

    @Override
    @NonNull
    public final AppRequestOptions lock() {
        // After lock, any further change throws unless autoClone is enabled, so locked options can
        // be shared without being altered.
        return (AppRequestOptions) super.lock();
    }

    @Override
    @NonNull
    public final AppRequestOptions autoClone() {
        // Locks this instance and makes each later mutating call act on a clone, so the locked
        // original stays unchanged and the clone is the value returned.
        return (AppRequestOptions) super.autoClone();
    }
}
