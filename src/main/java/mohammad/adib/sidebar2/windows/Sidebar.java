/*
 * Shows the saved apps as a vertical list in an overlay window on the left or right edge of the
 * screen, chosen by the static isLeft flag when the window's params are built. createView fills a
 * frame with a RecyclerView driven by SidebarAdapter. The add tile swaps that list for the app
 * drawer inside the same frame, and the drawer's callback swaps the list back. A touch outside the
 * window closes the sidebar through SidebarApp, and so does the limit listener after it opens the
 * main screen for a purchase. The service is registered with EventBus for its whole life, so each
 * AddEvent both saves the app and appends it to the shown adapter.
 */
package mohammad.adib.sidebar2.windows;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mohammad.adib.sidebar2.R;
import mohammad.adib.sidebar2.activity.MainActivity;
import mohammad.adib.sidebar2.adapter.SidebarAdapter;
import mohammad.adib.sidebar2.event.AddEvent;
import mohammad.adib.sidebar2.fragment.AppDrawerDialog;
import mohammad.adib.sidebar2.utils.SidebarApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wei.mark.standout.StandOutWindow;

/**
 * The sidebar overlay: the saved apps on one edge of the screen, with the app drawer inside it
 *
 */
public class Sidebar extends StandOutWindow {

    /**
     * The side that the sidebar opens on, set by the trigger that opens it
     */
    public static boolean isLeft = true;

    /**
     * Root of the window; it holds exactly one child at a time, either mList or the drawer view.
     */
    private FrameLayout mFrame;
    /**
     * Kept as a field so showDrawer's callback can re-attach the same list and adapter instead of
     * building new ones.
     */
    private RecyclerView mList;
    /**
     * Stays null until createView runs, which is why onMessageEvent checks it before touching the
     * list.
     */
    private SidebarAdapter mAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration must come after super.onCreate so the service is set up before any AddEvent
        // can reach onMessageEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from holding on to the service and
        // delivering events to a window that is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected View createView(int id) {
        SidebarApp app = SidebarApp.getInstance();
        mFrame = new FrameLayout(this);
        // Transparent is checked first, so it wins even when dark mode is also on; with the
        // Transparent theme, both isTransparentMode and isDarkMode report true.
        mFrame.setBackgroundColor(getResources().getColor(app.isTransparentMode() ? R.color.sidebar_transparent
                : app.isDarkMode() ? R.color.sidebar_dark : R.color.off_white));
        // A touch outside the window closes the sidebar
        mFrame.setOnTouchListener((v, event) -> {
            // ACTION_OUTSIDE only arrives because getParams sets FLAG_WATCH_OUTSIDE_TOUCH;
            // returning false leaves every event unconsumed by the frame.
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) app.closeSidebar();
            return false;
        });

        mList = new RecyclerView(this);
        mList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is seeded from SidebarApp's stored list, in saved order.
        mAdapter = new SidebarAdapter(this, app.getSidebarApps());
        // When the add setting is off, no add tile is appended, so three saved apps give an item
        // count of 3.
        mAdapter.showPlus = app.getAddSetting();
        mAdapter.setAddListener(v -> showDrawer());
        // Runs instead of the add listener once the free limit is reached; with five saved apps
        // the tile at position 5 lands here.
        mAdapter.setLimitListener(() -> {
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
            // context, not from an activity.
            startActivity(new Intent(this, MainActivity.class)
                    .putExtra(MainActivity.KEY_PURCHASE, true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // Closed afterwards so the overlay does not sit on top of the main screen that was
            // just opened.
            app.closeSidebar();
        });
        mList.setAdapter(mAdapter);
        mFrame.addView(mList);
        return mFrame;
    }

    /**
     * Swaps the list for the app drawer inside the same frame rather than opening a separate
     * window.
     */
    private void showDrawer() {
        SidebarApp app = SidebarApp.getInstance();
        // The tutorial toast shows only while the seen flag is unset; storing it right away makes
        // later opens skip the toast.
        if (app.shouldShowDrawerTutorial()) {
            SidebarApp.logT(getString(R.string.drawer_tutorial));
            app.getPreferences().edit().putBoolean(SidebarApp.KEY_DRAWER_TUTORIAL_SEEN, true).apply();
        }
        // Inflated against mFrame so layout params fit the frame, but not attached, because the
        // frame is cleared first.
        View drawer = LayoutInflater.from(this).inflate(R.layout.dialog_app_drawer, mFrame, false);
        // An app picked in the drawer is saved through the AddEvent, then the list comes back
        mFrame.removeAllViews();
        mFrame.addView(AppDrawerDialog.getChooser(drawer, this, v -> {
            // Drops the drawer so that mList, detached when the drawer was shown, can be added
            // back as the frame's only child.
            mFrame.removeAllViews();
            mFrame.addView(mList);
        }));
    }

    @Override
    protected WindowManager.LayoutParams getParams(int id) {
        // The window is as wide as its content and as tall as the screen. It is not focusable, so
        // keys and the back button go to the app below. It watches outside touches to feed the
        // close listener above. From Android O the overlay type must be TYPE_APPLICATION_OVERLAY;
        // older versions use TYPE_PHONE.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        // isLeft is read here each time params are built, so callers must set it before showing
        // the window.
        params.gravity = (isLeft ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
        return params;
    }

    /**
     * Delivered on the main thread because it changes the adapter behind a visible RecyclerView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddEvent event) {
        // Saved here too, as the main screen may not be running
        SidebarApp.getInstance().addApp(event.info);
        // Without a created view the app is still saved; only the on-screen list is skipped.
        if (mAdapter != null) {
            mAdapter.addData(event.info);
            // The new app appears before the add tile, as in "Notes Mail Browser Add".
            mAdapter.notifyDataSetChanged();
        }
    }
}
