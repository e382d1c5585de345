/*
 * Runs MainActivity under Robolectric from the command line and prints what the screen would show.
 * DHCP fields come from system properties, with a home-network fallback for each, and are packed
 * into the shadow WifiManager. The location grant and server URL are set before the activity is
 * built, since both are read while it starts. The loop then waits for the public IP row to leave
 * "Finding..", after which each adapter row and the banner's visibility are printed.
 */
package com.renvetia.ipconfig;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;

/**
 * The start: runs MainActivity in Robolectric, the app's host here, with the Wi-Fi state that a
 * phone would give, and prints the screen's rows and the banner's state.
 * mvn -B -q test -Dtest=Launcher [-Dip= -Dgateway= -Dnetmask= -Ddns1= -Ddns2= -Ddhcp= -Dlease=]
 * [-Dlocation=true] [-Dserver=http://localhost:8080/]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = address("ip", "192.168.1.10");
        dhcp.gateway = address("gateway", "192.168.1.1");
        dhcp.netmask = address("netmask", "255.255.255.0");
        dhcp.dns1 = address("dns1", "192.168.1.1");
        dhcp.dns2 = address("dns2", "0.0.0.0");
        dhcp.serverAddress = address("dhcp", "192.168.1.1");
        // Integer.getInteger falls back to 86400 when "lease" is missing or not a number.
        dhcp.leaseDuration = Integer.getInteger("lease", 86400);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        if (Boolean.getBoolean("location"))
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Set before the activity is built, because the reply the loop below waits for comes from
        // a request made while the activity starts.
        MyAsyncTask.serverUrl = System.getProperty("server", MyAsyncTask.serverUrl);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each round sleeps so the background request can finish, then drains the main looper so
        // its result reaches the rows. The wait is capped at 400 × 50 ms = 20 s, after which the
        // row may still read "Finding..".
        for (int i = 0; i < 400 && activity.value.get(activity.publicIpIndex).equals("Finding.."); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ListView list = activity.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convert view makes the adapter build a fresh row, because this list is never
            // laid out on a screen.
            View row = adapter.getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.type)).getText() + " "
                    + ((TextView) row.findViewById(R.id.value)).getText());
        }
        boolean shown = activity.findViewById(R.id.adView).getVisibility() == View.VISIBLE;
        System.out.println("Banner: " + (shown ? "shown" : "hidden"));
    }

    /** DhcpInfo holds an address as an int with its first byte lowest. */
    private static int address(String property, String fallback) throws Exception {
        // An address literal is parsed without a lookup, but a host name in the property would be
        // resolved.
        byte[] b = InetAddress.getByName(System.getProperty(property, fallback)).getAddress();
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }
}
