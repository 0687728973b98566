/*
 * On a successful send, shows the returned mtcn inside the parent fragment's view: it reveals a
 * prepared section, fills it with a selectable code label and a copy button, then clears the
 * custom frame. The dialog listener it returns just cancels the dialog.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.ux.base.BaseFragment;

public class MtcnAction extends DefaultConfirmationAction
{
	public float density;

	public BaseFragment baseFragment;

	public MtcnAction(BaseFragment baseFragment, AQuery aq)
	{
		super(baseFragment, aq);
		// Display density is read once here and used later to turn dp padding into pixels.
		density = getResources().getDisplayMetrics().density;
		this.baseFragment = baseFragment;
	}

	@Override
	public DialogInterface.OnClickListener onSuccessListener(DocSendResponse docSendResponse, String docKey)
	{
		// Without a parent fragment view there is nowhere to show the code, so only the cancelling
		// listener is returned.
		if (baseFragment.getParentFragment() != null && baseFragment.getParentFragment().getView() != null)
		{
			View parent = baseFragment.getParentFragment().getView();
			LinearLayout linear2 = (LinearLayout) parent.findViewById(R.id.linear2);
			LinearLayout linear2inner = (LinearLayout) parent.findViewById(R.id.linear2inner);
			linear2.setVisibility(View.VISIBLE);
			TextView title = (TextView) parent.findViewById(R.id.tv_title_linear2);
			title.setText(R.string.mtcn);
			TextView mtcn = new TextView(parent.getContext());
			mtcn.setTextIsSelectable(true);
			mtcn.setGravity(Gravity.CENTER);
			mtcn.setText(docSendResponse.doc.mtcn);
			// Rounds dp to the nearest pixel: at density 2.0, 16 * 2.0 + 0.5 = 32.5, cast to 32
			// px; at 1.5, 24.5 gives 24 px.
			int paddingInDp = (int) ((16 * density) + 0.5f);
			mtcn.setPadding(0, paddingInDp, 0, paddingInDp);
			mtcn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

			Button bCopy = new Button(new ContextThemeWrapper(parent.getContext(), R.style.BTN_Green), null, R.style.BTN_Green);
			bCopy.setText(R.string.copy);
			// The click copies the mtcn value as plain text labelled with the mtcn string, then
			// confirms with a short toast.
			bCopy.setOnClickListener(v -> {

				ClipboardManager clipboard = (ClipboardManager) parent.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(parent.getContext().getString(R.string.mtcn), docSendResponse.doc.mtcn);
				clipboard.setPrimaryClip(clip);
				Toast.makeText(parent.getContext(), R.string.mtcn_copied, Toast.LENGTH_SHORT).show();
			});

			// Views are appended to linear2inner rather than replacing its content, so each call
			// adds another label and button pair.
			linear2inner.addView(mtcn);
			linear2inner.addView(bCopy);
			((FrameLayout) parent.findViewById(R.id.custom_frame)).removeAllViews();
		}
		return (dialog, which) -> dialog.cancel();
	}
}
