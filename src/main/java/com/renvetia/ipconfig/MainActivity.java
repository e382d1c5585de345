/*
 * Shows the device's network details as label/value rows and fills in the public IP when a
 * background request answers. onCreate asks for fine location, then onCreateTasks reads Wi-Fi DHCP
 * data, Wi-Fi connection info and the active network into the index-aligned type and value lists
 * and into the shareable text in info. A tap copies a row and may show an interstitial, while a
 * long press shares one row. processFinish later overwrites the placeholder row found through
 * publicIpIndex and sorts server ad entries into Project_Application's static lists. A
 * previous_time stamp kept in preferences spaces the interstitials apart.
 */
package com.renvetia.ipconfig;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements AsyncResponse {


    /**
     * Full text shared by share when it gets a view; built next to the rows in onCreateTasks, with
     * its Public IP and Status lines patched in processFinish.
     */
    String info;
    /**
     * Set by a long press to "label : value" and shared when share is called with null.
     */
    String selectedItem;
    AdView adView;

    /**
     * Row labels, index-aligned with value, so every add to one list is paired with an add to the
     * other; the adapter counts rows from this list.
     */
    List<String> type = new ArrayList<>();
    List<String> value = new ArrayList<>();
    /**
     * Position of the Public IP row in value, recorded in onCreateTasks so processFinish can
     * overwrite that row in place.
     */
    Integer publicIpIndex = 0;

    /**
     * The one loaded interstitial; null means none is ready, and only then does loadInterstitial
     * start a new load.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        String permission = android.Manifest.permission.ACCESS_FINE_LOCATION;
        // Both outcomes build the list, start the banner and preload an interstitial;
        // onCreateTasks rechecks the permission itself and leaves SSID and MAC empty without it.
        Permissions.check(this/*context*/, permission, null/*rationale*/, new PermissionHandler() {
            @Override
            public void onGranted() {
                // Clears the rows before onCreateTasks appends a fresh set, and tells the adapter
                // if one already exists.
                type.clear();
                value.clear();
                if (adapt != null)
                    adapt.notifyDataSetChanged();
                onCreateTasks();
                if (isNetworkConnected())
                    AppRater.app_launched(MainActivity.this);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView = findViewById(R.id.adView);
                adView.loadAd(adRequest);
                // The banner is hidden when it fails to load and made visible again when an ad
                // closes.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        adView.setVisibility(View.VISIBLE);
                    }


                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        adView.setVisibility(View.GONE);


                    }

                });
                // Preloads an interstitial so the first tap on a row may find one ready.
                loadInterstitial();
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);
                onCreateTasks();
                if (isNetworkConnected())
                    AppRater.app_launched(MainActivity.this);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView = findViewById(R.id.adView);
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        adView.setVisibility(View.VISIBLE);
                    }


                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        adView.setVisibility(View.GONE);


                    }

                });
                loadInterstitial();
            }
        });


    }

    public String retrivePreferencesValues(String key) {
        // Reads from the private "personaldata" file; a missing key yields the empty string, which
        // displayInterstitial treats as no stamp yet.
        SharedPreferences sharedPrefs = getSharedPreferences("personaldata", Context.MODE_PRIVATE);
        return sharedPrefs.getString(key, "");
    }

    public void setSharedPreferences(String key, String value) {
        SharedPreferences sharedPrefs = getSharedPreferences("personaldata", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPrefs.edit();
        e.putString(key, value);
        e.commit();
    }

    public void loadInterstitial() {
        // Skips loading while an ad is still held, so at most one is kept.
        if (mInterstitialAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            try {
                                // Stamps previous_time at load, so displayInterstitial also waits
                                // more than 10 seconds after a load before showing.
                                mInterstitialAd = interstitialAd;
                                Date currentTime = new Date();
                                setSharedPreferences("previous_time", currentTime.toString());
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            mInterstitialAd = null;

                        }

                    });
        }
    }

    public void displayInterstitial() {
        // Starts a load when no ad is held; loading is asynchronous, so it serves later calls.
        if (mInterstitialAd == null) {
            loadInterstitial();
        }

        // The pattern matches the text Date.toString produces, which is how previous_time is
        // stored, so stored stamps parse back.
        SimpleDateFormat myFormat = new SimpleDateFormat("EE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);

        Date currentTime = new Date();
        String retriveString = retrivePreferencesValues("previous_time");
        if (retriveString != null && !retriveString.isEmpty()) {
            try {
                Date previousTime = myFormat.parse(retriveString);
                // Round-trips the current time through the same text, dropping milliseconds so
                // both times have whole-second precision.
                currentTime = myFormat.parse(currentTime.toString());
                long diff = currentTime.getTime() - previousTime.getTime();

                // Example: stamp 10:00:00 and now 10:00:08 give diff 8000 ms and 8 seconds, so the
                // method returns without showing; at 10:00:15 it is 15 seconds, the stamp moves to
                // now and the ad is shown if one is held.
                int SecondsToShowAds = (int) (diff / 1000);
                if (SecondsToShowAds <= 10) {
                    Log.d("showAd:", "SecondsToShowAds: " + SecondsToShowAds);
                    return;
                }
                setSharedPreferences("previous_time", new Date().toString());
                Log.d("showAd:", "SecondsToShowAds: " + SecondsToShowAds);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // With no stored stamp the first call records now and goes on to show.
            setSharedPreferences("previous_time", new Date().toString());
        }

        // The reference is dropped after show, so each loaded ad is shown at most once and the
        // next call starts a new load.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            mInterstitialAd = null;
        } else {
            loadInterstitial();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    void onCreateTasks() {
        // Reads everything synchronously and appends to type and value; refresh and onGranted
        // clear both lists before calling it.
        WifiManager wm = (WifiManager) super.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // DhcpInfo.toString() lists label/value pairs separated by whitespace.
        DhcpInfo di = wm.getDhcpInfo();
        String DhcpString = di.toString();
        DhcpString = DhcpString.replaceAll("\\s+", " ");
        // Positions 1, 3, 5, 7, 9, 12 and 14 are read below as IP, gateway, mask, DNS1, DNS2, DHCP
        // server and lease values, so this relies on that token layout.
        String st[] = DhcpString.split("\\s+");


        WifiInfo wi = wm.getConnectionInfo();

        String ssid = "", macAddress = "";

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without location permission SSID and MAC address stay empty.
        } else {
            macAddress = wi.getMacAddress();
            if (wi.getSSID() != null) {
                ssid = wi.getSSID();
            }
        }

        ConnectivityManager connec = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = connec.getActiveNetworkInfo();

        String connectivityType = "";
        String networkType = "";
        String status = "Not Connected";
        // Outside this block status stays Not Connected and the type and network strings stay
        // empty, so their rows are left out below.
        if (ni != null && ni.isConnectedOrConnecting()) {
            if (ni.isConnected())
                status = "Connected";
            else if (ni.isConnectedOrConnecting())
                status = "Connecting";
            else
                status = "Not Connected";

            if (ni.getType() == ConnectivityManager.TYPE_WIFI)
                connectivityType = "Wifi";
            else if (ni.getType() == ConnectivityManager.TYPE_MOBILE)
                connectivityType = "Mobile Data";
            else if (ni.getType() == ConnectivityManager.TYPE_WIMAX)
                connectivityType = "Wi-Max";
            else
                connectivityType = "Un-Known";

            if (ni.getExtraInfo() != null)
                networkType = ni.getExtraInfo();
        }


        // Reset here because info is rebuilt from scratch on every run, unlike the lists.
        info = "";
        if (!ssid.equals("")) {
            info = "SSID: " + ssid + "\n";
            type.add("SSID:");
            value.add(ssid);
        }
        type.add("Status:");
        value.add(status);
        info += "Status:  " + status + "\n";

        if (!connectivityType.equals("")) {
            type.add("Type:");
            value.add(connectivityType);
            info += "Type:  " + connectivityType + "\n";
        }


        if (!networkType.equals("")) {
            type.add("Network:");
            value.add(networkType);
            info += "Network:  " + networkType + "\n";
        }

        if (!st[1].equals("0.0.0.0")) {
            type.add("IP Address:");
            value.add(st[1]);
            info += "IP Address:  " + st[1] + "\n";
        }
        // Taken before the add, so it is the new row's index; example: with SSID, Status, Type,
        // Network and IP rows present it is 5, and with only Status it is 1.
        publicIpIndex = value.size();
        type.add("Public IP:");
        // Placeholder text that processFinish searches for in info and replaces in value.
        value.add("Finding..");
        info += "Public IP:  " + "Finding.." + "\n";
        if (!st[3].equals("0.0.0.0")) {
            type.add("Gateway:");
            value.add(st[3]);
            info += "Gateway:  " + st[3] + "\n";
        }
        if (!st[5].equals("0.0.0.0")) {
            type.add("Subnet Mask:");
            value.add(st[5]);
            info += "Subnet Mask: " + st[5] + "\n";
        }

        // With the permission denied macAddress is the empty string, not null, so this row is
        // still added with an empty value.
        if (macAddress != null) {
            type.add("Mac Address:");
            value.add(macAddress);
            info += "Mac Address:  " + macAddress + "\n";
        }

        if (!st[7].equals("0.0.0.0")) {
            type.add("DNS1:");
            value.add(st[7]);
            info += "DNS1:  " + st[7] + "\n";
        }
        if (!st[9].equals("0.0.0.0")) {
            type.add("DNS2:  ");
            value.add(st[9]);
            info += "DNS2:  " + st[9] + "\n";
        }
        if (!st[12].equals("0.0.0.0")) {
            type.add("DHCP Server:");
            value.add(st[12]);
            info += "DHCP Server:  " + st[12] + "\n";
        }
        if (!st[14].equals("0")) {
            type.add("Lease Duration:");
            value.add(st[14]);
            info += "Lease Duration:  " + st[14];
        }
        ListView listView = findViewById(R.id.listView);
        // A new adapter each run replaces the old one, and adapt keeps it for later
        // notifyDataSetChanged calls.
        listView.setAdapter(adapt = new ImageAdapter(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                MyClipboardManager clipboardManager = new MyClipboardManager();
                clipboardManager.copyToClipboard(MainActivity.this, value.get(position));

                Toast.makeText(getApplicationContext(), type.get(position) + " : " + value.get(position) + " copied to clipboard.",
                        Toast.LENGTH_SHORT).show();
                // Falls back to opening the settings file here if the application field was not
                // set.
                if (Project_Application.app_prefs == null)
                    Project_Application.app_prefs = getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
                // Both branches try to show an interstitial; the stored count cycles 0, 1, 2, 1,
                // 2, so adCount 2 writes 1 and any other value writes adCount plus one.
                Integer adCount = Project_Application.app_prefs.getInt("adCount", 0);
                if (adCount == 2) {
                    displayInterstitial();
                    Project_Application.app_prefs.edit().putInt("adCount", 1).commit();
                } else {
                    displayInterstitial();
                    Project_Application.app_prefs.edit().putInt("adCount", (adCount + 1)).commit();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {


                // A long press shares just this row by passing null to share, which then picks
                // selectedItem.
                selectedItem = type.get(position) + " : " + value.get(position);
                share(null);
                return true;
            }
        });

        // This activity becomes the task's delegate and the task is given the screen density
        // bucket; processFinish is the AsyncResponse method that fills the Public IP row.
        MyAsyncTask task = new MyAsyncTask();

        task.delegate = this;
        task.execute(Project_Application.getDensityName(getApplicationContext()));
    }


    private ImageAdapter adapt;

    /**
     * Draws one row per entry in type, reading the label and value at the same position, so both
     * lists must have equal length.
     */
    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ImageAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return type.size();
        }

        @Override
        public Object getItem(int position) {
            return type.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;


            // New views get a ViewHolder stored as the tag; recycled views reuse it, so
            // findViewById runs once per inflated view.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.list_item, null);
                holder = new ViewHolder();

                holder.type = convertView.findViewById(R.id.type);
                holder.value = convertView.findViewById(R.id.value);
                holder.progress = convertView.findViewById(R.id.progress);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.type.setText(type.get(position));
            holder.value.setText(value.get(position));
            return convertView;
        }


        class ViewHolder {
            TextView type;
            TextView value;
            ProgressBar progress;
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);


        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // True only when an active network exists and is connected, not merely connecting.
        return networkInfo != null && networkInfo.isConnected();
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    public void share(View view) {
        String info;

        // A null view means a single row from the long press; a non-null view sends the whole info
        // text.
        if (view == null)
            info = selectedItem;
        else
            info = this.info;

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Network Info");

        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, info);
        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

    public void refresh(View v) {
        // Clears both lists and notifies the adapter before onCreateTasks rebuilds them and starts
        // a new request for the public IP.
        type.clear();
        value.clear();
        if (adapt != null)
            adapt.notifyDataSetChanged();
        onCreateTasks();
    }


    // Reads the server response: ad entries and the public IP of the device.
    @Override
    public void processFinish(String output) {

        // An empty output marks the request as failed; otherwise output must be a JSON object.
        if (!output.equals("")) {
            try {
                JSONObject result = new JSONObject(output);
                if (result.has("notifications")) {
                    JSONArray jaNotifications = result.getJSONArray("notifications");

                    // Each entry becomes a Model_AdDetails; absent keys keep their empty defaults.
                    for (Integer intPos = 0; intPos < jaNotifications.length(); intPos++) {
                        JSONObject notificationObj = jaNotifications.getJSONObject(intPos);
                        Model_AdDetails adDetails = new Model_AdDetails();
                        if (notificationObj.has("message"))
                            adDetails.adMsg = notificationObj.getString("message");
                        if (notificationObj.has("title"))
                            adDetails.adTitle = notificationObj.getString("title");
                        if (notificationObj.has("messageHTML"))
                            adDetails.adHtml = notificationObj.getString("messageHTML");
                        if (notificationObj.has("image"))
                            adDetails.adImageLink = notificationObj.getString("image");
                        if (notificationObj.has("link"))
                            adDetails.playStoreLink = notificationObj.getString("link");
                        if (notificationObj.has("id"))
                            adDetails.adId = notificationObj.getString("id");
                        if (notificationObj.has("adType"))
                            adDetails.adType = notificationObj.getString("adType");
                        if (notificationObj.has("canClose"))
                            adDetails.canClose = notificationObj.getString("canClose");

                        // adType picks the static list; an entry with any other or missing adType
                        // goes into none of them.
                        if (adDetails.adType.equals("banner"))
                            Project_Application.listOfBannerAds.add(adDetails);
                        else if (adDetails.adType.equals("fullscreen"))
                            Project_Application.listOfFullScreenAds.add(adDetails);
                        else if (adDetails.adType.equals("notification"))
                            Project_Application.listOfNotificationAds.add(adDetails);

                        // Only the first entry supplies the public IP, and a missing userIP shows
                        // Not Connected; if notifications is absent or empty, the row keeps
                        // Finding..
                        if (intPos == 0) {
                            if (notificationObj.has("userIP"))
                                value.set(publicIpIndex,notificationObj.getString("userIP"));
                            else
                                value.set(publicIpIndex,"Not Connected");
                            adapt.notifyDataSetChanged();
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON shows the row as unresolved; ad entries added before the error
                // stay in the lists.
                value.set(publicIpIndex,"Could not be resolved.");
                adapt.notifyDataSetChanged();
                e.printStackTrace();
            }

        } else {
            // Example: Status "Connected" with empty output becomes "Limited Connectivity" in both
            // value and info; a Status of "Not Connected" is left as is.
            value.set(publicIpIndex,"Could not be resolved.");
            int statusIndex = type.indexOf("Status:");
            if (statusIndex >= 0 && !value.get(statusIndex).equals("Not Connected")) {
                // The search text uses the two spaces after "Status:" with which onCreateTasks
                // wrote that line.
                info = info.replace("Status:  " + value.get(statusIndex), "Status:  Limited Connectivity");
                value.set(statusIndex,"Limited Connectivity");
            }
            adapt.notifyDataSetChanged();
        }
        // Keeps the shared text in step with the public IP row.
        info = info.replace("Public IP:  Finding..", "Public IP:  " + value.get(publicIpIndex));
    }

}
