// Stand-in for the outside update-check SDK that org.lorvolin.port135215.Entry calls. The real SDK
// asks its update server; there is none here, so the check only logs that it found no update.
package io.avm.r7;

import android.app.Activity;
import android.util.Log;

public final class s {
    private s() {}

    public static void g(Activity activity) {
        Log.i("AV-PORT-135215", "update check: no update server, " + activity.getPackageName() + " stays as is");
    }
}
