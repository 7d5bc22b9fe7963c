/*
 * Hosts a three-tab pager for adding friends by ID, by email and by QR code. onCreate builds the
 * three fragments in that order and gives the inner adapter the list. It then attaches the tab
 * strip to the pager, and the strip takes its tab labels from the adapter's titles. The activity
 * also stores itself in a static field, which the email fragment's background task reads to show
 * its result dialog.
 */
package tt.elsa.com.thumbstalk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.astuetz.PagerSlidingTabStrip;

import java.util.List;
import java.util.Vector;

public class AddFriendActivity extends AppCompatActivity {
    private ViewPager viewPager;
    /**
     * Holds the most recently created instance of this screen. It is set only in onCreate, so it
     * reads null until the screen has been created once.
     */
    public static Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        context= AddFriendActivity.this;
        // Keeps the soft keyboard closed when the screen opens, even though the email tab contains
        // a text field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Initilizing the view pager
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        List<Fragment> fragments = new Vector<Fragment>();

        // The same Bundle instance is passed to all three fragments rather than a copy for each.
        Bundle args = new Bundle();

        args.putString("url","1");
        fragments.add(Fragment.instantiate(this, Fragment_AddFriend_ID.class.getName(), args));

        fragments.add(Fragment.instantiate(this, Fragment_AddFriend_Email.class.getName(), args));

        fragments.add(Fragment.instantiate(this, Fragment_AddFriend_QR.class.getName(), args));

        // With three pages and a limit of 3, all pages stay alive, so none is torn down when the
        // user swipes between tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new MyFragmentUtamaAdapter(getSupportFragmentManager(), fragments));
        PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // The strip reads page count and titles from the pager's adapter, so it is attached only
        // after setAdapter.
        tabsStrip.setViewPager(viewPager);
    }

    /**
     * Serves a fixed, prebuilt list of fragments. getCount always reports 3, so the list passed in
     * must hold at least three entries, and tabTitles must follow the same order as the fragments.
     */
    public class MyFragmentUtamaAdapter extends FragmentPagerAdapter {
        final int PAGE_COUNT = 3;
        private int mScrollY;
        private String tabTitles[] = new String[] { "ID", "Email","QR Code" };
        private int tabIcons[] = new int[] { R.drawable.ic_contact, R.drawable.ic_chat,R.drawable.ic_chat };
        private List<Fragment> myFragments;

        public MyFragmentUtamaAdapter(FragmentManager fm, List<Fragment> myFrags) {
            super(fm);
            myFragments = myFrags;
        }

        public void setScrollY(int scrollY) {
            mScrollY = scrollY;
        }


        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position){
            // Returns the instance that was already built instead of creating one.
            // FragmentPagerAdapter asks for an item only when the manager has no fragment for that
            // position yet.
            return myFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            return tabTitles[position];
        }

    }

}
