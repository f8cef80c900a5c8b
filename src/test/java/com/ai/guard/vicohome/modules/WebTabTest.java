/*
 * Checks that the home screen's tab bar gains a web tab only for some tenant ids, at the end or at
 * the front depending on the tenant, and that tapping the tab loads a page in a WebView. The test
 * changes the tenant id on the shared A4xContext singleton before each startHome call, so each
 * home screen built after a change reads the new id. The id read when the test instance is made is
 * put back after each test.
 */
package com.ai.guard.vicohome.modules;

import static com.ai.guard.vicohome.modules.home.HomeStandIns.signedInUser;
import static com.ai.guard.vicohome.modules.home.HomeStandIns.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ai.addxbase.A4xContext;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.Flow;
import com.ai.guard.vicohome.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 6: the tenants' web tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class, qualifiers = "w360dp-h640dp")
public class WebTabTest {
    /**
     * JUnit makes a new instance for each test, so this reads the tenant id before that test
     * changes it.
     */
    private final String tenant = A4xContext.getInstance().getmTenantId();

    @After
    public void restore() {
        // Without this, the singleton would keep the last tenant set here for every later test in
        // the same process.
        A4xContext.getInstance().setmTenantId(tenant);
    }

    @Test
    public void tenantsWithAWebTabShowItWhereTheirAppPutsIt() {
        signedInUser();
        HomeActivity plain = startHome();
        assertNull("this build's own tenant has no web tab", plain.findViewById(R.id.tab_webview));

        A4xContext.getInstance().setmTenantId("dzeesHome");
        HomeActivity dzees = startHome();
        ViewGroup tabs = dzees.findViewById(R.id.ll_main_tabs);
        // For this tenant the bar has four tabs, and the web tab is the last one, at index 3.
        assertEquals(4, tabs.getChildCount());
        assertEquals(R.id.tab_webview, tabs.getChildAt(3).getId());
        // the start-up chain checks for a newer release once storage was answered; its answer names the page
        dzees.onRequestPermissionsResult(1010, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The storage grant is delivered before the tap so that the answer naming the page can
        // arrive while the fragment opens.
        tabs.getChildAt(3).performClick();
        assertTrue(dzees.getCurrentFragment() instanceof WebViewFragment);
        WebView web = dzees.findViewById(R.id.webview_);
        // the page the cloud names for the tenant, or the default one while it has named none
        Flow.waitUntil("the page", () -> "https://www.vendor-c.example/".equals(shadowOf(web).getLastLoadedUrl()));

        A4xContext.getInstance().setmTenantId("provisionhome");
        HomeActivity provision = startHome();
        ViewGroup provisionTabs = provision.findViewById(R.id.ll_main_tabs);
        // For this tenant the web tab comes first, at index 0, yet the device tab is the one
        // selected on start.
        assertEquals(R.id.tab_webview, provisionTabs.getChildAt(0).getId());
        assertTrue(provision.findViewById(R.id.tab_device).isSelected());
    }
}
