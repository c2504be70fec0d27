/*
 * Checks the ordering and limit rules, both on SidebarApp directly and through the main screen and
 * the sidebar window. Before each test, five apps are installed and three are saved in the order
 * Notes, Camera, Mail. saved() reads the stored list back as labels in stored order, so every
 * assertion is about what was persisted.
 */
package mohammad.adib.sidebar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import mohammad.adib.sidebar2.activity.MainActivity;
import mohammad.adib.sidebar2.utils.SidebarApp;
import mohammad.adib.sidebar2.windows.Sidebar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wei.mark.standout.StandOutWindow;

/**
 * The rules that the jobs rest on: the order in `apps`, the limit's count, the list's ends
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private SidebarApp mApp;

    @Before
    public void setUp() {
        Host.install("Camera", "Mail", "Notes", "Maps", "Music");
        mApp = SidebarApp.getInstance();
        mApp.getPreferences().edit().putString(SidebarApp.KEY_APPS, "{\"Notes\":\"pkg.notes:pkg.Main\",\"Camera\":\"pkg.camera:pkg.Main\",\"Mail\":\"pkg.mail:pkg.Main\"}").apply();
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    private String saved() {
        // Maps each stored app to its label through SidebarApp's label table, keeping the stored
        // order.
        return String.valueOf(mApp.getSidebarApps().stream().map(info -> mApp.mLabels.get(info)).toList());
    }

    @Test
    public void addingASavedAppMovesItLast() {
        // Adding an already saved app does not duplicate it; Notes moves from first to last.
        mApp.addApp(mApp.getSidebarApps().get(0));
        assertEquals("[Camera, Mail, Notes]", saved());
        // Index 1 is Mail after the move, leaving Camera and Notes.
        mApp.removeApp(mApp.getSidebarApps().get(1));
        assertEquals("[Camera, Notes]", saved());
    }

    @Test
    public void firstAndLastAppsMoveOnlyInwards() {
        RecyclerView list = MainActivityTest.launch().findViewById(R.id.sidebar_container);
        MainActivityTest.item(list, 0).performLongClick();
        MainActivityTest.idle();
        // The first item has no up arrow, so it can only move down.
        assertEquals(View.GONE, MainActivityTest.item(list, 0).findViewById(R.id.up).getVisibility());
        // Moving Notes down gives Camera, Notes, Mail.
        MainActivityTest.item(list, 0).findViewById(R.id.down).performClick();
        MainActivityTest.idle();
        MainActivityTest.item(list, 2).performLongClick();
        MainActivityTest.idle();
        MainActivityTest.item(list, 2).performLongClick();
        MainActivityTest.idle();
        // The last item, Mail, has no down arrow, so it can only move up.
        assertEquals(View.GONE, MainActivityTest.item(list, 2).findViewById(R.id.down).getVisibility());
        // Moving Mail up gives Camera, Mail, Notes, which the assertion below checks against
        // storage.
        MainActivityTest.item(list, 2).findViewById(R.id.up).performClick();
        MainActivityTest.idle();
        assertEquals("[Camera, Mail, Notes]", saved());

        MainActivityTest.item(list, 1).findViewById(R.id.x).performClick();
        MainActivityTest.idle();
        // After the removal, position 2 is the add tile, whose image slot holds no drawable.
        assertNull(((ImageView) MainActivityTest.item(list, 2).findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void limitCountsTheAppsWithTheAddTileAndProLiftsIt() throws Exception {
        // With the add tile hidden, the sidebar's item count equals the number of saved apps.
        mApp.getPreferences().edit().putBoolean(SidebarApp.KEY_SHOW_ADD, false).apply();
        Host host = new Host();
        StandOutWindow.show(mApp, Sidebar.class, SidebarApp.SIDEBAR_ID);
        host.runServices();
        // Index 1 is the sidebar because the trigger window was attached first.
        RecyclerView sidebar = (RecyclerView) ((ViewGroup) Host.windows().get(1)).getChildAt(0);
        assertEquals(3, sidebar.getAdapter().getItemCount());

        // A fourth saved app moves the add tile to position 4, and tapping it still opens the
        // drawer.
        mApp.addApp(mApp.getInstalledApps().get(0));
        MainActivity activity = MainActivityTest.launch();
        RecyclerView list = activity.findViewById(R.id.sidebar_container);
        MainActivityTest.item(list, 4).performClick();
        MainActivityTest.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(""));

        mApp.addApp(mApp.getInstalledApps().get(0));
        // A fifth app would hit the free limit, and with pro set the tile at position 5 opens the
        // drawer instead of the snackbar.
        mApp.setPro();
        activity = MainActivityTest.launch();
        MainActivityTest.item(activity.findViewById(R.id.sidebar_container), 5).performClick();
        MainActivityTest.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(""));
    }
}
