/*
 * Robolectric shadow, active only from API 34, that replaces the framework's static sandbox check.
 */
package host;

import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * ActivityThread.startActivityNow (used by LocalActivityManager for intent tabs) asks this with the
 * ActivityThread's mSystemContext, which is null under Robolectric. No app intent is a sandbox one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
        isInAndroidSdk = false, minSdk = 34)
public class NoSdkSandboxActivities {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Both arguments are ignored, so every intent is treated as an ordinary activity.
        return false;
    }
}
