/*
 * Builds the home screen: a toolbar, a ViewPager whose three fragments are made on demand by an
 * anonymous FragmentPagerAdapter, and a TabLayout bound to that pager. The titles array drives
 * both the page count and the tab labels, so adding a tab means extending it and getItem together.
 * selectChannel is the hand-off from the TV tab to ActivityChannel.
 */
package by.bn.tvmax.ActivityMobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import by.bn.tvmax.FragmentsMobile.FragmentCabinetMobile;
import by.bn.tvmax.FragmentsMobile.FragmentMoviesMobileAllPackages;
import by.bn.tvmax.FragmentsMobile.FragmentTvMobile;
import by.bn.tvmax.R;

/**
 * The phone and tablet home: tabs for TV, movies and the cabinet. A channel chosen in the TV tab
 * opens ActivityChannel.
 */
public class ActivityMain extends AppCompatActivity {
    public static final String ARG_USER = ActivityMain.class.getName() + ".ARG_USER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        final int[] titles = {R.string.menu_tv, R.string.menu_movies, R.string.menu_cabinet};
        ViewPager pager = (ViewPager) findViewById(R.id.main_viewpager);
        // The limit is set to the page count, so with three pages every page stays attached and
        // switching tabs does not rebuild a fragment.
        pager.setOffscreenPageLimit(titles.length);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new FragmentTvMobile();
                }
                if (position == 1) {
                    // The line count and the second argument are passed through as they stand; the
                    // adapter caches each fragment after its first getItem.
                    return FragmentMoviesMobileAllPackages.newInstance(FragmentMoviesMobileAllPackages.MOVIES_IN_LINE_SMARTPHONE, 1);
                }
                // Any position past 1, which with three titles is only 2, gives the cabinet.
                return new FragmentCabinetMobile();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Positions come from the pager and stay below getCount, so the index is always in
                // range.
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.main_tabs)).setupWithViewPager(pager);
    }

    public void selectChannel(Long channelID, String videoURL) {
        Intent intent = new Intent(this, ActivityChannel.class);
        // The cast unboxes channelID, so a null id throws here before the activity starts.
        intent.putExtra(ActivityChannel.ARG_CHANNEL_ID, (long) channelID);
        intent.putExtra(ActivityChannel.ARG_SELECTED_VIDEO_URL, videoURL);
        startActivity(intent);
    }
}
