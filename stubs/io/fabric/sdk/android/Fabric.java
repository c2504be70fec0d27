/*
 * Stand-in for the Fabric crash-reporting SDK, which no registry here serves: a plain stand-in that
 * starts nothing and reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Starts the given kits; here it only returns
     */
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
