/*
 * Shows one office photo inside the image pager, loading it with Glide while a progress bar is
 * visible. newInstance stores the office id and the image file name in the arguments, and onCreate
 * reads them back. onCreateView keeps the progress bar, and onViewCreated builds the image address
 * from both values and starts the load into the ImageView. The progress bar is hidden once the
 * load either succeeds or fails.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ru.raltenor.maps.R;
import ru.raltenor.maps.base.fragment.LegalBaseFragment;
import ru.raltenor.service.CustomIntentService;

/**
 * Описание фрагмента, содержащего одно изображение из списка изображений для отделения
 */
public class OfficeImageFragment extends LegalBaseFragment {
    public static final String TAG = OfficeImageFragment.class.getSimpleName();

    public static final String EXTRA_OFFICE_ID = "extra_office_id";
    public static final String EXTRA_IMAGE = "extra_image";

    private ProgressBar progressBar;

    /**
     * Both fields stay null when the arguments lack the key.
     */
    private String officeId;
    private String imageName;

    public OfficeImageFragment() {
    }

    @SuppressWarnings("unused")
    public static OfficeImageFragment newInstance(String officeId, String image) {
        OfficeImageFragment fragment = new OfficeImageFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_OFFICE_ID, officeId);
        args.putString(EXTRA_IMAGE, image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(EXTRA_OFFICE_ID)) {
                officeId = args.getString(EXTRA_OFFICE_ID);
            }

            if (args.containsKey(EXTRA_IMAGE)) {
                imageName = args.getString(EXTRA_IMAGE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.raltenor_maps_fragment_officeimages, container, false);

        LinearLayout ll = (LinearLayout)root.findViewById(R.id.ll_imageBlock);
        // Kept in a field because the Glide listener hides it after the view has been set up.
        progressBar = (ProgressBar)root.findViewById(R.id.pb_loadingImages);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView iv = (ImageView)view.findViewById(R.id.imageView);

        // The path is a fixed server prefix followed by officeId and imageName, so office 42 and
        // image a.jpg give .../42/a.jpg. The result goes through CustomIntentService.toBankServer
        // before loading.
        String officeImageLink = "https://www.bank.example/clbMobile/images/offices/" + officeId + "/" + imageName;
        // Glide.with(getActivity()) ties the request to the activity lifecycle.
        Glide.with(getActivity())
                .load(CustomIntentService.toBankServer(officeImageLink))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        hideProgress();
                        // Returning false lets Glide carry on with its normal failure handling on
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        hideProgress();
                        // Returning false lets Glide put the drawable into the ImageView itself.
                        return false;
                    }

                    private void hideProgress() {
                        // The callback may arrive after the fragment has been detached, and then
                        // the progress bar is left alone.
                        if(!isAdded()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                })
                .into(iv);
    }
}
