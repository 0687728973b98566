/*
 * Shows one randomly picked office photo with its caption. Each time the view is created,
 * bindRandomOfficeImage picks an index into two parallel resource arrays and binds the image and
 * the text through AQuery.
 */
package ru.raltenor.ux;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import java.util.Random;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;

/**
 * Fragment showing a randomly chosen office image with its caption
 */
public class DashboardImageFragment extends BaseFragment {

	public AQuery query;

	public static DashboardImageFragment newInstance() {
		DashboardImageFragment f = new DashboardImageFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// <editor-fold desc="UI Stuff">
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_dashboardimage, container, false);
		query = BaseFragmentUtils.aq(v);
		bindRandomOfficeImage();
		return v;
	}

	/**
	 * Binds only when both arrays are non-empty and of equal length, so one index is valid in
	 * both. Example: three entries give index 0, 1 or 2 for both the image and the caption. A
	 * missing drawable yields -1, which leaves the layout's default views.
	 */
	public final void bindRandomOfficeImage() {
		String[] info = getResources().getStringArray(R.array.dashbord_office_info);
		TypedArray drawables = getResources().obtainTypedArray(R.array.dashbord_office_image);
		
		if (info != null && drawables != null && info.length == drawables.length() && info.length > 0) {
			int size = info.length;
			int index = new Random().nextInt(size);
			int resId = drawables.getResourceId(index, -1);
			if (resId > 0) {
				query.id(R.id.iv_officeImage).image(resId);
				query.id(R.id.tv_head).text(info[index]);
			}
		}
		
		// The TypedArray is recycled once it has been read.
		drawables.recycle();
	}

	// </editor-fold>

	// <editor-fold desc="Error/Success handling">
	@Override
	public void onRemoteError(int errorCode, Bundle extras) {
	}

	// </editor-fold>

	// <editor-fold desc="Callbacks">
	@Override
	public void onRemoteRunning(int resultCode, Bundle resultData) {
	}

	@Override
	public void onRemoteFinished(int resultCode, Bundle resultData) {
	}
	// </editor-fold>
}
