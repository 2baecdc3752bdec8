/*
 * Checks that PushRouter.openUrl, called with a plain Robolectric host activity, starts
 * WebshellActivity only for links whose scheme is wandu or chunhuaapp and whose host is web, and
 * that any other input starts nothing.
 */
package com.prirenix.app000005.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.prirenix.app000005.WebshellActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushRouterTest {

    @Test
    public void bothAppNamesRouteToTheModulesScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        for (String app : new String[]{"wandu", "chunhuaapp"}) {
            PushRouter.openUrl(host, app + "://web?url=http%3A%2F%2Fh%2Fp%3Fa%3D1");
            // getNextStartedActivity takes the intent off the queue, so each loop turn sees only
            // the intent from its own call.
            Intent intent = shadowOf(host).getNextStartedActivity();
            assertEquals(WebshellActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("http://h/p?a=1", intent.getStringExtra("url"));
        }
    }

    @Test
    public void otherLinksDoNothing() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PushRouter.openUrl(host, "other://web?url=x");
        PushRouter.openUrl(host, "12345");
        PushRouter.openUrl(host, null);
        // This link has a known app scheme but an unknown module, so routing depends on the host
        // as well as the scheme.
        PushRouter.openUrl(host, "wandu://nosuchmodule?id=1");
        // One null check covers all four calls, because any intent they started would still be
        // waiting in the queue.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
