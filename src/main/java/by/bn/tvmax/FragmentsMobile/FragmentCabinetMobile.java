/*
 * Personal cabinet screen for mobile: it shows the account name and balance loaded with the stored
 * access token, a logout button, and three tabs of user data. onViewCreated reads the token, binds
 * the views, builds the pager and tabs, then requests the user. The load callback fills the header
 * only while the fragment is attached. Logout clears the stored key after confirmation and
 * restarts the app at the splash screen.
 */
package by.bn.tvmax.FragmentsMobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.bn.tvmax.ActivitySplash;
import by.bn.tvmax.R;
import by.galnodex.tv.core.api.Credentials;
import by.galnodex.tv.core.api.UserLoader;
import by.galnodex.tv.core.api.iface.IOnUserLoadListener;
import by.galnodex.tv.core.api.model.GetUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentCabinetMobile extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Created in the constructor, so a single loader serves every user request made by this
     * fragment instance.
     */
    private UserLoader userLoader;

    // User data
    private String token;
    private TextView account;
    private TextView balance;
    private ImageView logout;

    /**
     * Fragments need a public no-argument constructor to be re-created; building the loader here
     * means it exists before onViewCreated calls getUser.
     */
    public FragmentCabinetMobile() {
        userLoader = new UserLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cabinet_mobile, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        // Read stored access token
        token = Credentials.getInstance(getActivity().getApplicationContext()).getAccessKey();

        // Init user data views
        account = root.findViewById(R.id.account);
        balance = root.findViewById(R.id.balance);
        logout = root.findViewById(R.id.logout);
        // Tapping the icon only opens the confirmation dialog; the token is cleared by the
        // dialog's positive button.
        logout.setOnClickListener(view -> logoutDialog());

        // Viewpager
        viewPager = root.findViewById(R.id.cabinet_viewpager);
        // The pager gets its adapter before setupWithViewPager, so the tabs can take their titles
        // from getPageTitle.
        setupViewPager(viewPager);

        // Tabs
        tabLayout = root.findViewById(R.id.cabinet_tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Load user data
        getUser();
    }

    /**
     * Results arrive through the listener. A null user and a load error both show the error text
     * in the account field and hide the balance. isAdded guards the text updates because
     * getResources needs the fragment attached to its activity, which may no longer hold once the
     * load completes.
     */
    private void getUser() {
        userLoader.getUser(token, new IOnUserLoadListener() {
            @Override
            public void onUserLoadSuccess(GetUser user) {
                if (user != null) {
                    if (isAdded()) {
                        // Set visible
                        setUserDataVisibility(true);

                        account.setText(getResources().getString(R.string.login) + " " + user.username);
                        // The balance is formatted with two decimals in the device locale, so 12.5
                        // becomes "12.50", or "12,50" in a locale that uses a comma separator. It
                        // is placed between the balance label and the currency string.
                        balance.setText(getResources().getString(R.string.balance) + " " + String.format(Locale.getDefault(), "%.2f", user.balance) + " " + getResources().getString(R.string.currency));
                    }
                } else {
                    // Set visible
                    setUserDataVisibility(false);

                    if (isAdded()) {
                        account.setText(getResources().getString(R.string.error_user_data_name));
                    }
                }
            }

            @Override
            public void onUserLoadError(Exception e) {
                // Set visible
                setUserDataVisibility(false);

                if (isAdded()) {
                    account.setText(getResources().getString(R.string.error_user_data_name));
                }
            }
        });
    }

    /**
     * The account view stays visible in both cases because it shows either the login or the error
     * text; only the balance is toggled. INVISIBLE keeps the balance's space in the layout.
     */
    private void setUserDataVisibility(boolean status) {
        if (status == true) {
            account.setVisibility(View.VISIBLE);
            balance.setVisibility(View.VISIBLE);
        } else {
            account.setVisibility(View.VISIBLE);
            balance.setVisibility(View.INVISIBLE);
        }
    }

    // Dialog
    private void logoutDialog() {
        // The theme wrapper applies the alertDialog style. Because the dialog is not cancelable,
        // the back key and taps outside it do not close it; only the two buttons do.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.alertDialog);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
        alertDialogBuilder
                .setTitle(getResources().getString(R.string.dlg_logout_title))
                .setMessage(getResources().getString(R.string.dlg_logout_content))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dlg_logout_btn_yes), (dialog, id) -> logout())
                .setNegativeButton(getResources().getString(R.string.dlg_logout_btn_no), (dialog, id) -> dialog.cancel());

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Clears the stored access key by setting it to null. It then opens the splash screen with
     * CLEAR_TOP and finishes the host activity.
     */
    private void logout() {
        // Remove token
        Credentials.getInstance(getActivity()).setAccessKey(null);

        // Return to splash screen
        Intent intent = new Intent(getActivity(), ActivitySplash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    // Tabs
    private void setupViewPager(ViewPager viewPager) {

        CabinetViewPagerAdapter cabinetAdapter = new CabinetViewPagerAdapter(getChildFragmentManager());

        // Tab order follows the order of these calls: page 0 to 2 hold the TV packets, the movie
        // packets and the stored movies.
        cabinetAdapter.addFragment(FragmentUserData.newInstance(FragmentUserData.ITEM_TYPE_TV_PACKETS), getResources().getString(R.string.tab_tv_packets));
        cabinetAdapter.addFragment(FragmentUserData.newInstance(FragmentUserData.ITEM_TYPE_MOVIE_PACKETS), getResources().getString(R.string.tab_movie_packets));
        cabinetAdapter.addFragment(FragmentUserData.newInstance(FragmentUserData.ITEM_TYPE_PURCHASED), getResources().getString(R.string.tab_stores_movies));

        // With exactly three pages, a limit of 3 keeps every tab's fragment alive off screen, so
        // swiping does not destroy and rebuild them.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setAdapter(cabinetAdapter);
    }

    /**
     * Holds pages and titles in two parallel lists filled by addFragment, so index i in each
     * belongs to the same tab. getCount comes from the page list.
     */
    class CabinetViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public CabinetViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
