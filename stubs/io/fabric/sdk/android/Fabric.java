// Stand-in for the Fabric SDK entry point (io.fabric.sdk.android, not served by any registry): starts nothing, sends nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        Log.i("Fabric", "crash reporting stand-in, " + kits.length + " kit(s)");
        return new Fabric();
    }
}
