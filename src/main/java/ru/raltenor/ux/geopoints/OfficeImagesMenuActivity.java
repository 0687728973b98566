/*
 * Entry point for the same photo pager as OfficeImagesDashboardActivity, built on a session
 * activity base. start puts the office id and image names into the intent. onCreate ends with a
 * message when the id is missing. Otherwise it hands all layout and pager setup to
 * OfficeImagesDashboardActivity.setupPager, which reads the same extra keys.
 */
package ru.raltenor.ux.geopoints;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class OfficeImagesMenuActivity extends SessionBaseFragmentActivity {
    private static final String TAG = OfficeImagesMenuActivity.class.getSimpleName();
    private static final String EXTRA_OFFICE_ID = "extra_office_id";
    private static final String EXTRA_IMAGES = "extra_images";

    public static void start(Context context, String officeId, String[] images) {
        Intent intent = new Intent(context, OfficeImagesMenuActivity.class);
        intent.putExtra(EXTRA_OFFICE_ID, officeId);
        intent.putExtra(EXTRA_IMAGES, images);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!getIntent().hasExtra(EXTRA_OFFICE_ID)) {
            finishWithMessage("OfficeId is empty");
        } else {
            OfficeImagesDashboardActivity.setupPager(this);
        }
    }
}
