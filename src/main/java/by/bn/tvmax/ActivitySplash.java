/*
 * Decides where the app starts. If a network is present, the stored access key is checked through
 * UserLoader. A valid key opens the main screen for the saved device type. A missing key first
 * stores the vendor URL and then goes to login. A rejected key is cleared and also leads to login.
 * Without a network, a snackbar is shown and a broadcast receiver waits for connectivity or Wi-Fi
 * events, and each event runs the check again. The filter field is non-null only while waiting,
 * which lets onRestart resume the check.
 */
package by.bn.tvmax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import by.bn.tvmax.ActivityMobile.ActivityLogin;
import by.bn.tvmax.ActivityMobile.ActivityMain;
import by.bn.tvmax.ActivityTV.ActivityMainTv;
import by.galnodex.tv.core.api.Credentials;
import by.galnodex.tv.core.api.UserLoader;
import by.galnodex.tv.core.api.iface.IOnUserLoadListener;
import by.galnodex.tv.core.api.model.GetUser;
import by.galnodex.tv.core.utils.DeviceType;

import net.frakbot.jumpingbeans.JumpingBeans;

public class ActivitySplash extends AppCompatActivity {

    private GetUser getUser;
    private IntentFilter filter;
    private TextView loading;
    private JumpingBeans jumpingBeans;
    /**
     * Read once in onCreate, so a device type changed in Settings later is not seen by this
     * instance.
     */
    private String devType;
    private CoordinatorLayout mainContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mainContent = (CoordinatorLayout) findViewById(R.id.mainContent);
        devType = Settings.getInstance(getApplicationContext()).getDeviceType();
        loading = (TextView) findViewById(R.id.loading_text);
        // Animates dots after the loading text; it is stopped in the lifecycle callbacks and
        // rebuilt when the text changes.
        jumpingBeans = JumpingBeans.with(loading).appendJumpingDots().build();

        checkConnection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The empty catch absorbs it, so onPause, onStop and onDestroy can all run
        // this same sequence in turn.
        jumpingBeans.stopJumping();
        try {
            if (mConnectionReceiver != null)
                unregisterReceiver(mConnectionReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        jumpingBeans.stopJumping();
        try {
            if (mConnectionReceiver != null)
                unregisterReceiver(mConnectionReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop unregistered the receiver; a splash still waiting for the network checks again.
        if (filter != null) {
            checkConnection();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        jumpingBeans.stopJumping();
        try {
            if (mConnectionReceiver != null)
                unregisterReceiver(mConnectionReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    private void checkConnection() {
        // Set again below while the network is away, so it marks a splash that waits for it.
        filter = null;
        if (isOnline()) {
            getAccount();
        } else {
            jumpingBeans.stopJumping();
            // The snackbar is tinted with the app colour before it is shown; it only informs the
            // user, and the receiver registered below does the retrying.
            Snackbar snackbar = Snackbar.make(mainContent, getString(R.string.no_connection), Snackbar.LENGTH_SHORT);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.tvmaxAqua));
            snackbar.show();
            loading.setText(getResources().getString(R.string.connecting));
            // A new JumpingBeans is built because the text was replaced and the previous instance
            // was stopped.
            jumpingBeans = JumpingBeans.with(loading).appendJumpingDots().build();
            registerConnectionReceiver();
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline; a network still connecting counts as online, so the
        // key check may start before the link is fully up.
        return cm.getActiveNetworkInfo() == null ? false : cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * A non-null stored key means a previous login succeeded, so the server is asked to confirm it
     * instead of showing a login screen.
     */
    private void getAccount() {
        String accessKey = Credentials.getInstance(getApplicationContext()).getAccessKey();
        if (accessKey != null) {
            UserLoader userLoader = new UserLoader();
            userLoader.getUser(accessKey, new IOnUserLoadListener() {
                @Override
                public void onUserLoadSuccess(GetUser getUserResponse) {
                    getUser = getUserResponse;
                    // The single | evaluates both equals calls; either match leads to
                    // ActivityMain. A TV type goes to ActivityMainTv, and a value matching neither
                    // starts no activity before finish.
                    if (devType.equals(Constants.DEV_TYPE_SMARTPHONE) | devType.equals(Constants.DEV_TYPE_TABLET)) {
                        Intent intent = new Intent(ActivitySplash.this, ActivityMain.class);
                        intent.putExtra(ActivityMain.ARG_USER, getUser);
                        startActivity(intent);
                    }
                    if (devType.equals(Constants.DEV_TYPE_TV)) {
                        Intent intent = new Intent(ActivitySplash.this, ActivityMainTv.class);
                        intent.putExtra(ActivityMainTv.ARG_USER, getUser);
                        startActivity(intent);
                    }
                    finish();
                }

                @Override
                public void onUserLoadError(Exception e) {
                    if (e.getMessage().equals("InvalidCredentials")) {
                        Toast.makeText(ActivitySplash.this, getString(R.string.error_credentials), Toast.LENGTH_LONG).show();
                        // The key is cleared before login() so the next launch takes the no-key
                        // path instead of retrying rejected credentials.
                        Credentials.getInstance(getApplicationContext()).setAccessKey(null);
                        login();
                    }
                    if (e.getMessage().equals("UnknownError"))
                        Toast.makeText(ActivitySplash.this, getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
                    if (e.getMessage().equals("ServerError"))
                        Toast.makeText(ActivitySplash.this, getString(R.string.error_server), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // The vendor URL comes from a string resource and is written only when no key is
            // stored, before the user is sent to log in.
            setVendor();
            login();
        }
    }

    // Tablets and TV boxes let the user pick the device type first
    private void login() {
        // DeviceType checks and a Build.MODEL substring decide whether the user is shown the
        // device choice or sent straight to the phone/tablet login.
        if (DeviceType.isDeviceTablet() || DeviceType.isGoogleTV() || Build.MODEL.contains("MiBOX")) {
            Intent intent = new Intent(getApplicationContext(), ActivitySelectDevice.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
            startActivity(intent);
            finish();
        }
    }

    private void setVendor() {
        Credentials.getInstance(this).setVendorURL(getString(R.string.vendorURL));
    }

    /**
     * Assigning filter here is what marks the splash as waiting; checkConnection clears it again
     * on each run.
     */
    private void registerConnectionReceiver() {
        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.RSSI_CHANGED");
        filter.addAction("android.net.wifi.SCAN_RESULTS");
        registerReceiver(mConnectionReceiver, filter);
    }

    private final BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared against the same four actions the filter registered; the
            // single | evaluates every comparison.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                        | "android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())
                        | "android.net.wifi.RSSI_CHANGED".equals(intent.getAction())
                        | "android.net.wifi.SCAN_RESULTS".equals(intent.getAction())
                    ) {
                // Registered again by checkConnection while the network is still away.
                unregisterReceiver(this);
                checkConnection();
            }
        }
    };
}
