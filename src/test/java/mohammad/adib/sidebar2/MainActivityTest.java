package mohammad.adib.sidebar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mohammad.adib.sidebar2.activity.MainActivity;
import mohammad.adib.sidebar2.utils.SidebarApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.install("Camera", "Mail", "Browser", "Notes");
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    private MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(Host.app(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String label(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.label)).getText().toString();
    }

    @Test
    public void mainScreenListsSavedAppsThenAddTile() {
        SidebarApp.getInstance().getPreferences().edit().putString(SidebarApp.KEY_APPS,
                "{\"Notes\":\"pkg.notes:pkg.Main\",\"Camera\":\"pkg.camera:pkg.Main\"}").apply();
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.sidebar_container);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Notes", label(list, 0));
        assertEquals("Camera", label(list, 1));
        assertEquals("Add", label(list, 2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
    }
}
