/*
 * Stand-in for the floating-window library StandOutWindow, which no registry here serves: a small
 * replacement written from the calls of this app, with only the members that it uses.
 */
package wei.mark.standout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;

/**
 * A service that shows overlay windows over other apps. Each window has an id; its view and its
 * layout parameters come from the subclass. show and closeAll ask Android to start the service of
 * the given class with the matching action.
 */
public abstract class StandOutWindow extends Service {
    public static final String ACTION_SHOW = "SHOW";
    public static final String ACTION_CLOSE_ALL = "CLOSE_ALL";
    public static final String EXTRA_ID = "id";

    private final SparseArray<View> mWindows = new SparseArray<>();

    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id));
    }

    public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
    }

    /**
     * Creates the view of window id
     */
    protected abstract View createView(int id);

    /**
     * Returns the overlay layout parameters of window id
     */
    protected abstract WindowManager.LayoutParams getParams(int id);

    /**
     * Returns the view of window id, or null when it is not shown
     */
    public View getWindow(int id) {
        return mWindows.get(id);
    }

    /**
     * Applies getParams again to the window id, if it is shown
     */
    public void updateViewLayout(int id) {
        View view = mWindows.get(id);
        if (view != null) getWindowManager().updateViewLayout(view, getParams(id));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SHOW.equals(intent.getAction())) {
            int id = intent.getIntExtra(EXTRA_ID, 0);
            if (mWindows.get(id) == null) {
                View view = createView(id);
                getWindowManager().addView(view, getParams(id));
                mWindows.put(id, view);
            }
        } else if (intent != null && ACTION_CLOSE_ALL.equals(intent.getAction())) {
            closeAll();
        }
        return START_NOT_STICKY;
    }

    private void closeAll() {
        for (int i = 0; i < mWindows.size(); i++) {
            getWindowManager().removeView(mWindows.valueAt(i));
        }
        mWindows.clear();
    }

    @Override
    public void onDestroy() {
        closeAll();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private WindowManager getWindowManager() {
        return (WindowManager) getSystemService(WINDOW_SERVICE);
    }
}
