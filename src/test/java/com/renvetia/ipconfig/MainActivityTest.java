/*
 * Checks MainActivity's rows, its reply handling, taps, sharing and refresh, plus MyAsyncTask, the
 * rating prompt and the density name, all under Robolectric. setUp gives the shadow WifiManager a
 * fixed DHCP state and points MyAsyncTask.serverUrl at a port that was free a moment earlier. By
 * default nothing answers there and the reply is "". Tests that need a real reply start
 * NotificationServer or their own HttpServer and overwrite serverUrl first. launch() builds the
 * activity and pumps the main looper until the public IP row is settled, so every test reads
 * finished rows.
 */
package com.renvetia.ipconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import server.NotificationServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        // The gateway and dns2 stay 0, and no row for them appears in the expected lists.
        dhcp.ipAddress = address(192, 168, 1, 10);
        dhcp.netmask = address(255, 255, 255, 0);
        dhcp.dns1 = address(8, 8, 4, 4);
        dhcp.serverAddress = address(192, 168, 1, 1);
        dhcp.leaseDuration = 3600;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // Closing the socket frees the port again, so the URL names a port that normally has no
        // listener, and the request fails without a server.
        try (ServerSocket free = new ServerSocket(0)) {
            MyAsyncTask.serverUrl = "http://localhost:" + free.getLocalPort() + "/";
        }
    }

    /** DhcpInfo holds addresses with the first byte lowest. */
    static int address(int a, int b, int c, int d) {
        // The inputs are ints in 0..255, so no masking is needed. 255 << 24 turns negative, but
        // the bit pattern is what DhcpInfo holds; for example, (255,255,255,0) gives 0x00FFFFFF.
        return a | b << 8 | c << 16 | d << 24;
    }

    /** Starts the screen and waits for the server's reply, which is "" unless a test starts one. */
    static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait is capped at 200 × 50 ms = 10 s. Sleeping lets the background request finish,
        // and idling runs the result on the main thread.
        for (int i = 0; i < 200 && activity.value.get(activity.publicIpIndex).equals("Finding.."); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    static void click(MainActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first matching view is clicked, and an empty match throws, so the text must find the
        // wanted button first.
        found.get(0).performClick();
    }

    static Intent sharedIntent(MainActivity activity) {
        // Taking the next started activity also consumes it, so each shared intent can be read
        // only once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void launchListsTheNetworkRowsWithAndWithoutLocation() throws Exception {
        // The same name gives back the same preferences object, so the activity and this test
        // share state through app_prefs.
        assertSame(app.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE), Project_Application.app_prefs);

        // Location is not granted yet, so the first row is the status, not an SSID.
        MainActivity denied = launch();
        assertEquals(Arrays.asList("Status:", "Type:", "IP Address:", "Public IP:", "Subnet Mask:", "Mac Address:",
                "DNS1:", "DHCP Server:", "Lease Duration:"), denied.type);
        // No server listens here: the public IP is not resolved and the connection counts as limited.
        assertEquals(Arrays.asList("Limited Connectivity", "Mobile Data", "192.168.1.10", "Could not be resolved.",
                "255.255.255.0", "",
                "8.8.4.4", "192.168.1.1", "3600"), denied.value);
        // The adapter shows exactly one row per label.
        assertEquals(denied.type.size(), ((ListView) denied.findViewById(R.id.listView)).getAdapter().getCount());
        // Every ad load here ends in onAdFailedToLoad, after which the banner is expected gone.
        assertEquals(View.GONE, denied.findViewById(R.id.adView).getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The activity is relaunched, since the location grant and Wi-Fi info are read while it
        // starts.
        MainActivity granted = launch();
        assertEquals("SSID:", granted.type.get(0));
        // The SSID arrives wrapped in quotes.
        assertEquals("\"HomeNet\"", granted.value.get(0));
        assertEquals("aa:bb:cc:dd:ee:ff", granted.value.get(granted.type.indexOf("Mac Address:")));
        // The added SSID row moves the public IP from index 3 to 4.
        assertEquals(4, granted.publicIpIndex.intValue());
    }

    @Test
    public void publicIpRowShowsTheAddressTheServerSaw() throws Exception {
        // Port 0 picks a free port. With no entries file, the reply holds only the caller's userIP
        // entry.
        HttpServer server = NotificationServer.start(0, null);
        try {
            MyAsyncTask.serverUrl = "http://localhost:" + server.getAddress().getPort() + "/";
            MainActivity activity = launch();
            // Index 3 is the public IP without location. The server sees this test's request
            // coming from loopback.
            assertTrue(InetAddress.getByName(activity.value.get(3)).isLoopbackAddress());
            // With an address in the reply, the status reads Connected rather than the Limited
            // Connectivity shown when the reply is "".
            assertEquals("Connected", activity.value.get(0));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void requestCarriesTheDensityNameAndAnErrorGivesEmpty() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
        // Echoes the request's query back, with 200 for "/" and 404 for any other path, so one
        // server can check both the query and the error path.
        server.createContext("/", exchange -> {
            byte[] query = exchange.getRequestURI().getQuery().getBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/") ? 200 : 404, query.length);
            exchange.getResponseBody().write(query);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/";
            MyAsyncTask.serverUrl = url;
            // doInBackground is called directly on the test thread, so onPostExecute and the
            // delegate take no part. The echo shows the density sent as "density=xhdpi".
            assertEquals("density=xhdpi", new MyAsyncTask().doInBackground("xhdpi"));
            MyAsyncTask.serverUrl = url + "gone";
            // The "/gone" path gets a 404, which the task turns into "".
            assertEquals("", new MyAsyncTask().doInBackground("xhdpi"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void processFinishRules() throws Exception {
        MainActivity activity = launch();
        activity.value.set(0, "Connected");
        // A reply that is not JSON marks the public IP unresolved but leaves the status row as it
        // was.
        activity.processFinish("not json");
        assertEquals("Could not be resolved.", activity.value.get(3));
        assertEquals("Connected", activity.value.get(0));

        activity.value.set(3, "Finding..");
        // An empty object without "notifications" leaves the row unchanged.
        activity.processFinish("{}");
        assertEquals("Finding..", activity.value.get(3));

        // The ad lists are static and outlive each activity, so they are cleared to count only
        // this reply's entries.
        Project_Application.listOfBannerAds.clear();
        Project_Application.listOfFullScreenAds.clear();
        Project_Application.listOfNotificationAds.clear();
        // None of these entries has a userIP, so the public IP becomes "Not Connected". Each
        // adType lands in its own list, and "other" goes into none of them.
        activity.processFinish("{\"notifications\":[{\"adType\":\"banner\",\"title\":\"B\"},"
                + "{\"adType\":\"fullscreen\"},{\"adType\":\"notification\",\"message\":\"N\"},{\"adType\":\"other\"}]}");
        assertEquals("Not Connected", activity.value.get(3));
        assertEquals(1, Project_Application.listOfBannerAds.size());
        assertEquals("B", Project_Application.listOfBannerAds.get(0).adTitle);
        assertEquals(1, Project_Application.listOfFullScreenAds.size());
        assertEquals("N", Project_Application.listOfNotificationAds.get(0).adMsg);
        assertEquals(1, Project_Application.listOfNotificationAds.size());
    }

    @Test
    public void tapCopiesTheRow() throws Exception {
        MainActivity activity = launch();
        ListView list = activity.findViewById(R.id.listView);
        // Position 2 is the IP address row, because there is no SSID row without location.
        list.performItemClick(list.getChildAt(2), 2, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("192.168.1.10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The label already ends in a colon, so the "label : value" format shows "IP Address: :".
        assertEquals("IP Address: : 192.168.1.10 copied to clipboard.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapCountsAndShowsTheInterstitialAtMostOnceInTenSeconds() throws Exception {
        MainActivity activity = launch();
        ListView list = activity.findViewById(R.id.listView);
        int[] counts = new int[4];
        for (int i = 0; i < 4; i++) {
            // A null view is enough here, because only the position reaches the listener.
            list.performItemClick(null, 0, 0);
            counts[i] = Project_Application.app_prefs.getInt("adCount", 0);
        }
        // The stored tap count goes 1, 2, then back to 1, so it never passes 2 in these four taps.
        assertEquals("[1, 2, 1, 2]", Arrays.toString(counts));

        String recent = new Date(new Date().getTime() - 5000).toString();
        // A time 5 s old is inside the ten-second window, so this tap must leave it unchanged.
        activity.setSharedPreferences("previous_time", recent);
        list.performItemClick(null, 0, 0);
        assertEquals(recent, activity.retrivePreferencesValues("previous_time"));

        String old = new Date(new Date().getTime() - 60000).toString();
        // A time 60 s old is outside the window, so this tap replaces it.
        activity.setSharedPreferences("previous_time", old);
        list.performItemClick(null, 0, 0);
        assertNotEquals(old, activity.retrivePreferencesValues("previous_time"));
    }

    @Test
    public void longPressSharesTheRow() throws Exception {
        MainActivity activity = launch();
        ListView list = activity.findViewById(R.id.listView);
        // The listener is called directly with position 1, the Type row.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        assertEquals("Type: : Mobile Data", sharedIntent(activity).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareButtonSharesAllTheInfo() throws Exception {
        MainActivity activity = launch();
        click(activity, "Share");
        String text = sharedIntent(activity).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(activity.info, text);
        // No server listens here, so the reply's outcome must be in the shared text too.
        assertTrue(text, text.startsWith("Status:  Limited Connectivity\nType:  Mobile Data\nIP Address:  192.168.1.10\n"
                + "Public IP:  Could not be resolved.\n"));
    }

    @Test
    public void refreshButtonRebuildsTheRowsWithoutDuplicates() throws Exception {
        MainActivity activity = launch();
        // A copy, because refresh rebuilds the live list.
        ArrayList<String> before = new ArrayList<>(activity.type);
        activity.value.set(0, "changed");
        click(activity, "Refresh");
        // Equal labels after refresh show the rows are rebuilt, not appended a second time.
        assertEquals(before, activity.type);
        // The "changed" value is replaced, because refresh fills the values again, here with
        // Connected for the status.
        assertEquals("Connected", activity.value.get(0));
        assertEquals(before.size(), ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void ratingPromptShowsOnTheSeventhLaunch() throws Exception {
        Project_Application.rateDialog = null;
        long fourDaysAgo = System.currentTimeMillis() - Duration.ofDays(4).toMillis();
        // Four days back is past the three-day threshold, so only the launch count decides when
        // the prompt appears.
        app.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putLong("date_firstlaunch", fourDaysAgo).commit();
        for (int i = 0; i < 6; i++)
            launch();
        assertNull(Project_Application.rateDialog);
        launch();
        assertTrue(Project_Application.rateDialog.isShowing());
    }

    @Test
    public void disconnectedDeviceIsNeitherCountedNorLimited() throws Exception {
        // With no active network, the status reads Not Connected and the row list is shorter.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = launch();
        assertEquals("Not Connected", activity.value.get(0));
        assertEquals("Public IP:", activity.type.get(2));
        // A count of 0 shows the rating counter is not touched when the device is offline.
        assertEquals(0, app.getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0));
    }

    @Test
    public void densityNameTakesTheLowestBucketReached() {
        // Each pair is a qualifier and the expected name. tvdpi (213) is at least mdpi's 160 but
        // below hdpi's 240, so it gives mdpi. 440dpi is at least 320 but below 480, so it gives
        // xhdpi.
        String[][] cases = {{"ldpi", "ldpi"}, {"tvdpi", "mdpi"}, {"hdpi", "hdpi"}, {"440dpi", "xhdpi"},
                {"xxhdpi", "xxhdpi"}, {"xxxhdpi", "xxxhdpi"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            // The qualifier is the failure message, so a failing case names itself.
            assertEquals(c[0], c[1], Project_Application.getDensityName(RuntimeEnvironment.getApplication()));
        }
    }
}
