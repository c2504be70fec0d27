package mohammad.adib.sidebar2.event;

import android.content.pm.ResolveInfo;

/**
 * Trigger event for the app removal
 *
 */
public class DeleteEvent {

    public ResolveInfo info;

    public DeleteEvent(ResolveInfo info) {
        this.info = info;
    }
}
