/*
 * Creating the event clears both tutorial-seen preference flags, so both tutorials count as unseen
 * again; the event object itself carries no data.
 */
package mohammad.adib.sidebar2.event;

import mohammad.adib.sidebar2.utils.SidebarApp;

/**
 * Trigger event for tutorial
 *
 */
public class ShowTutorialEvent {

    public ShowTutorialEvent() {
        // Reset tutorial state
        SidebarApp.getInstance().getPreferences().edit()
                .putBoolean(SidebarApp.KEY_DRAWER_TUTORIAL_SEEN, false)
                .putBoolean(SidebarApp.KEY_MAIN_TUTORIAL_SEEN, false)
                .apply();
    }
}
