/*
 * Shows a TV account screen: a full-screen layout with today's date, a side drawer menu, the
 * signed-in user's login and balance, and three embedded lists for TV packages, movie packages and
 * purchased items. onCreate reads the stored access key into token, binds the views, then fills
 * them in this order: date, drawer fragment, asynchronous user load and list fragments. The drawer
 * opens and closes from the menu button, the remote's Menu key, Back and D-pad Right. Logout goes
 * through a confirmation dialog, clears the stored key and returns to the splash activity.
 */
package by.bn.tvmax.ActivityTV;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import by.bn.tvmax.ActivitySplash;
import by.bn.tvmax.FragmentTv.DrawerTvFragment;
import by.bn.tvmax.FragmentsMobile.FragmentUserData;
import by.bn.tvmax.R;
import by.galnodex.tv.core.api.Credentials;
import by.galnodex.tv.core.api.UserLoader;
import by.galnodex.tv.core.api.iface.IOnUserLoadListener;
import by.galnodex.tv.core.api.model.GetUser;

import java.util.Locale;

import org.joda.time.DateTime;

public class ActivityCabinetTv extends AppCompatActivity {

    //UI
    private View cabinetRoot;
    private ImageView logoutBtn;
    private TextView dateView;
    private TextView accountNumber;
    private TextView accountBalance;
    private ProgressBar progressBar;
    private ImageView accountIcon;

    /**
     * Created together with the activity; loadUser uses it for its single user request.
     */
    private UserLoader userLoader = new UserLoader();
    /**
     * Read from Credentials in onCreate before loadUser runs, so it must be set before that call.
     */
    private String token;

    // Drawer Menu
    private DrawerLayout drawer;
    private View drawer_tv;
    private View menuBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested once
        // content is set and Android throws if they are.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cabinet_tv);
        // initialize common API
        token = Credentials.getInstance(ActivityCabinetTv.this).getAccessKey();

