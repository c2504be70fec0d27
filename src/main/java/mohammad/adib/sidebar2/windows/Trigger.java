/*
 * Places thin strips at the screen edges as overlay windows, one per trigger id, and turns an
 * inward horizontal swipe longer than the sensitivity setting into showing the Sidebar on that
 * side. Each strip is coloured with the indicator colour when the main screen is visible or the
 * visibility setting is on; otherwise its colour is 0, which is fully transparent, but it still
 * takes touches. EventBus events repaint the strips, rebuild them when the active edge changes, or
 * relayout them when the height changes. Which strips are shown is left to SidebarApp.showTrigger.
 */
package mohammad.adib.sidebar2.windows;

import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import mohammad.adib.sidebar2.R;
import mohammad.adib.sidebar2.activity.MainActivity;
import mohammad.adib.sidebar2.event.ActiveEdgeEvent;
import mohammad.adib.sidebar2.event.TriggerSizeEvent;
import mohammad.adib.sidebar2.event.VisibilityEvent;
import mohammad.adib.sidebar2.utils.SidebarApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wei.mark.standout.StandOutWindow;

/**
 * The thin strips on the screen edges: a swipe inwards from one opens the sidebar on that side
 *
 */
public class Trigger extends StandOutWindow {

    /**
     * Created on the main thread, so posted work runs later on the main loop.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be registered for the service's whole life so the visibility, edge and size events
        // reach the strips.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches a service that is going away.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected View createView(int id) {
        View view = new View(this);
        // Starts from the current main-screen visibility; later changes arrive as
        // VisibilityEvents.
        setIndicator(view, MainActivity.visible);
        // Any id other than the left one is treated as the right edge.
        boolean left = id == SidebarApp.TRIGGER_ID_LEFT;
        // A one-element array lets the lambda store the ACTION_DOWN position across calls; each
        // strip gets its own.
        float[] downX = new float[1];
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Raw screen coordinates stay meaningful after the finger leaves the 8dp strip,
                // which window-local x would not.
                downX[0] = event.getRawX();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Inwards is to the right on the left edge and to the left on the right edge
                float distance = left ? event.getRawX() - downX[0] : downX[0] - event.getRawX();
                // The comparison is strict: with sensitivity s, a swipe of s - 1 or an outward
                // swipe (negative distance) does nothing, while s + 1 opens the sidebar.
                if (distance > SidebarApp.getInstance().getTriggerSensitivity()) {
                    // Must be set before show, because Sidebar.getParams reads it to choose the
                    // side.
                    Sidebar.isLeft = left;
                    StandOutWindow.show(this, Sidebar.class, SidebarApp.SIDEBAR_ID);
                }
            }
            // Consuming ACTION_DOWN is what makes the matching ACTION_UP get delivered to this
            // view.
            return true;
        });
        return view;
    }

    @Override
    protected WindowManager.LayoutParams getParams(int id) {
        // The width is fixed at 8dp converted to px, and the height comes from the height setting
        // already in px. Like the sidebar, the window is not focusable and uses the overlay type
        // that fits the Android version.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                (int) SidebarApp.pxFromDp(8), SidebarApp.getInstance().getTriggerHeight(),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Each strip is centred vertically on its own edge.
        params.gravity = (id == SidebarApp.TRIGGER_ID_LEFT ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL;
        return params;
    }

    private void setIndicator(View view, boolean mainVisible) {
        boolean show = mainVisible || SidebarApp.getInstance().getVisiblitySetting();
        // A colour of 0 hides the strip without removing it, so swipes still work on an invisible
        // strip.
        view.setBackgroundColor(show ? getResources().getColor(R.color.indicator) : 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VisibilityEvent event) {
        // Both ids are checked because either side may be shown; a side whose window is not shown
        // returns null and is skipped.
        for (int id : new int[]{SidebarApp.TRIGGER_ID_LEFT, SidebarApp.TRIGGER_ID_RIGHT}) {
            // The event's flag is still combined with the visibility setting, so the setting keeps
            // the strip coloured even when the event says false.
            if (getWindow(id) != null) setIndicator(getWindow(id), event.visible);
        }
    }

    // Both are posted from a preference's change listener before the new value is stored, so
    // they are handled on the next turn of the main loop, once it is.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActiveEdgeEvent event) {
        // Closes every strip, then lets SidebarApp show the ones for the newly stored side.
        mHandler.post(() -> {
            StandOutWindow.closeAll(this, Trigger.class);
            SidebarApp.getInstance().showTrigger();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TriggerSizeEvent event) {
        // Relayouts both strips after the new height is stored; for example, height step 2 gives
        // strips 80dp tall.
        mHandler.post(() -> {
            updateViewLayout(SidebarApp.TRIGGER_ID_LEFT);
            updateViewLayout(SidebarApp.TRIGGER_ID_RIGHT);
        });
    }
}
