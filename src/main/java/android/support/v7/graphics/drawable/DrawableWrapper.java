/*
 * Wraps one drawable and passes nearly every Drawable call straight to it. Bounds and level reach
 * the wrapped drawable through onBoundsChange and onLevelChange, which the base Drawable calls
 * from setBounds and setLevel; state, alpha, tint and hotspot calls are forwarded directly. As the
 * wrapped drawable's callback, the wrapper receives its invalidate and schedule requests and
 * reissues them as its own to whatever host set a callback on the wrapper. setWrappedDrawable is
 * the only place that changes the target, and every other method assumes one is set.
 */
package android.support.v7.graphics.drawable;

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
public class DrawableWrapper extends Drawable implements Drawable.Callback {

    /**
     * Receives every forwarded call; the wrapper's own base fields hold only what Drawable keeps
     * itself, such as its bounds and level.
     */
    private Drawable drawable;


    /**
     * Going through setWrappedDrawable sets the callback link at construction the same way a later
     * swap does.
     */
    public DrawableWrapper(Drawable wrapped) {
        setWrappedDrawable(wrapped);
    }

    public void draw(Canvas canvas) {
        // Draws within the wrapped drawable's own bounds, which onBoundsChange keeps equal to the
        // wrapper's; the canvas is neither translated nor clipped here.
        drawable.draw(canvas);
    }

    /**
     * Keeps the wrapped drawable's bounds identical to this wrapper's bounds.
     */
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    public void setChangingConfigurations(int configs) {
        drawable.setChangingConfigurations(configs);
    }

    public int getChangingConfigurations() {
        return drawable.getChangingConfigurations();
    }

    public void setDither(boolean dither) {
        drawable.setDither(dither);
    }

    public void setFilterBitmap(boolean filter) {
        drawable.setFilterBitmap(filter);
    }

    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter cf) {
        drawable.setColorFilter(cf);
    }

    public boolean isStateful() {
        return drawable.isStateful();
    }

    public boolean setState(int[] stateSet) {
        // The state set lives only in the wrapped drawable, since the wrapper's base state is
        // never updated; getState reads it back from there, and the result says whether the
        // wrapped drawable changed.
        return drawable.setState(stateSet);
    }

    public int[] getState() {
        return drawable.getState();
    }

    public void jumpToCurrentState() {
        // DrawableCompat picks the call the running API level supports; the mirroring, tint and
        // hotspot methods below go through it the same way.
        DrawableCompat.jumpToCurrentState(drawable);
    }

    public Drawable getCurrent() {
        // Returns the wrapped drawable's current one, so a state list inside yields its active
        // child, never the wrapper.
        return drawable.getCurrent();
    }

    public boolean setVisible(boolean visible, boolean restart) {
        // The || short-circuits. When this wrapper's own visibility changes, setVisible is never
        // called on the wrapped drawable.
        return super.setVisible(visible, restart) || drawable.setVisible(visible, restart);
    }

    public int getOpacity() {
        return drawable.getOpacity();
    }

    public Region getTransparentRegion() {
        return drawable.getTransparentRegion();
    }

    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    public int getMinimumWidth() {
        return drawable.getMinimumWidth();
    }

    public int getMinimumHeight() {
        return drawable.getMinimumHeight();
    }

    public boolean getPadding(Rect padding) {
        return drawable.getPadding(padding);
    }

    /**
     * Redraw requests from the wrapped drawable are reported as this wrapper's, so whoever hosts
     * the wrapper redraws it.
     */
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // The who argument is dropped: the host is asked to run what for the wrapper, the same
        // drawable it is asked to invalidate.
        scheduleSelf(what, when);
    }

    public void unscheduleDrawable(Drawable who, Runnable what) {
        // Pairs with scheduleDrawable, so a cancel reaches the host under the wrapper it was
        // scheduled for.
        unscheduleSelf(what);
    }

    /**
     * Returns whether the wrapped drawable changed on the new level, so a redraw follows only in
     * that case.
     */
    protected boolean onLevelChange(int level) {
        return drawable.setLevel(level);
    }

    public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(drawable, mirrored);
    }

    public boolean isAutoMirrored() {
        return DrawableCompat.isAutoMirrored(drawable);
    }

    public void setTint(int tint) {
        DrawableCompat.setTint(drawable, tint);
    }

    public void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(drawable, tint);
    }

    public void setTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(drawable, tintMode);
    }

    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(drawable, x, y);
    }

    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(drawable, left, top, right, bottom);
    }

    public Drawable getWrappedDrawable() {
        // May be null after setWrappedDrawable(null).
        return drawable;
    }

    /**
     * The previous drawable is detached first so it stops invalidating this wrapper. Passing null
     * leaves nothing wrapped, and the forwarding methods then need a drawable set again.
     */
    public void setWrappedDrawable(Drawable wrapped) {
        if(this.drawable != null) {
            this.drawable.setCallback(null);
        }

        // Wrapping the drawable already wrapped still works: it is detached above and attached
        // again below.
        this.drawable = wrapped;
        if(wrapped != null) {
            wrapped.setCallback(this);
        }

    }
}
