/*
 * Checks under Robolectric that DrawableWrapper forwards calls to the drawable it wraps and routes
 * that drawable's redraw requests through itself. Recorder is a minimal Drawable whose overrides
 * log the calls that reach it and give fixed answers for state and level, so each assertion can
 * tell whether a call went through.
 */
package lanmeno.com.cocomenmerchant_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.drawable.DrawableWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawableWrapperTest {

    /** Records what reaches it. */
    static class Recorder extends Drawable {
        /**
         * One entry per logged call in arrival order; bounds, state and level are read back from
         * the base Drawable instead.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void draw(Canvas canvas) { calls.add("draw"); }
        @Override public void setAlpha(int alpha) { calls.add("alpha " + alpha); }
        @Override public void setColorFilter(ColorFilter filter) { }
        @Override public int getOpacity() { return PixelFormat.OPAQUE; }
        @Override public boolean isStateful() { return true; }
        @Override protected boolean onStateChange(int[] state) { return true; }
        /**
         * Reports a change only above 5, so the wrapper's setLevel result shows it passes on the
         * wrapped drawable's answer.
         */
        @Override protected boolean onLevelChange(int level) { return level > 5; }
        /**
         * Drawable.setTint builds a one-color ColorStateList and passes it here, so a tint logs as
         * its default color.
         */
        @Override public void setTintList(ColorStateList tint) { calls.add("tint " + tint.getDefaultColor()); }
        @Override public void setHotspot(float x, float y) { calls.add("hotspot " + x + "," + y); }
    }

    @Test
    public void forwardsDrawingBoundsStateLevelTintAndHotspot() {
        Recorder inner = new Recorder();
        DrawableWrapper wrapper = new DrawableWrapper(inner);

        wrapper.draw(new Canvas());
        wrapper.setAlpha(80);
        // setBounds logs nothing; it reaches the recorder through the wrapper's onBoundsChange and
        // is checked with getBounds below.
        wrapper.setBounds(1, 2, 30, 40);
        wrapper.setTint(Color.RED);
        wrapper.setHotspot(3f, 4f);
        assertEquals(List.of("draw", "alpha 80", "tint " + Color.RED, "hotspot 3.0,4.0"), inner.calls);
        assertEquals(new Rect(1, 2, 30, 40), inner.getBounds());

        int[] pressed = {android.R.attr.state_pressed};
        assertTrue(wrapper.setState(pressed));
        assertSame(pressed, inner.getState());
        // Level 9 differs from the starting 0, so the base setLevel calls onLevelChange, which
        // forwards to the recorder and returns 9 > 5, true.
        assertTrue(wrapper.setLevel(9));
        assertEquals(9, inner.getLevel());
        // The level changes from 9 to 2, so the recorder is still asked, and 2 > 5 gives false.
        assertEquals(false, wrapper.setLevel(2));
    }

    @Test
    public void reportsRedrawsAsItsOwnAndDetachesADrawableItStopsWrapping() {
        Recorder old = new Recorder();
        DrawableWrapper wrapper = new DrawableWrapper(old);
        final List<Drawable> redrawn = new ArrayList<>();
        wrapper.setCallback(new Drawable.Callback() {
            @Override public void invalidateDrawable(Drawable who) { redrawn.add(who); }
            @Override public void scheduleDrawable(Drawable who, Runnable what, long when) { }
            @Override public void unscheduleDrawable(Drawable who, Runnable what) { }
        });
        // old's callback is the wrapper, so this lands in invalidateDrawable, which calls
        // invalidateSelf; the host therefore records the wrapper, not old.
        old.invalidateSelf();
        assertEquals(List.of(wrapper), redrawn);

        Recorder next = new Recorder();
        wrapper.setWrappedDrawable(next);
        assertNull(old.getCallback());
        assertSame(wrapper, next.getCallback());
    }
}
