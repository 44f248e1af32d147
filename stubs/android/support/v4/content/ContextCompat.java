// Replacement for the support-v4 call, which the served support-v4 r7 lacks: it hands on to the framework.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
