/*
 * Drives MainActivity under Robolectric as the launcher starts it. The tests check the saved-app
 * list and its add tile, the drawer, the free limit and purchase, long-press editing, the
 * overlay-permission splash, the tutorial overlay and the settings screen. Before each test Host
 * installs seven launchable apps, and the tests read and write SidebarApp's preferences directly;
 * Host.reset clears static state after each one. The static helpers are shared with RulesTest,
 * WindowsTest and Start.
 */
package mohammad.adib.sidebar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.time.Duration;

import mohammad.adib.sidebar2.activity.MainActivity;
import mohammad.adib.sidebar2.fragment.SettingsFragment;
import mohammad.adib.sidebar2.utils.SidebarApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

/**
 * The main screen's and the settings' jobs, through MainActivity as the launcher starts it
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A JSON object from label to "package:activity". Key order is the sidebar's order, so it
     * shows as Notes, Camera, Mail rather than alphabetically.
     */
    private static final String SAVED = "{\"Notes\":\"pkg.notes:pkg.Main\",\"Camera\":\"pkg.camera:pkg.Main\",\"Mail\":\"pkg.mail:pkg.Main\"}";
    private SidebarApp mApp;

    @Before
    public void setUp() {
        // Must run before getInstance is used, since install re-runs SidebarApp.onCreate to load
        // the newly installed apps.
        Host.install("Camera", "Mail", "Browser", "Notes", "Maps", "Music", "Phone");
        mApp = SidebarApp.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        // Clears EventBus subscribers, the recorded purchase and MainActivity.visible, so windows
        // and pro status from one test do not leak into the next.
        Host.reset();
    }

    static MainActivity launch(Intent intent) {
        // Setting the class lets callers pass either a bare intent with extras or an intent
        // captured from getNextStartedActivity.
        intent.setClass(Host.app(), MainActivity.class);
        // setup() takes the activity through create, start and resume; idle then runs work those
        // steps posted to the main loop.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View item(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // this only suits lists that fit on screen, as these short ones do.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String label(RecyclerView list, int position) {
        return ((TextView) item(list, position).findViewById(R.id.label)).getText().toString();
    }

    static SettingsFragment settings(MainActivity activity) {
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    private void save(String apps) {
        mApp.getPreferences().edit().putString(SidebarApp.KEY_APPS, apps).apply();
    }

    static String labels(RecyclerView list) {
        StringBuilder text = new StringBuilder();
        // Joins every item's label, including the add tile's "Add"; the trailing space is trimmed,
        // and an empty list gives "".
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) text.append(label(list, i)).append(' ');
        return text.toString().trim();
    }

    @Test
    public void mainScreenListsSavedAppsThenAddTileInTheTheme() {
        save(SAVED);
        mApp.getPreferences().edit().putString(SidebarApp.KEY_THEME, "Dark").apply();
        RecyclerView list = launch().findViewById(R.id.sidebar_container);
        assertEquals("Notes Camera Mail Add", labels(list));
        // Labels are hidden by default but still hold their text, which is what labels() reads.
        assertEquals(View.GONE, item(list, 0).findViewById(R.id.label).getVisibility());
        assertEquals(mApp.getColor(R.color.sidebar_dark), ((ColorDrawable) list.getBackground()).getColor());

        // The show-label switch is observed live; idle lets the list rebind so the label becomes
        // visible without a relaunch.
        mApp.getPreferences().edit().putBoolean(SidebarApp.KEY_SHOW_LABEL, true).apply();
        idle();
        assertEquals(View.VISIBLE, item(list, 0).findViewById(R.id.label).getVisibility());
    }

    @Test
    public void addTileOpensDrawerAndPickedAppIsSaved() {
        save(SAVED);
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.sidebar_container);
        // Position 3 is the add tile that follows the three saved apps.
        item(list, 3).performClick();
        idle();
        // The drawer fragment is added with an empty tag, so that is the tag it is looked up by.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        RecyclerView drawer = dialog.getView().findViewById(R.id.list);
        // Only installed apps that are not saved are listed, in sorted order, along with the app
        // itself under the label "Sidebar".
        assertEquals("Browser Maps Music Phone Sidebar", labels(drawer));

        item(drawer, 1).performClick();
        idle();
        // The picked app is appended as the last key of the stored JSON.
        assertTrue(mApp.getPreferences().getString(SidebarApp.KEY_APPS, "").endsWith("\"Maps\":\"pkg.maps:pkg.Main\"}"));
        assertEquals("Notes Camera Mail Maps Add", labels(list));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void fiveAppsWithoutProShowTheProSnackbar() {
        save(SAVED.replace("}", ",\"Maps\":\"pkg.maps:pkg.Main\",\"Music\":\"pkg.music:pkg.Main\"}"));
        MainActivity activity = launch();
        item(activity.findViewById(R.id.sidebar_container), 5).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(""));
        assertEquals(activity.getString(R.string.pro_text),
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        // Records a pro purchase in the billing client, so that the snackbar's action finds it
        // when clicked.
        BillingClient.purchaseForTest("pro");
        TextView action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("GET PRO", action.getText().toString());
        action.performClick();
        assertTrue(mApp.isPro());
    }

    @Test
    public void longPressRemovesAndReorders() {
        save(SAVED);
        RecyclerView list = launch().findViewById(R.id.sidebar_container);
        // A long press shows edit controls only on the pressed item: item 0 has no x, while item 1
        // shows its down arrow.
        item(list, 1).performLongClick();
        idle();
        assertEquals(View.GONE, item(list, 0).findViewById(R.id.x).getVisibility());
        assertEquals(View.VISIBLE, item(list, 1).findViewById(R.id.down).getVisibility());

        // Moving Camera up swaps it with Notes, and its controls move with it to position 0, so
        // the x clicked next removes Camera.
        item(list, 1).findViewById(R.id.up).performClick();
        idle();
        assertEquals("Camera Notes Mail Add", labels(list));
        item(list, 0).findViewById(R.id.x).performClick();
        idle();
        assertEquals("Notes Mail Add", labels(list));
        // Installing nothing just re-runs SidebarApp.onCreate, which reloads from preferences and
        // so proves the removal and reorder were stored.
        Host.install();
        assertEquals("[Notes, Mail]", String.valueOf(SidebarApp.getInstance().getSidebarApps()
                .stream().map(info -> mApp.mLabels.get(info)).toList()));
    }

    @Test
    public void splashAsksForOverlayPermissionAndHidesOnceGranted() throws Exception {
        Host host = new Host();
        // Services run first so the trigger shown at app start exists and can be compared with its
        // replacement later.
        host.runServices();
        View trigger = Host.windows().get(0);
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
        activity.findViewById(R.id.permissions).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        // The request targets the overlay settings page for this package only.
        assertEquals("package:mohammad.adib.sidebar2", request.getDataString());

        // After two seconds without permission the splash is still up, so the activity keeps
        // waiting rather than giving up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
        ShadowSettings.setCanDrawOverlays(true);
        // Once permission is granted, half a second is enough for the splash to hide and the
        // activity to start itself again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.runServices();
        assertEquals(1, Host.windows().size());
        // The services rebuild the trigger: still one window, but a new view.
        assertNotSame(trigger, Host.windows().get(0));
    }

    @Test
    public void tutorialShowsOnceAndThePreferenceReplaysIt() {
        ShadowSettings.setCanDrawOverlays(true);
        // Marks the drawer tutorial as seen so that only the main tutorial overlay is added to the
        // content view.
        mApp.getPreferences().edit().putBoolean(SidebarApp.KEY_DRAWER_TUTORIAL_SEEN, true).apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        // The main tutorial counts as seen as soon as it is shown, not when it is dismissed.
        assertFalse(mApp.shouldShowMainTutorial());
        content.getChildAt(1).performClick();
        assertEquals(2, content.getChildCount());
        // The first tap advances the tutorial and the second removes its overlay.
        content.getChildAt(1).performClick();
        assertEquals(1, content.getChildCount());

        // Pausing and resuming does not bring the overlay back.
        controller.pause().resume();
        assertEquals(1, content.getChildCount());
        // The tutorial preference shows the overlay again and clears the drawer tutorial's seen
        // flag as well.
        settings(activity).findPreference(SidebarApp.KEY_TUTORIAL).performClick();
        assertEquals(2, content.getChildCount());
        assertTrue(mApp.shouldShowDrawerTutorial());
    }

    @Test
    public void settingsStoreWhatTheAppReads() {
        MainActivity activity = launch();
        SettingsFragment settings = settings(activity);
        ((SeekBarPreference) settings.findPreference(SidebarApp.KEY_HEIGHT)).setValue(8);
        ((SeekBarPreference) settings.findPreference(SidebarApp.KEY_SENSITIVITY)).setValue(2);
        ((SwitchPreferenceCompat) settings.findPreference(SidebarApp.KEY_SHOW_ADD)).setChecked(false);
        ((SwitchPreferenceCompat) settings.findPreference(SidebarApp.KEY_ANIMATE)).setChecked(false);
        ((SwitchPreferenceCompat) settings.findPreference(SidebarApp.KEY_VISIBILITY)).setChecked(true);
        // Slider steps are stored as steps and read back in px: height step 8 gives 320dp and
        // sensitivity step 2 gives 6dp.
        assertEquals((int) SidebarApp.pxFromDp(320), mApp.getTriggerHeight());
        assertEquals((int) SidebarApp.pxFromDp(6), mApp.getTriggerSensitivity());
        assertFalse(mApp.getAddSetting());
        assertFalse(mApp.shouldAnimate());
        assertTrue(mApp.getVisiblitySetting());

        settings.findPreference(SidebarApp.KEY_DEVELOPER).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        ListPreference theme = settings.findPreference(SidebarApp.KEY_THEME);
        // callChangeListener runs the fragment's listener as a user's choice would; setValue alone
        // would skip it.
        if (theme.callChangeListener("Transparent")) theme.setValue("Transparent");
        // Changing the theme finishes the activity and starts it again; the Transparent theme also
        // counts as dark.
        assertTrue(activity.isFinishing());
        assertTrue(mApp.isTransparentMode() && mApp.isDarkMode());
        // Relaunching from the started intent shows the action bar in the dark background.
        MainActivity restarted = launch(shadowOf(activity).getNextStartedActivity());
        assertEquals(mApp.getColor(R.color.bg_dark),
                ((ColorDrawable) restarted.findViewById(R.id.action_bar).getBackground()).getColor());
    }

    @Test
    public void purchaseIsUnpaidUntilTheStoreReportsIt() {
        // The purchase extra starts the purchase flow. With no purchase recorded, pro is still off
        // after half a second.
        MainActivity activity = launch(new Intent().putExtra(MainActivity.KEY_PURCHASE, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(mApp.isPro());

        Purchase purchase = BillingClient.purchaseForTest("pro");
        // With a purchase recorded, the pro preference marks the app as pro and acknowledges the
        // purchase.
        settings(activity).findPreference(SidebarApp.KEY_PRO).performClick();
        assertTrue(mApp.isPro());
        assertTrue(purchase.isAcknowledged());
        // On a fresh launch the pro preference is hidden once pro is set.
        assertFalse(settings(launch()).findPreference(SidebarApp.KEY_PRO).isVisible());
    }
}
