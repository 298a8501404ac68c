/*
 * Shadow classes with no methods of their own: TabHost keeps only ShadowViewGroup's behaviour, and
 * TabSpec none at all.
 */
package host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's built-in ShadowTabHost/ShadowTabSpec fake TabHost and never start intent-based tab content.
 * These empty shadows replace them (listed in robolectric.properties), so the real framework TabHost runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
