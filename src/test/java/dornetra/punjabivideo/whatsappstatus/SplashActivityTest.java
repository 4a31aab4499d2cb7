/*
 * Checks that SplashActivity starts MainActivity with slide animations about three seconds after
 * it shows, and then finishes. Pausing the splash before then stops the hand-off until the
 * activity resumes. The tests wait in real time and then idle the main looper to run whatever has
 * been posted.
 */
package dornetra.punjabivideo.whatsappstatus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void opensMainWithSlideAfterThreeSeconds() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After 2 s nothing has started; after 3.5 s in all, the hand-off has happened.
        Thread.sleep(2000);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(splash).peekNextStartedActivity());

        Thread.sleep(1500);
        shadowOf(getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(android.R.anim.slide_in_left, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
        assertEquals(android.R.anim.slide_out_right, shadowOf(splash).getPendingTransitionExitAnimationResourceId());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingBeforeThreeSecondsCancelsTheHandOffUntilReturning() throws Exception {
        // Pausing right after setup stands for leaving the splash early: 3.5 s later nothing has
        // started, and the splash is still open.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup().pause();
        Thread.sleep(3500);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertFalse(splash.get().isFinishing());

        // After the resume, the hand-off arrives within another 3.5 s.
        splash.resume();
        Thread.sleep(3500);
        shadowOf(getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
