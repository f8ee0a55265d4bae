package com.talratix.ytzzb.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The push client id: bound to the logged-in party member, and sent with the next login. */
public class ClientIdBindingTest extends AppCase {

    private static String member(String username) throws Exception {
        return call("gengyun/User/checklogin", "username=" + username + "&password=123456");
    }

    @Test
    public void clientIdIsBoundToTheMemberAndSentWithTheNextLogin() throws Exception {
        login(0, "zhangwei", "123456");
        prefs("depart").edit().putString("shequid", "53").putString("shequ", "华茂社区").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the client id", () -> prefs("push").getString("clientid", null) != null);
        String clientId = prefs("push").getString("clientid", null);
        assertTrue(member("zhangwei").contains("\"clientid\": \"" + clientId + "\""));
        assertFalse(member("liqiang").contains("clientid"));

        prefs("user").edit().clear().commit();
        login(0, "liqiang", "123456");
        assertTrue(member("liqiang").contains("\"clientid\": \"" + clientId + "\""));
    }
}
