package com.prirenix.app000005.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.prirenix.app000005.WebshellActivity;
import com.prirenix.app000005.common.utils.SchemeUri;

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
        PushRouter.openUrl(host, "wandu://nosuchmodule?id=1");
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void schemeUriParts() {
        SchemeUri command = SchemeUri.parse("wandu://setShare?title=%E4%B9%A6&shareurl=http%3A%2F%2Fa%2Fb%3Fc%3D1%26d%3D2");
        assertEquals("wandu", command.getApp());
        assertEquals("setShare", command.getAction());
        assertEquals("书", command.getParam("title"));
        assertEquals("http://a/b?c=1&d=2", command.getParam("shareurl"));
        assertEquals("def", command.getParamOrDefault("icon", "def"));

        SchemeUri path = SchemeUri.parse("chunhuaapp://book/detail?id=7");
        assertEquals("book", path.getModule());
        assertEquals("detail", path.getAction());
        assertNull(SchemeUri.parse("no scheme"));
    }
}
