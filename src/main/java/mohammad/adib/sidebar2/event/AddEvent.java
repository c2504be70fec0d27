package mohammad.adib.sidebar2.event;

import android.content.pm.ResolveInfo;

/**
 * Trigger event for the app addition
 *
 */
public class AddEvent {

    public ResolveInfo info;

    public AddEvent(ResolveInfo info) {
        this.info = info;
    }
}
