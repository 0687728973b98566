/*
 * Shows one news item whose Params the container's pager adapter built from a cursor row,
 * rendering the title and body as HTML and the publish date in a fixed format. The item is marked
 * read, through the private or the public helper, once its page is both visible to the user and
 * the container's current page; this is checked both when the view is created and when the
 * visibility hint changes. Params pick fallbacks when the title or body is blank.
 */
package ru.raltenor.ux.ib.news;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseParams;

public class NewsDetailsFragment extends BaseFragment {

    public Params params;

    public final void markAsRead() {
        // An item that already has a read time is skipped; readTime comes from the bound row and
        // is not updated here.
        if (params.hasReadTime()) {
            return;
        }
        // Every type other than TYPE_PRIVATE goes to the public helper.
        if (params.type == Params.TYPE_PRIVATE) {
            PrivateNewsHelper.markAsRead(getActivity(), params.id);
        } else {
            PublicNewsHelper.markAsRead(getActivity(), params.id);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        params = Params.fromBundle(getArguments(), Params.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_newsdetails, container, false);

        return v;
    }

    public final boolean isCurrentPage() {
        // Outside the container the page always counts as current; inside it, neighbouring pages
        // the pager preloads have other indexes and are not marked.
        return getParentFragment() instanceof NewsDetailsContainerFragment
                ? ((NewsDetailsContainerFragment) getParentFragment()).getPosition() == params.position
                : true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public final void setHtmlText(TextView view, String data) {
        // Null or empty text hides the view instead of leaving an empty line.
        if (!TextUtils.isEmpty(data)) {
            view.setText(Html.fromHtml(data));
        } else {
            view.setVisibility(View.GONE);
        }
    }


    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        setHtmlText((TextView) v.findViewById(R.id.tv_title), params.getTitle());
        ((TextView) v.findViewById(R.id.tv_date)).setText(params.getPublishTime());

        TextView body = (TextView) v.findViewById(R.id.textView_body);
        body.setMovementMethod(LinkMovementMethod.getInstance());
        setHtmlText(body, params.getBody());

        // Both paths are needed, since the visibility hint may arrive before the view exists or
        // after it.
        if (getUserVisibleHint() && isCurrentPage()) {markAsRead();}
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // params is null when the hint is set before onCreate, so such a call is skipped.
        if (params != null && isVisibleToUser && isCurrentPage()) {markAsRead();}
    }


    public static NewsDetailsFragment newInstance(Params params) {
        NewsDetailsFragment fragment = new NewsDetailsFragment();
        fragment.setArguments(params.toBundle());

        return fragment;
    }


    @Override
    public void onRemoteRunning(int operationId, Bundle data) {

    }

    @Override
    public void onRemoteFinished(int operationId, Bundle data) {

    }

    @Override
    public void onRemoteError(int operationId, Bundle data) {

    }


    public static class Params extends BaseParams {
        public static final int TYPE_PUBLIC = 1;
        public static final int TYPE_PRIVATE = 2;

        public int type;

        public Long id;

        public String publishTime;
        public String readTime;
        public String head;
        public String title;
        public String body;

        public boolean hasHead() {
            // A value made only of whitespace counts as missing.
            return !TextUtils.isEmpty(head) && !TextUtils.isEmpty(head.trim());
        }
        public boolean hasTitle() {
            return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(title.trim());
        }
        public boolean hasBody() {
            return !TextUtils.isEmpty(body) && !TextUtils.isEmpty(body.trim());
        }
        /**
         * Unlike the checks above, no trim is applied here.
         */
        public boolean hasReadTime() {return !TextUtils.isEmpty(readTime);}

        public int position;

        /**
         * A null result hides the title view through setHtmlText.
         */
        public String getTitle() {
            if (hasTitle()) {
                return title;
            } else if (hasHead()) {
                return head;
            } else {
                return null;
            }
        }

        public String getBody() {
            if (hasBody()) {
                return body;
            } else if (hasTitle() && hasHead()) {
                return head;
            } else {
                return null;
            }
        }

        public String getPublishTime() {
            return DateUtils.convert(publishTime, DateUtils.DDMMYYYY_FORMAT);
        }
    }
}
