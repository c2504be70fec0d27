package mohammad.adib.sidebar2.utils;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mohammad.adib.sidebar2.R;
import mohammad.adib.sidebar2.windows.Sidebar;
import mohammad.adib.sidebar2.windows.Trigger;

import org.json.JSONObject;

import wei.mark.standout.StandOutWindow;

/**
 * Global application class which acts as a static reference for few other classes,
 * and to maintain general application state
 *
 */
public class SidebarApp extends Application {

    /**
     * All launchable apps, sorted by label
     */
    private List<ResolveInfo> mAppList;

    // Keys for the SharedPreferences
    public static final String KEY_SENSITIVITY = "sensitivity";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_ANIMATE = "animate";
    public static final String KEY_THEME = "theme";
    public static final String KEY_VISIBILITY = "visibility";
    public static final String KEY_SIDE = "side";
    public static final String KEY_SHOW_ADD = "show_add";
    public static final String KEY_SHOW_LABEL = "show_label";
    public static final String KEY_TUTORIAL = "tutorial";
    public static final String KEY_DEVELOPER = "developer";
    public static final String KEY_PRO = "pro";
    public static final String KEY_APPS = "apps";
    public static final String KEY_MAIN_TUTORIAL_SEEN = "main_tutorial";
    public static final String KEY_DRAWER_TUTORIAL_SEEN = "app_drawer_tutorial";
    private SharedPreferences mPreferences;

    /**
     * Unique ID constants
     */
    public static final int SIDEBAR_ID = 34;
    public static final int TRIGGER_ID_LEFT = 15;
    public static final int TRIGGER_ID_RIGHT = 16;

    /**
     * The app limit
     */
    public static final int LIMIT = 6;


    // Store icons and labels so we don't have to load during runtime
    public HashMap<ResolveInfo, Drawable> mIcons = new HashMap<>();
    public HashMap<ResolveInfo, String> mLabels = new HashMap<>();

    // Singleton
    private static SidebarApp sInstance;

    public static float density;
    public static float width;
    public static float height;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        sInstance = this;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Get some info about the screen
        density = getResources().getDisplayMetrics().density;
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        showTrigger();

        // Load the list of all installed apps
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mAppList = getPackageManager().queryIntentActivities(mainIntent, 0);
        
        for (ResolveInfo info : mAppList) {
            mIcons.put(info, info.activityInfo.loadIcon(getPackageManager()));
            mLabels.put(info, info.activityInfo.loadLabel(getPackageManager()).toString());
        }

