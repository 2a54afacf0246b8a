package com.rallerex.storage.util;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.i_2;

public final class AppRequestOptions extends com.bumptech.glide.g.e implements Cloneable {
    @Override
    @CheckResult
    public final AppRequestOptions a() {
        return (AppRequestOptions) super.a();
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions a(@FloatRange(from = 0.0, to = 1.0) float value) {
        return (AppRequestOptions) super.a(value);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions a(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.a(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions a(int first, int second) {
        return (AppRequestOptions) super.a(first, second);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions a(@NonNull com.bumptech.glide.c.d.a.j setting) {
        return (AppRequestOptions) super.a(setting);
    }

    @Override
    @CheckResult
    @NonNull
    public final <T> AppRequestOptions a(@NonNull com.bumptech.glide.c.i<T> option, @NonNull T value) {
        return (AppRequestOptions) super.a(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions a(@NonNull com.bumptech.glide.c.m<Bitmap> bitmapSetting) {
        return (AppRequestOptions) super.a(bitmapSetting);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions a(@NonNull com.bumptech.glide.g.e options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions a(@NonNull i_2 setting) {
        return (AppRequestOptions) super.a(setting);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions a(boolean enabled) {
        return (AppRequestOptions) super.a(enabled);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions b(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.b(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions b(@NonNull com.bumptech.glide.c.b.i setting) {
        return (AppRequestOptions) super.b(setting);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions b(@NonNull com.bumptech.glide.c.h setting) {
        return (AppRequestOptions) super.b(setting);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions b(@NonNull Class<?> type) {
        return (AppRequestOptions) super.b(type);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions b(boolean enabled) {
        return (AppRequestOptions) super.b(enabled);
    }

    /**
     * clone returns whatever a() returns, so a change to a() changes what clone yields.
     */
    @Override
    @CheckResult
    public Object clone() {
        return a();
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions d() {
        return (AppRequestOptions) super.d();
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions e() {
        return (AppRequestOptions) super.e();
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions f() {
        return (AppRequestOptions) super.f();
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions g() {
        return (AppRequestOptions) super.g();
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions h() {
        return (AppRequestOptions) super.h();
    }

    @Override
    @NonNull
    public final AppRequestOptions i() {
        return (AppRequestOptions) super.i();
    }

    @Override
    @NonNull
    public final AppRequestOptions j() {
        return (AppRequestOptions) super.j();
    }
}
