/*
 * Runs app start, the boot broadcast, and the trigger and sidebar overlay windows, with Host
 * creating the services and listing the attached overlay views. Five apps are installed before
 * each test. Small helpers read a window's horizontal gravity, send a two-event swipe, and read a
 * view's solid background colour.
 */
package mohammad.adib.sidebar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.preference.ListPreference;
import androidx.preference.SeekBarPreference;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mohammad.adib.sidebar2.activity.MainActivity;
import mohammad.adib.sidebar2.event.VisibilityEvent;
import mohammad.adib.sidebar2.fragment.SettingsFragment;
import mohammad.adib.sidebar2.utils.SidebarApp;
import mohammad.adib.sidebar2.windows.Sidebar;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import wei.mark.standout.StandOutWindow;

/**
 * App start, boot, and the trigger and sidebar windows, with Host playing Android's part
 */
@RunWith(RobolectricTestRunner.class)
public class WindowsTest {
    private final Host mHost = new Host();
    private SidebarApp mApp;

    @Before
    public void setUp() {
        Host.install("Mail", "Camera", "Notes", "Browser", "Maps");
        mApp = SidebarApp.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    private static int gravity(View window) {
        // Masks off the vertical bits, so LEFT | CENTER_VERTICAL compares equal to Gravity.LEFT.
        return ((WindowManager.LayoutParams) window.getLayoutParams()).gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private static void swipe(View trigger, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // Both events share one time and y; only the x of each event matters to Trigger's
        // distance.
        trigger.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        trigger.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    private static int color(View view) {
        // Returns 0 when there is no background, the same value as the transparent indicator
        // colour.
        return view.getBackground() == null ? 0 : ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void appStartLoadsAppsSortedAndShowsTheTriggerForTheSide() throws Exception {
        // Installed apps are sorted by label and include the app itself; the next assertion checks
        // that every icon was loaded.
        assertEquals("[Browser, Camera, Mail, Maps, Notes, Sidebar]", String.valueOf(mApp.getInstalledApps()
                .stream().map(info -> mApp.mLabels.get(info)).toList()));
        assertTrue(mApp.mIcons.values().stream().allMatch(icon -> icon != null));
        mHost.runServices();
        assertEquals(1, Host.windows().size());
        // With default settings only the left trigger is shown.
        assertEquals(Gravity.LEFT, gravity(Host.windows().get(0)));
    }

    @Test
    public void bootShowsTheTriggers() throws Exception {
        // Clears the services queued by app start, so only the boot receiver's start is counted.
        shadowOf(Host.app()).clearStartedServices();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        mHost.runServices();
        assertEquals(1, Host.windows().size());
    }

    @Test
    public void triggerOpensSidebarFollowsVisibilityAndSettings() throws Exception {
        mHost.runServices();
        View trigger = Host.windows().get(0);
        assertEquals(mApp.getTriggerHeight(), trigger.getLayoutParams().height);
        int sensitivity = mApp.getTriggerSensitivity();
        // A swipe one px short of the sensitivity and an outward swipe both leave only the
        // trigger.
        swipe(trigger, 0, sensitivity - 1);
        swipe(trigger, sensitivity + 1, 0);
        mHost.runServices();
        assertEquals(1, Host.windows().size());
        swipe(trigger, 0, sensitivity + 1);
        mHost.runServices();
        assertEquals(2, Host.windows().size());
        assertTrue(Sidebar.isLeft);

        // Posted synchronously on the main thread, so the colour can be checked right after.
        EventBus.getDefault().post(new VisibilityEvent(true));
        assertEquals(mApp.getColor(R.color.indicator), color(trigger));
        EventBus.getDefault().post(new VisibilityEvent(false));
        assertEquals(0, color(trigger));
        mApp.getPreferences().edit().putBoolean(SidebarApp.KEY_VISIBILITY, true).apply();
        // With the visibility setting on, a false event no longer clears the strip.
        EventBus.getDefault().post(new VisibilityEvent(false));
        assertEquals(mApp.getColor(R.color.indicator), color(trigger));

        SettingsFragment settings = MainActivityTest.settings(MainActivityTest.launch());
        ListPreference side = settings.findPreference(SidebarApp.KEY_SIDE);
        // callChangeListener runs the settings listener that posts the edge event; the old trigger
        // is closed and a right one is shown next to the still-open sidebar.
        if (side.callChangeListener("Right")) side.setValue("Right");
        mHost.runServices();
        List<View> windows = Host.windows();
        assertEquals(2, windows.size());
        assertEquals(Gravity.RIGHT, gravity(windows.get(1)));
        // Both edges gives the sidebar and two triggers.
        if (side.callChangeListener("Both")) side.setValue("Both");
        mHost.runServices();
        assertEquals(3, Host.windows().size());

        SeekBarPreference height = settings.findPreference(SidebarApp.KEY_HEIGHT);
        // Height step 2 becomes 80dp, applied to the shown triggers.
        if (height.callChangeListener(2)) height.setValue(2);
        mHost.runServices();
        assertEquals((int) SidebarApp.pxFromDp(80), Host.windows().get(2).getLayoutParams().height);
    }

    private RecyclerView openSidebar(boolean left) throws Exception {
        // Sets the side as Trigger does before showing, since Sidebar reads it when building
        // params.
        Sidebar.isLeft = left;
        StandOutWindow.show(mApp, Sidebar.class, SidebarApp.SIDEBAR_ID);
        mHost.runServices();
        View window = Host.windows().get(Host.windows().size() - 1);
        assertEquals(left ? Gravity.LEFT : Gravity.RIGHT, gravity(window));
        return (RecyclerView) ((ViewGroup) window).getChildAt(0);
    }

    @Test
    public void sidebarLaunchesAddsAndHitsTheLimit() throws Exception {
        mApp.getPreferences().edit().putString(SidebarApp.KEY_APPS, "{\"Notes\":\"pkg.notes:pkg.Main\",\"Mail\":\"pkg.mail:pkg.Main\"}")
                .putBoolean(SidebarApp.KEY_SHOW_LABEL, true).apply();
        mHost.runServices();
        RecyclerView list = openSidebar(false);
        assertEquals("Notes Mail Add", MainActivityTest.labels(list));
        // Tapping an app launches its package and closes the sidebar, leaving only the trigger.
        MainActivityTest.item(list, 1).performClick();
        assertEquals("pkg.mail", shadowOf(Host.app()).getNextStartedActivity().getComponent().getPackageName());
        mHost.runServices();
        assertEquals(1, Host.windows().size());

        list = openSidebar(true);
        // Position 2 is the add tile; on the first open it shows the drawer tutorial toast and
        // marks it as seen.
        MainActivityTest.item(list, 2).performClick();
        MainActivityTest.idle();
        assertEquals(mApp.getString(R.string.drawer_tutorial), ShadowToast.getTextOfLatestToast());
        assertFalse(mApp.shouldShowDrawerTutorial());
        ViewGroup window = (ViewGroup) Host.windows().get(1);
        RecyclerView drawer = window.findViewById(R.id.list);
        // The drawer omits the saved Notes and Mail.
        assertEquals("Browser Camera Maps Sidebar", MainActivityTest.labels(drawer));
        MainActivityTest.item(drawer, 0).performClick();
        MainActivityTest.idle();
        // After a pick, the frame's child is the same list object as before, not a new one.
        assertEquals(list, window.getChildAt(0));
        assertEquals("Notes Mail Browser Add", MainActivityTest.labels(list));
        assertTrue(mApp.getPreferences().getString(SidebarApp.KEY_APPS, "").endsWith("\"Browser\":\"pkg.browser:pkg.Main\"}"));

        long now = SystemClock.uptimeMillis();
        // An outside touch on the frame closes the sidebar.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 500, 100, 0));
        mHost.runServices();
        assertEquals(1, Host.windows().size());

        mApp.getPreferences().edit().putString(SidebarApp.KEY_APPS, "{\"Notes\":\"pkg.notes:pkg.Main\",\"Mail\":\"pkg.mail:pkg.Main\","
                + "\"Camera\":\"pkg.camera:pkg.Main\",\"Maps\":\"pkg.maps:pkg.Main\",\"Browser\":\"pkg.browser:pkg.Main\"}").apply();
        // Five saved apps put the add tile at position 5, which hits the limit: it opens
        // MainActivity with the purchase extra and closes the sidebar.
        MainActivityTest.item(openSidebar(true), 5).performClick();
        Intent main = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.hasExtra(MainActivity.KEY_PURCHASE));
        mHost.runServices();
        assertEquals(1, Host.windows().size());
    }
}
