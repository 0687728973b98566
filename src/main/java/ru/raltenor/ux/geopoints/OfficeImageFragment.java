/*
 * Displays one office photo downloaded over HTTPS and resizes its view to match the photo's
 * proportions. newInstance puts the office id and file name into the arguments, and onCreate
 * copies them to fields. onCreateView joins them into the image URL and starts an AQuery load.
 * When the load completes, the callback hides the progress bar and shows the image block. After
 * the view has been laid out, it fits the view inside its current box without distorting the
 * photo.
 */
package ru.raltenor.ux.geopoints;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseFragment;

public class OfficeImageFragment extends BaseFragment {
    private static final String TAG = OfficeImageFragment.class.getSimpleName();
    private static final String EXTRA_OFFICE_ID = "extra_office_id";
    private static final String EXTRA_IMAGE = "extra_image";
    private String officeId;
    private String imageName;
    private LinearLayout imageBlock;
    private ProgressBar progressBar;

    /**
     * Either value may be null, because onCreate only copies keys that are present; both become
     * path segments of the image URL.
     */
    public static OfficeImageFragment newInstance(String officeId, String img) {
        OfficeImageFragment officeImageFragment = new OfficeImageFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_OFFICE_ID, officeId);
        args.putString(EXTRA_IMAGE, img);
        officeImageFragment.setArguments(args);
        return officeImageFragment;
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
        View rootView = inflater.inflate(R.layout.fragment_officeimages, container, false);
        imageBlock = (LinearLayout) rootView.findViewById(R.id.ll_imageBlock);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loadingImages);
        String fullPath = "https://www.bank.example/ibMobile/images/offices/" + officeId + "/" + imageName;

        AQuery aQuery = aq(rootView);
        // Loads with memory and file caching on and a target width of 0, which means no
        // downsampling. The callback runs on the UI thread when the bitmap arrives or the load
        // fails.
        aQuery.id(R.id.imageView).image(fullPath, true, true, 0, R.id.imageView, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, final ImageView iv, Bitmap bm, AjaxStatus status) {
                // The spinner is swapped for the image block on every result, failed loads
                // included.
                imageBlock.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                iv.setImageBitmap(bm);
                // Aspect ratio as width over height, e.g. 400x300 gives 1.333. A failed load gives
                // no bitmap, so there is nothing to size.
                if (bm == null) {
                    return;
                }
                final float ratio = (float) bm.getWidth() / (float) bm.getHeight();
                // Posted so that it runs after a layout pass, when getWidth and getHeight report
                // the real box size instead of 0.
                iv.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached before this task runs, and in that case
                        // resizing is skipped.
                        if (OfficeImageFragment.this.isAdded()) {
                            int boxWidth = iv.getWidth();
                            int boxHeight = iv.getHeight();
                            float scaleW = boxWidth / ratio;
                            float scaleH = boxHeight * ratio;
                            // Keeps whichever side runs out first. Box 600x600 with a 400x300
                            // photo (ratio 1.333): scaleH is 800 > 600, so the width stays 600 and
                            // the height becomes 450. Box 600x400 with a 300x400 photo (ratio
                            // 0.75): scaleH is 300, so the height stays 400 and the width becomes
                            // 300.
                            if (scaleH > boxWidth) {
                                boxHeight = Math.round(scaleW);
                            } else {
                                boxWidth = Math.round(scaleH);
                            }
                            ViewGroup.LayoutParams params = iv.getLayoutParams();
                            params.height = boxHeight;
                            params.width = boxWidth;
                            iv.setLayoutParams(params);
                            iv.requestLayout();
                            imageBlock.setBackgroundResource(R.drawable.bg_shadow_block);
                        }
                    }
                });
            }
        });

        return rootView;
    }

    /**
     * Remote request callbacks are not acted on here; all three are empty.
     */
    @Override
    public void onRemoteRunning(int tagId, Bundle resultData) {

    }

    @Override
    public void onRemoteFinished(int tagId, Bundle resultData) {

    }

    @Override
    public void onRemoteError(int tagId, Bundle resultData) {

    }
}
