/*
 * Checks that the redirect helpers call the Android framework before Redirect.init and call the
 * host afterwards. After init, a call goes to the host object's method of the same name with a
 * leading "_", with the arguments packed into an Object[]. Activity, Fragment and Class below are
 * the helper classes of this package, since a class in the same package shadows java.lang.Class
 * and android.app.Activity is not imported.
 */
package com.calbetra.agileplugin.redirect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RedirectTest {
    /** A host activity and fragment, with the "_" methods the host adds in plugin mode. */
    public static class HostActivity extends android.app.Activity {
        /**
         * The last argument array passed to _setResult; it stays null until the host method is
         * called.
         */
        Object[] args;

        public void _setResult(Object[] args) {
            this.args = args;
        }
    }

    public static class HostFragment extends android.app.Fragment {
        Object[] args;

        public String _getString(Object[] args) {
            this.args = args;
            return "from host";
        }
    }

    @Test
    public void helpersCallTheFrameworkUntilInitThenTheHost() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Activity.setResult(activity, 3);
        assertEquals(3, shadowOf(activity).getResultCode());
        assertNull(activity.args);
        // Before init, getApplication and getName return what the framework returns.
        assertEquals(activity.getApplication(), Activity.getApplication(activity));
        assertEquals("java.lang.String", Class.getName(String.class));

        Redirect.init(RuntimeEnvironment.getApplication());
        Activity.setResult(activity, 4);
        assertArrayEquals(new Object[]{4}, activity.args);
        Intent data = new Intent("done");
        Activity.setResult(activity, 5, data);
        assertArrayEquals(new Object[]{5, data}, activity.args);
        // The result code is still 3 because the two calls after init went to _setResult, not to
        // the framework.
        assertEquals(3, shadowOf(activity).getResultCode());

        HostFragment fragment = new HostFragment();
        assertEquals("from host", Fragment.getString(fragment, 7));
        assertArrayEquals(new Object[]{7}, fragment.args);
    }
}