        //UI init
        cabinetRoot = findViewById(R.id.cabinet_root);
        // Starts from the root's current flags so only the bits below change. Low-profile is
        // cleared and the status and navigation bars are hidden. Both immersive flags are cleared,
        // so the system shows the hidden bars again on the first user interaction.
        int uiOptions = cabinetRoot.getSystemUiVisibility();
        uiOptions &= ~View.SYSTEM_UI_FLAG_LOW_PROFILE;
        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
        // no immersive mode
        uiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE;
        uiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        cabinetRoot.setSystemUiVisibility(uiOptions);
        logoutBtn = (ImageView) findViewById(R.id.tv_logout);
        logoutBtn.setOnClickListener(view -> logoutDialog());
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout_tv);
        drawer_tv = findViewById(R.id.drawer_tv);
        dateView = (TextView) findViewById(R.id.date_view);
        accountNumber = (TextView) findViewById(R.id.account_number);
        accountBalance = (TextView) findViewById(R.id.account_balance);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        accountIcon = (ImageView) findViewById(R.id.account_icon);
        menuBtn = findViewById(R.id.menu_btn);
        menuBtn.setOnClickListener(view -> toggleDrawer());
        // All views must be bound before these calls. loadUser fills the account texts later from
        // its callback, so the list fragments are added without waiting for it.
        setDateView();
        setDrawer();
        loadUser();
        setUserLists();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and consumes the press. It reaches the default back
        // handling only when the drawer is closed.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return;
        } else
            super.onBackPressed();
    }

    // Logout
    private void logoutDialog() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.alertDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        // Not cancelable, so Back or a tap outside cannot dismiss it. The user must choose Yes,
        // which logs out, or No, which only closes the dialog.
        builder.setTitle(getResources().getString(R.string.dlg_logout_title))
                .setMessage(getResources().getString(R.string.dlg_logout_content))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dlg_logout_btn_yes),
                        (dialog, which) -> logout())
                .setNegativeButton(getResources().getString(R.string.dlg_logout_btn_no),
                        (dialog, which) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void logout() {
        // clear access key
        Credentials.getInstance(ActivityCabinetTv.this).setAccessKey(null);
        Intent intent = new Intent(ActivityCabinetTv.this, ActivitySplash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //рестарт приложения
        startActivity(intent);
        // Finishing here removes this screen, so Back from the splash does not return to a cabinet
        // whose key has been cleared.
        finish();
    }

    private void setDateView() {
        // Uses Joda-Time on the current local time, giving a two-digit day, a two-digit month and
        // a four-digit year joined by dots. It is set once in onCreate and is not refreshed while
        // the screen stays open.
        DateTime currentDay = new DateTime(System.currentTimeMillis());
        dateView.setText(currentDay.toString("dd.MM.yyyy"));
    }

    private void setDrawer() {
        // commitAllowingStateLoss lets the transaction run even after the activity state has been
        // saved. The cost is that the change may not be restored after recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.drawer_tv, DrawerTvFragment.newInstance(DrawerTvFragment.DRAWER_ITEM_CABINET))
                .commitAllowingStateLoss();
    }

    private void loadUser() {
        // The spinner replaces the account icon until a callback swaps them back. Success and
        // error both restore the same visibility, so neither path leaves the spinner showing.
        progressBar.setVisibility(View.VISIBLE);
        accountIcon.setVisibility(View.INVISIBLE);
        userLoader.getUser(token, new IOnUserLoadListener() {
            @Override
            public void onUserLoadSuccess(GetUser user) {
                // A null user is handled like a load error. Only the name field gets the error
                // text, and the balance field is left unchanged.
                if (user != null) {
                    accountNumber.setText(ActivityCabinetTv.this.getResources().getString(R.string.login) + " " + user.username);
                    // Balance has two decimals in the device locale. For example, 12.5 becomes
                    // 12.50, or 12,50 where the locale uses a comma. It sits between the localized
                    // label and currency strings.
                    accountBalance.setText(ActivityCabinetTv.this.getResources().getString(R.string.balance) + " " +
                            String.format(Locale.getDefault(), "%.2f", user.balance) + " " +
                            ActivityCabinetTv.this.getResources().getString(R.string.currency));
                } else accountNumber.setText(ActivityCabinetTv.this.getResources().getString(R.string.error_user_data_name));
                accountIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onUserLoadError(Exception exception) {
                accountNumber.setText(ActivityCabinetTv.this.getResources().getString(R.string.error_user_data_name));
                accountIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);

            }
        });
    }


    private void setUserLists() {
        // Three separate transactions each place a FragmentUserData in its own frame, each with a
        // different item type constant. Each replace swaps out whatever fragment that frame held,
        // and the same state-loss rule as in setDrawer applies.
        getSupportFragmentManager().beginTransaction().replace(R.id.tv_packages_frame, FragmentUserData.newInstance(FragmentUserData.ITEM_TYPE_TV_PACKETS))
                .commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().replace(R.id.vod_packages_frame, FragmentUserData.newInstance(FragmentUserData.ITEM_TYPE_MOVIE_PACKETS))
                .commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().replace(R.id.user_movies_frame, FragmentUserData.newInstance(FragmentUserData.ITEM_TYPE_PURCHASED))
                .commitAllowingStateLoss();
    }

    private void toggleDrawer() {
        if (!drawer.isDrawerOpen(Gravity.START)) {
            drawer.openDrawer(Gravity.START);
            // Moving focus into the drawer lets the remote's D-pad move through its items right
            // after it opens.
            drawer_tv.requestFocus();
        } else drawer.closeDrawer(Gravity.START);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves the event unconsumed, so default handling such as D-pad focus
        // movement can still act on it. Menu toggles the drawer, and Right first closes an open
        // drawer. All other keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                toggleDrawer();
                return false;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (drawer.isDrawerOpen(Gravity.START))
                    drawer.closeDrawer(Gravity.START);
                return false;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return false;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return false;
            case KeyEvent.KEYCODE_DPAD_UP:
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
