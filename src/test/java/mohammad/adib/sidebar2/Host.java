package mohammad.adib.sidebar2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.android.billingclient.api.BillingClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mohammad.adib.sidebar2.activity.MainActivity;
import mohammad.adib.sidebar2.utils.SidebarApp;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Plays Android's part under Robolectric: installs apps, creates each started service once per
 * class and hands it each intent, and lists the overlay windows.
 */
public class Host {
    private final Map<String, Service> mServices = new HashMap<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Installs launchable apps with the given labels, then starts SidebarApp again so it loads them
     */
    public static void install(String... labels) {
        for (String label : labels) {
            ComponentName name = new ComponentName("pkg." + label.toLowerCase(), "pkg.Main");
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(name).nonLocalizedLabel = label;
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(name, filter);
        }
        SidebarApp.getInstance().onCreate();
    }

    /**
     * Runs the main loop and delivers each started service's intents until none is left
     */
    @SuppressWarnings("unchecked")
    public void runServices() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (!mServices.containsKey(name)) {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                mServices.put(name, Robolectric.buildService(cls, intent).create().get());
            }
            mServices.get(name).onStartCommand(intent, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The overlay windows that are attached
     */
    public static List<View> windows() {
        List<View> windows = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(WindowManager.class))).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                windows.add(view);
            }
        }
        return windows;
    }

    /**
     * Clears what outlives a test in static state: EventBus subscribers, the billing stand-in
     */
    public static void reset() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        BillingClient.resetForTest();
        MainActivity.visible = false;
    }
}