        // Sort apps by name alphabetically
        Collections.sort(mAppList,
                (o1, o2) -> o1.loadLabel(getPackageManager())
                .toString()
                .compareTo(o2.loadLabel(getPackageManager()).toString()));
    }

    public static SidebarApp getInstance() {
        return sInstance;
    }

    /**
     * Shared Preferences
     */

    public SharedPreferences getPreferences() {
        return mPreferences;
    }

    /**
     * Adds an app to the saved list
     * @param info App
     */
    public void addApp(ResolveInfo info) {
        try {
            JSONObject apps = new JSONObject(mPreferences.getString(KEY_APPS, "{}"));
            String label = info.loadLabel(getPackageManager()).toString();
            apps.remove(label);
            apps.put(label, info.activityInfo.packageName + ":" + info.activityInfo.name);
            mPreferences.edit().putString(KEY_APPS, apps.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes an app from the saved list
     * @param info App
     */
    public void removeApp(ResolveInfo info) {
        try {
            JSONObject apps = new JSONObject(mPreferences.getString(KEY_APPS, "{}"));
            String label = info.loadLabel(getPackageManager()).toString();
            apps.remove(label);
            mPreferences.edit().putString(KEY_APPS, apps.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists the order of the list when the user rearranges the list
     * @param apps List with the new order
     */
    public void saveOrder(List<ResolveInfo> apps) {
        for (ResolveInfo info : apps) {
            addApp(info);
        }
    }

    /**
     * Returns an ordered list of apps which are stored in the sidebar
     * @return List of apps
     */
    public List<ResolveInfo> getSidebarApps() {
        List<ResolveInfo> apps = new ArrayList<>();
        try {
            JSONObject jsonApps = new JSONObject(mPreferences.getString(KEY_APPS, "{}"));
            Iterator<String> iter = jsonApps.keys();
            while (iter.hasNext()) {
                // For each saved app label, we match the stored package:activity with the app info
                String key = iter.next();
                for (ResolveInfo info : mAppList) {
                    if ((info.activityInfo.packageName + ":" + info.activityInfo.name).equals(jsonApps.getString(key))) {
                        apps.add(info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return apps;
    }

    /**
     * Returns a *filtered* list of all install apps, which ensures that apps which the
     * user already added do not show up as well
     * @return List of apps
     */
    public List<ResolveInfo> getInstalledApps() {
        List<ResolveInfo> apps = new ArrayList<>();
        List<ResolveInfo> existingApps = getSidebarApps();
        for (int i = 0; i < mAppList.size(); i++) {
            if (existingApps.contains(mAppList.get(i))) continue;
            apps.add(mAppList.get(i));
        }

        return apps;
    }


    /**
     * Navigates to the app when the user clicks the item
     * @param info App info
     */
    public void launchApp(ResolveInfo info) {
        ActivityInfo activity = info.activityInfo;
        ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        i.setComponent(name);
        startActivity(i);
        closeSidebar();
    }

    /**
     * Converts dp to px which we need to set UI elements
     * @param dp Dp
     * @return Px
     */
    public static float pxFromDp(float dp) {
        return dp * density;
    }

    /**
     * Returns the distance in pixels that the user has to swipe
     * to trigger the side bar
     * @return Distance in Pixels
     */
    public int getTriggerSensitivity() {
        return (int) pxFromDp(mPreferences.getInt(KEY_SENSITIVITY, 5) * 3);
    }

    /**
     * Returns the distance in pixels that the trigger takes up
     * on the screen
     * @return Distance in Pixels
     */
    public int getTriggerHeight() {
        return (int) pxFromDp(mPreferences.getInt(KEY_HEIGHT, 5) * 40);
    }

    /**
     * Returns whether the user has selected the dark UI mode.
     * The transparent mode is essentially the dark mode, with more transparency
     * @return True or False
     */
    public boolean isDarkMode() {
        return isTransparentMode() || mPreferences.getString(KEY_THEME, getString(R.string.light))
                .equals(getString(R.string.dark));
    }

    /**
     * Returns whether the user has selected the transparent mode
     * @return True or False
     */
    public boolean isTransparentMode() {
        return mPreferences.getString(KEY_THEME, getString(R.string.light))
                .equals(getString(R.string.transparent));
    }

    /**
     * Returns whether the user has selected the add item to be shown in sidebar
     * @return True or False
     */
    public boolean getAddSetting() {
        return mPreferences.getBoolean(KEY_SHOW_ADD, true);
    }

    /**
     * Returns the user's visibility setting
     * @return True or False
     */
    public boolean getVisiblitySetting() {
        return mPreferences.getBoolean(KEY_VISIBILITY, false);
    }

    /**
     * Returns whether the user has selected the labels to be shown in sidebar
     * @return True or False
     */
    public boolean getShowLabels() {
        return mPreferences.getBoolean(KEY_SHOW_LABEL, false);
    }

    /**
     * Returns whether the user wants animations
     * @return True or False
     */
    public boolean shouldAnimate() {
        return mPreferences.getBoolean(KEY_ANIMATE, true);
    }

    /**
     * Returns whether the main tutorial has not been seen yet
     * @return True or False
     */
    public boolean shouldShowMainTutorial() {
        return !mPreferences.getBoolean(KEY_MAIN_TUTORIAL_SEEN, false);
    }

    /**
     * Returns whether the app drawer tutorial has not been seen yet
     * @return True or False
     */
    public boolean shouldShowDrawerTutorial() {
        return !mPreferences.getBoolean(KEY_DRAWER_TUTORIAL_SEEN, false);
    }

    /**
     * Returns the system status bar height which we need to
     * normalize UI elements
     * @return Height in Pixels
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    // Quick helpers
    public static void log(String text) {
        Log.d("Sidebar", text);
    }

    public static void logT(String text) {
        Toast.makeText(sInstance, text, Toast.LENGTH_SHORT).show();
    }

    public static void logError(String text) {
        Log.e("Sidebar", text);
    }

    /**
     * A helper method which shows trigger overlays for the sidebar
     */
    public void showTrigger() {
        // Toggle the trigger on the correct side(s) of the screen based on the user's settings
        String side = mPreferences.getString(KEY_SIDE, "Left");
        switch(side) {
            case "Left":
                StandOutWindow.show(this, Trigger.class, TRIGGER_ID_LEFT);
                break;
            case "Right":
                StandOutWindow.show(this, Trigger.class, TRIGGER_ID_RIGHT);
                break;
            default:
                StandOutWindow.show(this, Trigger.class, TRIGGER_ID_LEFT);
                StandOutWindow.show(this, Trigger.class, TRIGGER_ID_RIGHT);
                break;
        }

    }

    /**
     * Closes the sidebar overlay
     */
    public void closeSidebar() {
        StandOutWindow.closeAll(this, Sidebar.class);
    }

    /**
     * Sets the pro flag to true
     */
    public void setPro() {
        mPreferences.edit().putBoolean(KEY_PRO, true).apply();
    }

    /**
     * Returns whether the user has paid for pro
     * @return True or False
     */
    public boolean isPro() {
        return mPreferences.getBoolean(KEY_PRO, false);
    }

}
