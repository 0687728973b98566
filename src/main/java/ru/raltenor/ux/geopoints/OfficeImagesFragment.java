/*
 * Embeddable fragment that pages through an office's photos under an optional header. newInstance
 * stores the numeric office id, the image names and the title in the arguments, and onCreate
 * copies them to fields. onViewCreated builds a pager over child fragments, links the line
 * indicator and shows or hides the header.
 */
package ru.raltenor.ux.geopoints;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.viewpagerindicator.LinePageIndicator;

import ru.raltenor.R;

public class OfficeImagesFragment extends Fragment {
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_OFFICE_ID = "extra_office_id";
    private static final String EXTRA_IMAGES = "extra_images";

    private long officeId;
    private String[] images;
    /**
     * Заглавие отображаемое в заголовке
     */
    private String title;

    public static OfficeImagesFragment newInstance(long officeId, String[] images, String title) {
        OfficeImagesFragment officeImagesFragment = new OfficeImagesFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_OFFICE_ID, officeId);
        args.putStringArray(EXTRA_IMAGES, images);
        args.putString(EXTRA_TITLE, title);
        officeImagesFragment.setArguments(args);
        return officeImagesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so the fragment has to be created through
        // newInstance.
        Bundle args = getArguments();
        officeId = args.getLong(EXTRA_OFFICE_ID);
        images = args.getStringArray(EXTRA_IMAGES);
        title = args.getString(EXTRA_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_office_images, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        OfficeImagesFragmentPagerAdapter pagerAdapter = new OfficeImagesFragmentPagerAdapter(
                getChildFragmentManager(), officeId, images);
        viewPager.setAdapter(pagerAdapter);

        final LinePageIndicator linePageIndicator = (LinePageIndicator) view.findViewById(R.id.pager_indicator);
        // setViewPager expects the pager to have an adapter already, which is why it follows
        // setAdapter.
        linePageIndicator.setViewPager(viewPager);

        TextView tvHeader = (TextView) view.findViewById(R.id.tv_header);
        // The header view is optional in the layout; when there is no title it is set to GONE,
        // which frees its space.
        if (tvHeader != null) {
            if (!TextUtils.isEmpty(title)) {
                tvHeader.setText(title);
            } else {
                tvHeader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same paging as the dashboard activity's adapter, but it takes a numeric office id.
     */
    static class OfficeImagesFragmentPagerAdapter extends FragmentPagerAdapter {
        private final long officeId;
        private final String[] images;

        public OfficeImagesFragmentPagerAdapter(FragmentManager fm, final long officeId, final String[] images) {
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
            // String.valueOf turns the id into the URL segment; for example, 42 becomes "42". The
            // modulo leaves any position below getCount unchanged.
            return OfficeImageFragment.newInstance(String.valueOf(officeId), images[position % images.length]);
        }

        @Override
        public int getCount() {
            // One page per file name, so an empty array gives an empty pager.
            return images.length;
        }
    }
}
