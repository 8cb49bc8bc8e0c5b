package android.support.v7.c.a;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Drawable that forwards drawing, bounds, state, level, tint and hotspot calls to a single wrapped
 * drawable. It reports the wrapped drawable's invalidate and schedule requests as its own.
 */
public class a extends Drawable implements Drawable.Callback {

    private Drawable a_4;


    public a(Drawable wrapped) {
        a(wrapped);
    }

    public void draw(Canvas canvas) {
        a_4.draw(canvas);
    }

    /**
     * Keeps the wrapped drawable's bounds identical to this wrapper's bounds.
     */
    protected void onBoundsChange(Rect bounds) {
        a_4.setBounds(bounds);
    }

    public void setChangingConfigurations(int configs) {
        a_4.setChangingConfigurations(configs);
    }

    public int getChangingConfigurations() {
        return a_4.getChangingConfigurations();
    }

    public void setDither(boolean dither) {
        a_4.setDither(dither);
    }

    public void setFilterBitmap(boolean filter) {
        a_4.setFilterBitmap(filter);
    }

    public void setAlpha(int alpha) {
        a_4.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter cf) {
        a_4.setColorFilter(cf);
    }

    public boolean isStateful() {
        return a_4.isStateful();
    }

    public boolean setState(int[] stateSet) {
        return a_4.setState(stateSet);
    }

    public int[] getState() {
        return a_4.getState();
    }

    public void jumpToCurrentState() {
        DrawableCompat.jumpToCurrentState(a_4);
    }

    public Drawable getCurrent() {
        return a_4.getCurrent();
    }

    public boolean setVisible(boolean visible, boolean restart) {
        // The || short-circuits. When this wrapper's own visibility changes, setVisible is never
        // called on the wrapped drawable.
        return super.setVisible(visible, restart) || a_4.setVisible(visible, restart);
    }

    public int getOpacity() {
        return a_4.getOpacity();
    }

    public Region getTransparentRegion() {
        return a_4.getTransparentRegion();
    }

    public int getIntrinsicWidth() {
        return a_4.getIntrinsicWidth();
    }

    public int getIntrinsicHeight() {
        return a_4.getIntrinsicHeight();
    }

    public int getMinimumWidth() {
        return a_4.getMinimumWidth();
    }

    public int getMinimumHeight() {
        return a_4.getMinimumHeight();
    }

    public boolean getPadding(Rect padding) {
        return a_4.getPadding(padding);
    }

    /**
     * Redraw requests from the wrapped drawable are reported as this wrapper's, so whoever hosts
     * the wrapper redraws it.
     */
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    /**
     * Returns whether the wrapped drawable changed on the new level, so a redraw follows only in
     * that case.
     */
    protected boolean onLevelChange(int level) {
        return a_4.setLevel(level);
    }

    public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(a_4, mirrored);
    }

    public boolean isAutoMirrored() {
        return DrawableCompat.isAutoMirrored(a_4);
    }

    public void setTint(int tint) {
        DrawableCompat.setTint(a_4, tint);
    }

    public void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(a_4, tint);
    }

    public void setTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(a_4, tintMode);
    }

    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(a_4, x, y);
    }

    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(a_4, left, top, right, bottom);
    }

    public Drawable a() {
        return a_4;
    }

    /**
     * The previous drawable is detached first so it stops invalidating this wrapper. Passing null
     * leaves nothing wrapped, and the forwarding methods then need a drawable set again.
     */
    public void a(Drawable wrapped) {
        if(this.a_4 != null) {
            this.a_4.setCallback((Callback)null);
        }

        this.a_4 = wrapped;
        if(wrapped != null) {
            wrapped.setCallback(this);
        }

    }
}
