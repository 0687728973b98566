/*
 * Opens a screen for one company point. start puts the serializable point into the intent.
 * onCreate reads it back and puts a DetailsPointFragment built from it into the fragment_Content
 * container of the activity_discounts layout.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.CompanyPointItem;

public class DetailsPointMenuActivity extends DiscountBaseMenuActivity {

    public static final String TAG = DetailsPointMenuActivity.class.getSimpleName();

    public static final String EXTRA_COMPANY_POINT_JOIN_ITEM = "extra_company_point_join_item";

    public CompanyPointItem companyPointItem;

    public static void start(final Context context, final CompanyPointItem companyPointItem){
        Intent intent = new Intent(context, DetailsPointMenuActivity.class);
        intent.putExtra(EXTRA_COMPANY_POINT_JOIN_ITEM, companyPointItem);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discounts);

        // hasExtra checks only that the key exists. A point stored as null still passes this test,
        // and newInstance then stores no argument for it. Without the key, the activity finishes
        // with a message instead of showing an empty container.
        if (getIntent().hasExtra(EXTRA_COMPANY_POINT_JOIN_ITEM)) {
            companyPointItem = (CompanyPointItem) getIntent().getSerializableExtra(EXTRA_COMPANY_POINT_JOIN_ITEM);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fragment = DetailsPointFragment.newInstance(companyPointItem);
            ft.replace(R.id.fragment_Content, fragment);
            ft.commit();
        } else {
            finishWithMessage("Company point join item is empty");
        }
    }

}
