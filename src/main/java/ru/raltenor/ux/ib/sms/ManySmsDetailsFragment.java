package ru.raltenor.ux.ib.sms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.Sms;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.BaseFragment;

/**
 * Details of the messages of one SMS group, one page per message, opened on the tapped one. Each
 * page lists the fields of {@link Sms} annotated with {@link FormWidget.FormField}, in their order.
 */
public class ManySmsDetailsFragment extends BaseFragment {
    public static final String TAG = ManySmsDetailsFragment.class.getSimpleName();

    public static final String EXTRA_SMS_LIST = "extra_sms_list";
    public static final String EXTRA_POSITION = "extra_position";

    public SmsArrayList smsList;
    public int position;
    public ViewPager pager;
    public TextView positionView;

    public static ManySmsDetailsFragment newInstance(SmsArrayList smsList, int position) {
        final ManySmsDetailsFragment fragment = new ManySmsDetailsFragment();
        final Bundle args = new Bundle();
        args.putSerializable(EXTRA_SMS_LIST, smsList);
        args.putInt(EXTRA_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smsList = (SmsArrayList) getArguments().getSerializable(EXTRA_SMS_LIST);
        if (smsList == null) smsList = new SmsArrayList();
        position = getArguments().getInt(EXTRA_POSITION, 0);
        // The page shown last wins over the tapped one after recreation.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(EXTRA_POSITION, position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_many_sms_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        positionView = (TextView) view.findViewById(R.id.tv_smsPosition);
        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new SmsPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int selected) {
                position = selected;
                updatePosition();
            }
        });
        if (position >= 0 && position < smsList.size()) {
            pager.setCurrentItem(position, false);
        }
        updatePosition();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_POSITION, position);
    }

    /**
     * "2 / 3" above the pages, shown only when the group has more than one message.
     */
    public final void updatePosition() {
        if (positionView == null) return;
        if (smsList.size() > 1) {
            positionView.setVisibility(View.VISIBLE);
            positionView.setText((position + 1) + " / " + smsList.size());
        } else {
            positionView.setVisibility(View.GONE);
        }
    }

    public final View createSmsView(Sms sms) {
        final ParamsDocumentWidget params = new ParamsDocumentWidget();
        params.setNameValueLayoutId(R.layout.list_namevalue);
        params.setNameId(R.id.text1);
        params.setValueId(R.id.text2);
        params.setDelimiterId(R.id.delimeter1);
        params.setNeedDelimiter(true);
        params.setAnnotationClass(FormWidget.FormField.class);

        final FormDocumentWidget widget = new FormDocumentWidget(getActivity(), toDisplayed(sms), params);
        // Setting the binder builds the rows.
        widget.setFormBinder(FormDocumentWidget.FormAnnotationBinder.DEFAULT_BINDER);

        final ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(widget, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    /**
     * A copy of the shown fields with the dates in the list's "dd.MM.yyyy HH:mm:ss" form; the
     * message in the arguments keeps the server values.
     */
    public static Sms toDisplayed(Sms sms) {
        final Sms shown = new Sms();
        shown.phone = sms.phone;
        shown.textRus = sms.textRus;
        shown.text = sms.text;
        shown.category = sms.category;
        shown.status = sms.status;
        shown.dateSend = sms.dateSend == null ? null : DateUtils.convert(sms.dateSend, DateUtils.DDMMYYYYHHMMSS_FORMAT);
        shown.dateSendDone = sms.dateSendDone == null ? null : DateUtils.convert(sms.dateSendDone, DateUtils.DDMMYYYYHHMMSS_FORMAT);
        return shown;
    }

    public class SmsPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return smsList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int page) {
            final View view = createSmsView(smsList.get(page));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int page, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * The messages come in the arguments; this screen starts no remote requests.
     */
    @Override
    public void onRemoteRunning(int requestId, Bundle data) {
    }

    @Override
    public void onRemoteFinished(int requestId, Bundle data) {
    }

    @Override
    public void onRemoteError(int requestId, Bundle data) {
    }
}
