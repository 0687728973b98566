/*
 * Pages through an office's photos with a ViewPager and a circle page indicator, one
 * OfficeImageFragment per file name. The arguments give the office id, the file names, the index
 * to open on and an optional title. onCreateView keeps the pager and the indicator, and
 * onViewCreated sets the adapter, binds the indicator, jumps to the selected page and shows or
 * hides the header. The adapter uses the child fragment manager, so the page fragments live inside
 * this fragment.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import ru.raltenor.maps.R;
import ru.raltenor.maps.base.fragment.LegalBaseFragment;

/**
 * Фрагмент, отображаюзий список изображений для отделения
 */
public class OfficeImagesFragment extends LegalBaseFragment {
    // Идентификатор офиса, для которого будит поазаны изображения.
    public static final String EXTRA_OFFICE_ID = "extra_office_id";
    // Спсиок изображений для офиса (без указания пути)
    public static final String EXTRA_IMAGES = "extra_images";
    // Индекс выбранного для просморта изображения в массиве изображений
    public static final String EXTRA_SELECTED_IMAGES = "extra_selected_images";
    // Заголовок для списка изображений офиса
    public static final String EXTRA_TITLE = "extra_title";

    /**
     * Filled from the arguments in onCreate; absent numeric keys read as 0, so the first page is
     * the default.
     */
    private long officeId;
    private String[] images;
    private int selectedImage;
    private String title;

    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;

    public OfficeImagesFragment() {
    }

    @SuppressWarnings("unused")
    public static OfficeImagesFragment newInstance(long officeId, int selectedImage, String[] images, String title) {
        OfficeImagesFragment fragment = new OfficeImagesFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_OFFICE_ID, officeId);
        args.putStringArray(EXTRA_IMAGES, images);
        args.putInt(EXTRA_SELECTED_IMAGES, selectedImage);
        args.putString(EXTRA_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        officeId = args.getLong(EXTRA_OFFICE_ID);
        selectedImage = args.getInt(EXTRA_SELECTED_IMAGES);
        images = args.getStringArray(EXTRA_IMAGES);
        title = args.getString(EXTRA_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.raltenor_maps_fragment_office_images, container, false);
        viewPager = (ViewPager)view.findViewById(R.id.vp_imagePager);
        pageIndicator = (CirclePageIndicator)view.findViewById(R.id.cp_imagePagerIndicator);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The indicator is bound after the adapter is set, so it sees the page count.
        viewPager.setAdapter(new OfficeImagesActivityAdapter(getChildFragmentManager(), officeId, images));
        pageIndicator.setViewPager(viewPager);
        // Index 0 is already the pager's first page, and values outside the array are ignored.
        // With three images, 2 opens the last page while 5 leaves the first.
        if (selectedImage > 0 && selectedImage < images.length) {
            viewPager.setCurrentItem(selectedImage);
        }

        TextView titleView = (TextView)view.findViewById(R.id.tv_header);
        // The layout may lack tv_header, in which case the title is skipped.
        if (titleView != null) {
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            } else {
                // A missing title hides the header, as happens when OfficeImagesDialogFragment
                // passes null.
                titleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Адаптер, для отображения списка изборажений для офиса.
     */
    public static class OfficeImagesActivityAdapter extends FragmentPagerAdapter {
        private final long officeId;
        private final String[] images;

        public OfficeImagesActivityAdapter(FragmentManager fragmentManager, long officeId, String[] images) {
            super(fragmentManager);
            this.officeId = officeId;
            this.images = images;
        }

        @Override
        public int getCount() {
            // One page per file name.
            return images.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the office id as a string and one file name; the modulo keeps the
            // index inside the array. FragmentPagerAdapter calls this only for pages it has not
            // already built.
            return OfficeImageFragment.newInstance(String.valueOf(officeId), images[position % images.length]);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages carry no title.
            return "";
        }
    }
}
