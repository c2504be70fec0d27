/*
 * Launches MainActivity as the launcher would, lets three seconds of main-loop time pass, then has
 * Host run the started services. It prints the texts of the main screen and each overlay window's
 * edge and size, and asserts nothing.
 */
package mohammad.adib.sidebar2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.time.Duration;

import mohammad.adib.sidebar2.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): not a test. Robolectric creates SidebarApp from the manifest, the
 * launcher intent starts MainActivity, Host runs the started services, and what shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        MainActivity activity = MainActivityTest.launch();
        // Lets delayed main-loop work finish before the services are run, so the printed state has
        // settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        host.runServices();
        System.out.println("Main screen:");
        print(activity.getWindow().getDecorView());
        System.out.println("Overlay windows:");
        for (View window : Host.windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            // Gravity.LEFT is 3 and Gravity.RIGHT is 5; 5 & 3 is 1, not 3, so the masked test
            // tells the two edges apart.
            System.out.println("  " + ((params.gravity & Gravity.LEFT) == Gravity.LEFT ? "left" : "right")
                    + " edge, " + params.width + " x " + params.height + " px");
        }
    }

    private static void print(View view) {
        // Hidden subtrees are skipped, so only what is shown gets printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
