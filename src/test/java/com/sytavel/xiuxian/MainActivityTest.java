package com.sytavel.xiuxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends GameTestCase {

    @Test
    public void startSignsInAndLoadsTheGame() {
        String url = web().getLastLoadedUrl();
        assertTrue(url, url.matches("http://localhost:8080/index\\.html\\?platform=android&v=\\d+&channel=standin&lang=\\w+"));
        assertTrue(prompt("getSdkUserId", "").startsWith("guest_"));
        assertEquals("load_index_html", ShadowLog.getLogsForTag(AnalyticsController.TAG).get(0).msg);
    }
}
