/*
 * Full-screen activity that pages through an office's photos, with one OfficeImageFragment per
 * file name. start passes the office id and the name array as intent extras. onCreate closes with
 * a message if the id extra is absent. Otherwise it builds the pager with setupPager, which
 * OfficeImagesMenuActivity also uses.
 */
package ru.raltenor.ux.geopoints;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.LinePageIndicator;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseFragmentActivity;

public class OfficeImagesDashboardActivity extends BaseFragmentActivity {
    private static final String TAG = OfficeImagesDashboardActivity.class.getSimpleName();
    private static final String EXTRA_OFFICE_ID = "extra_office_id";
    private static final String EXTRA_IMAGES = "extra_images";

    public static void start(Context context, String officeId, String[] images) {
        Intent intent = new Intent(context, OfficeImagesDashboardActivity.class);
        intent.putExtra(EXTRA_OFFICE_ID, officeId);
        intent.putExtra(EXTRA_IMAGES, images);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the office id extra is checked here; the images extra is read as it is in
        // setupPager.
        if (!getIntent().hasExtra(EXTRA_OFFICE_ID)) {
            finishWithMessage("OfficeId is empty");
        } else {
            setupPager(this);
        }
    }

    /**
     * Static and typed to BaseFragmentActivity so that any activity started with the same extras
     * can share it. It sets the content view first because the pager and the indicator are looked
     * up in that layout.
     */
    static void setupPager(BaseFragmentActivity fragmentActivity) {
        fragmentActivity.setContentView(R.layout.activity_officeimages);
        String officeId = fragmentActivity.getIntent().getStringExtra(EXTRA_OFFICE_ID);
        String[] images = fragmentActivity.getIntent().getStringArrayExtra(EXTRA_IMAGES);

        OfficeImagesDashboardPagerAdapter pagerAdapter = new OfficeImagesDashboardPagerAdapter(
                fragmentActivity.getSupportFragmentManager(), officeId, images);

        final ViewPager viewPager = (ViewPager) fragmentActivity.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        fragmentActivity.setFlurryPageChangeListener(viewPager);

        final LinePageIndicator linePageIndicator = (LinePageIndicator) fragmentActivity.findViewById(R.id.pager_indicator);
        // setViewPager expects the pager to have an adapter already, which is why it follows
        // setAdapter.
        linePageIndicator.setViewPager(viewPager);
    }

    /**
     * Builds one page per file name. As a FragmentPagerAdapter it keeps created page fragments
     * instead of recreating them while paging.
     */
    static class OfficeImagesDashboardPagerAdapter extends FragmentPagerAdapter {
        private final String officeId;
        private final String[] images;

        public OfficeImagesDashboardPagerAdapter(FragmentManager fm, final String officeId, final String[] images) {
            super(fm);
            this.officeId = officeId;
            this.images = images;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            // The position is always below images.length because getCount returns that length, so
            // the modulo leaves it unchanged; for example, position 2 of 5 maps to images[2].
            return OfficeImageFragment.newInstance(officeId, images[position % images.length]);
        }

        @Override
        public int getCount() {
            return images.length;
        }
    }
}
