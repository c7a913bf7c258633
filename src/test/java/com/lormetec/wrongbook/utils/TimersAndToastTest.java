/*
 * Runs the countdown, timer and toast helpers under Robolectric's paused main looper, moving its
 * clock by hand with idleFor so timed callbacks fire at known points. UI timers and the countdown
 * are checked step by step against that clock. The background timer runs on a real thread, so that
 * test polls and sleeps in real time instead.
 */
package com.lormetec.wrongbook.utils;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.lormetec.wrongbook.R;
import com.lormetec.wrongbook.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimersAndToastTest {

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void countdownDisablesThenRestoresWithEndText() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // The countdown runs for 3000 ms in 1000 ms steps. While it runs, the view is disabled and
        // shows the seconds left; at the end it is enabled again with the given string.
        new TimeCount(3000, 1000, view, R.string.str_common_confirm).start();
        idleFor(0);
        assertFalse(view.isEnabled());
        assertTrue(view.getText().toString().endsWith("秒后重新获取"));
        idleFor(3000);
        assertTrue(view.isEnabled());
        assertEquals("确定", view.getText().toString());
    }

    @Test
    public void uiTimersRepeatOrRunOnceUntilCancelled() {
        AtomicInteger cycles = new AtomicInteger();
        AtomicInteger once = new AtomicInteger();
        TimerUtil.TimerTask cycle = TimerUtil.addTimer(cycles::incrementAndGet, 100, true, true);
        TimerUtil.addOnce(once::incrementAndGet, 100, true);
        // idleFor(0) runs only what is due now. The cycle, created with its third argument true,
        // fires once at once; the one-shot does not. After 250 ms more, the cycle has also fired
        // at 100 and 200, for 3 in all, and the one-shot has fired at 100.
        idleFor(0);
        assertEquals(1, cycles.get());
        assertEquals(0, once.get());
        idleFor(250);
        assertEquals(3, cycles.get());
        assertEquals(1, once.get());
        TimerUtil.rmvTimer(cycle);
        // rmvTimer with null must do nothing rather than throw.
        TimerUtil.rmvTimer(null);
        idleFor(500);
        assertEquals(3, cycles.get());
        assertEquals(1, once.get());

        TimerUtil.addTimer(cycles::incrementAndGet, 100, false, true);
        idleFor(50);
        assertEquals(3, cycles.get());
    }

    @Test
    public void backgroundTimerRunsOffTheUiThreadUntilCancelled() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        Thread[] thread = new Thread[1];
        TimerUtil.TimerTask task = TimerUtil.addTimer(() -> {
            thread[0] = Thread.currentThread();
            runs.incrementAndGet();
        }, 10, true, false);
        TestSupport.waitUntil(() -> runs.get() >= 3);
        TimerUtil.rmvTimer(task);
        int stopped = runs.get();
        // The 100 ms sleep would give a still-scheduled 10 ms timer several more runs, so an
        // unchanged count shows that the cancel took effect.
        Thread.sleep(100);
        assertEquals(stopped, runs.get());
        assertNotEquals(Looper.getMainLooper().getThread(), thread[0]);
    }

    @Test
    public void toastManagerReusesOneToast() {
        ToastManager manager = ToastManager.getInstance(RuntimeEnvironment.getApplication());
        manager.show("first");
        Toast toast = ShadowToast.getLatestToast();
        manager.show(R.string.yauntu, Toast.LENGTH_LONG);
        assertSame(toast, ShadowToast.getLatestToast());
        assertEquals("原图", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
    }
}
