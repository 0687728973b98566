/*
 * Builds a two-pane news screen: a news list in the left container and a paged details container
 * in the right one, both driven by one NewsController picked from the argument type. The list is
 * created or recovered when the view is made, but the details pane is created lazily, the first
 * time an item has to be shown. List clicks, and the list's own creation, open details at a
 * position. Paging in the details moves the list selection back, so the two panes stay in step.
 * Remote data callbacks from the base fragment go straight to the controller.
 */
package ru.raltenor.ux.ib.news;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ui.DialogDateFromToFragment;
import ru.raltenor.ui.ExpandableLayout;
import ru.raltenor.ux.base.BaseDashbordActivity;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseParams;
import ru.raltenor.ux.ib.MyAccountsFragment;
import ru.raltenor.ux.tablet.TabletMenuFragment;
import ru.raltenor.ux.tablet.TabletSessionActivity;

public class ContainerNewsFragment extends BaseFragment {

    public Params params;
    public NewsController controller;

    public NewsListFragment listFragment;
    public NewsDetailsContainerFragment detailsFragment;

    public int viewHeight;

    public static ContainerNewsFragment newInstance(Params params) {
        ContainerNewsFragment fragment = new ContainerNewsFragment();
        Bundle args = params.toBundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasRecreateViewOnConfigurationChange(true);

        params = BaseParams.fromBundle(getArguments(), Params.class);

        // Type 1 gives public news and 2 gives private news. Any other value throws here, when the
        // fragment is created.
        switch (params.type) {
            case Params.TYPE_PUBLIC:
                controller = new PublicNewsController(this);
                break;
            case Params.TYPE_PRIVATE:
                controller = new PrivateNewsController(this);
                break;
            default:
                throw new IllegalArgumentException("Params.type contain unknown type: " + params.type);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_double, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes the pre-draw listener added in onViewCreated, so it does not stay on the tree
        // after the view is gone.
        getView().getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View rightContainer = view.findViewById(R.id.fl_mainContent);

        ExpandableLayout expandableLayout = (ExpandableLayout) view.findViewById(R.id.ll_panelExpandableEx);
        View ibChangePanelExpandableState = view.findViewById(R.id.ib_changePanelExpandableStateEx);

        FragmentManager fm = getChildFragmentManager();

        // After a configuration change the child fragment manager restores the list. It is
        // therefore looked up first, and only built, with NewsType.ALL, when absent.
        listFragment = (NewsListFragment) fm.findFragmentById(R.id.fl_leftContent);
        if (listFragment == null) {
            NewsListFragment.Params params = new NewsListFragment.Params();
            params.type = this.params.type;
            params.newsType = NewsType.ALL;
            listFragment = NewsListFragment.newInstance(params);

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fl_leftContent, listFragment);
            transaction.commit();
        }

        // Runs for new and restored lists alike, because the controller and delegate are passed by
        // setters and not through arguments.
        setupListFragment();

        // The details pane exists here only if it was restored; otherwise openDetails creates it
        // on demand.
        detailsFragment = (NewsDetailsContainerFragment) fm.findFragmentById(R.id.fl_mainContent);
        if (detailsFragment != null) {
            setupDetailsContainer();
        }

        getView().getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    public final void setupDetailsContainer() {
        detailsFragment.setController(controller);
        detailsFragment.setListener(new NewsDetailsContainerFragment.Listener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the list highlight on the page the user swiped to.
                listFragment.setSelectedItem(position);
            }
        });
    }

    public final void setupListFragment() {
        listFragment.setController(controller);
        listFragment.setDelegate(new NewsListFragment.DefaultBehavior(listFragment) {

            @Override
            public void onCreated() {
                // As soon as the list is created, details open at its current selection, so the
                // right pane is filled when the list is ready.
                openDetails(listFragment.getSelectedPosition());
            }

            @Override
            public void onItemClick(int position, Cursor cursor) {
                openDetails(position);
            }

            @Override
            public void onSwapCursor(Cursor cursor) {
            }

            @Override
            public void onChangeNewsType(NewsType newsType) {
                // Choosing DATE first asks for a range, and the reload then happens in the
                // picker's callback. Any other type is set and reloaded right away.
                if (NewsType.DATE.equals(newsType)) {
                    showDatePicker();
                } else {
                    controller.setNewsType(newsType);
                    controller.reload();
                }
            }
        });
    }

    @Override
    public void onRemoteFinished(int datasource, Bundle data) {
        // The controller's boolean result is ignored in this and the two callbacks below.
        controller.onRemoteFinished(datasource, data);
    }

    @Override
    public void onRemoteError(int datasource, Bundle data) {
        controller.onRemoteError(datasource, data);

    }

    @Override
    public void onRemoteRunning(int datasource, Bundle data) {
        controller.onRemoteRunning(datasource, data);
    }

    public final void openDetails(int position) {
        // The first call builds the container with the position in its params and wires it before
        // committing. Both new and existing containers are then asked to show that position.
        if (detailsFragment == null) {
            NewsDetailsContainerFragment.Params params = new NewsDetailsContainerFragment.Params();
            params.type = this.params.type;
            params.position = position;

            detailsFragment = NewsDetailsContainerFragment.newInstance(params);
            setupDetailsContainer();

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_mainContent, detailsFragment);
            transaction.commit();
        }

        detailsFragment.showDetailsItem(position);
    }

    public final void showDatePicker() {
        DialogDateFromToFragment.CommitCallback commitCallback = new DialogDateFromToFragment.CommitCallback() {

            @Override
            public void commit(String dateFrom, String dateTo) {
                // The dialog's strings are passed on unchanged, and the list is reloaded for that
                // range.
                controller.setNewsTypeDate(dateFrom, dateTo);
                controller.reload();
            }
        };

        DialogDateFromToFragment.DialogDateFromToParams params = new DialogDateFromToFragment.DialogDateFromToParams();
        params.title = getString(R.string.ukajite_period_novostey);
        params.textFrom = getString(R.string.nachalo);
        params.textTo = getString(R.string.konec);
        params.textButtonSubmit = getString(R.string.poluchit_novosti);

        DialogDateFromToFragment.showDialog(getActivity(), commitCallback, params);
    }

    @Override
    public void cancelProgress() {
        // Nothing happens while the list is missing or shows a connection error. Otherwise a
        // dashboard host is finished, and a tablet host switches its menu and this pane to the
        // accounts screen; any other host is left alone.
        if (listFragment != null && !listFragment.isConnectionError()) {
            if (getActivity() instanceof BaseDashbordActivity) {
                getActivity().finish();
            } else if (getActivity() instanceof TabletSessionActivity) {
                TabletMenuFragment.sendMenuSelectItem(getActivity(), R.string.moi_scheta);
                replaceHimself(MyAccountsFragment.newInstance(), R.string.moi_scheta, false);
            }
        }
    }

    /**
     * Records the root view's height before each draw; returning true lets the draw go ahead.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            if (getView() != null) {
                viewHeight = getView().getHeight();
            }
            return true;
        }
    };

    public static class Params extends BaseParams {

        public static final int TYPE_PUBLIC = 1;
        public static final int TYPE_PRIVATE = 2;

        /**
         * Defaults to public when the caller leaves type unset.
         */
        public int type = TYPE_PUBLIC;
    }

}
