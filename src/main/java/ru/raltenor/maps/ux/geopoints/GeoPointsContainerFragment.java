/*
 * Hosts the geo-point screens in the activity's fl_mainContent container and swaps between an
 * initialization page, a list, a map and ATM or office detail pages. onViewCreated shows the
 * initialization page when InitializationPreferences asks for an update, and the list otherwise. A
 * local broadcast receiver, bound in onResume and unbound in onPause, moves to the list when the
 * filter changes or initialization completes. The list and map delegates built here call back into
 * showFragment: list and map replace each other in place, while detail pages and maps opened from
 * details are added on the back stack. The action-bar search query is the filter given to each new
 * list or map page.
 */
package ru.raltenor.maps.ux.geopoints;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import ru.raltenor.base.fragment.BaseFragment;
import ru.raltenor.base.receiver.BaseBroadcastReceiver;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.R;
import ru.raltenor.maps.base.activity.BaseLocationFragmentActivity;
import ru.raltenor.maps.base.fragment.BaseLocationFragment;
import ru.raltenor.maps.preferences.InitializationPreferences;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.ui.BroadcastTextWatcher;
import ru.raltenor.maps.utils.DrawableUtils;
import ru.raltenor.maps.ux.geopoints.detail.AtmDetailsFragment;
import ru.raltenor.maps.ux.geopoints.detail.GeoPointDetailsDialogFragment;
import ru.raltenor.maps.ux.geopoints.detail.GeoPointDetailsParams;
import ru.raltenor.maps.ux.geopoints.detail.MapUtils;
import ru.raltenor.maps.ux.geopoints.detail.OfficeDetailsFragment;
import ru.raltenor.maps.ux.geopoints.detail.OfficeImagesDialogFragment;
import ru.raltenor.maps.ux.geopoints.list.GeoPointListContainerFragment;
import ru.raltenor.maps.ux.geopoints.list.GeoPointsListFragment;
import ru.raltenor.maps.ux.geopoints.map.GeoPointMapContainerFragment;
import ru.raltenor.maps.ux.geopoints.map.GeoPointsMapFragment;
import ru.raltenor.utils.project.ArrayUtils;
import ru.raltenor.utils.location.LocationUtils;
import ru.raltenor.utils.Logger;

/**
 * Контейнер экранов офисов и банкоматов: списка, карты и детальной информации.
 */

public class GeoPointsContainerFragment extends BaseMapContainerFragment {
    /**
     * Simple class name, used as the log tag.
     */
    public static final String TAG = GeoPointsContainerFragment.class.getSimpleName();
    /**
     * Текущая страница отображаемого контента
     */
    private Fragment currentFragment = null;

    /**
     * Reassigned on every options-menu build; until the first build it is null, and getFilter then
     * returns an empty string.
     */
    private SearchView searchView;

    /**
     * Created once and reused on every resume, so unbindBroadcastReceiver always unregisters the
     * same instance that was registered.
     */
    private BaseBroadcastReceiver broadcastReceiver;
    
    /**
     * Built once by getOrCreateListDelegate, so every list page created here shares one delegate
     * instance.
     */
    private GeoPointsListFragment.GeoPointsListFragmentDelegate listDelegate;
    
    /**
     * Set by the query listener when the first non-empty query text arrives. The next menu build
     * expands the search view if the search item is visible, then clears the flag. While it is
     * set, query changes are forwarded through the text watcher.
     */
    private boolean searchExpandPending = false;
    
    /**
     * Фрагмент отображения списка
     */
    private GeoPointListContainerFragment listFragment;

    /**
     * Builds an instance with no filter, no centre point and no id lists.
     */
    public static Fragment newInstance() {
        return newInstance(null, null, null, null);
    }
    
    /**
     * Находит текущий дочерний активный фрагмент
     */
    private Fragment findCurrentFragment() {
        // Uses the activity's fragment manager rather than the child manager, because showFragment
        // places pages in the activity's fl_mainContent; the lookup also refreshes the
        // currentFragment cache.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        currentFragment = manager.findFragmentById(R.id.fl_mainContent);
        return currentFragment;
    }

    /**
     * Registers for the filter-update and initialization broadcasts; it is called from onResume
     * and paired with unbindBroadcastReceiver in onPause.
     */
    private void bindBroadcastReceiver() {
        Logger.d(TAG, "bindBroadcastReceiver");
        if (broadcastReceiver == null) {
            broadcastReceiver = new BaseBroadcastReceiver() {
                @Override
                public void onReceiveHelper(Context context, Intent intent) {
                    if (intent != null) {
                        // Обновление фильтра от подчиненных фрагментов
                        if (intent.getAction().equals("action_update_filter")) {
                            // A filter update that arrives while a list page is already in the
                            // container causes no page change; from the map or a detail page it
                            // replaces the content with a fresh list built from the current query.
                            if (!(findCurrentFragment() instanceof GeoPointListContainerFragment)) {
                                // Отобразим список точек
                                listFragment = GeoPointListContainerFragment.newInstance(getFilter(), getGeoPoint(), getAtmIds(), getOfficeIds());
                                listFragment.setDelegate(getOrCreateListDelegate());
                                // Replaced without the back stack, because the list acts as the
                                // root page.
                                showFragment(listFragment, false);
                            }
                        } else if (intent.getAction().equals("ACTION_GEO_POINT_INIT_BROADCAST")) {
                            // Only a broadcast carrying the completion extra switches to the list;
                            // other initialization broadcasts are ignored here.
                            if (intent.hasExtra("EXTRA_INIT_COMPLETE")) {
                                showContent();
                            }
                        }
                    }
                }
            };
        }
        final IntentFilter filter = new IntentFilter();
        // Смена фильтра
        filter.addAction("action_update_filter");
        filter.addAction("ACTION_GEO_POINT_INIT_BROADCAST");
        // A new IntentFilter is built on each bind, but the receiver object is reused.
        BaseBroadcastReceiver.registerReceiver(getActivity(), broadcastReceiver, filter);
    }

    /**
     * Создание делегата для прослушивания событий отображения
     * @return Делегат, вызываемый при смене отображения
     */
    private GeoPointsListFragment.GeoPointsListFragmentDelegate getOrCreateListDelegate() {
        // Created lazily on first use and then cached in listDelegate.
        if (listDelegate == null) {
            listDelegate = new GeoPointsListFragment.GeoPointsListFragmentBehavior() {
                /**
                 * Обработка нажатия на точку в списке
                 */
                @Override
                public void onGeoPointItemClick(GeoPoint point) {
                    // The global behaviour mode decides whether a tap opens details (VIEW_MODE) or
                    // returns the point to the caller and closes the screen (SELECTION_MODE).
                    switch (RaltenorMaps.Options.behaviourMode) {
                        case VIEW_MODE: {
                            // Режим отображения, можно открывать детальный просмотр
                            Fragment contentFragment = null;
                            GeoPointDetailsParams params = new GeoPointDetailsParams();
                            params.geoPoint = point;
                            // The params carry only the tapped point, and isAtm is tested before
                            // isOffice.
                            if (params.isAtm()) {
                                AtmDetailsFragment details = AtmDetailsFragment.newInstance(params);
                                details.setDelegate(new AtmDetailsFragmentBehavior());
                                contentFragment = details;
                            } else if (params.isOffice() ){
                                OfficeDetailsFragment details = OfficeDetailsFragment.newInstance(params);
                                details.setDelegate(new CustomOfficeDetailsFragmentBehavior());
                                contentFragment = details;
                            }

                            Fragment fr = getOldFragment();
                            // The classes of the page now in fl_mainContent and the new page are
                            // compared. If an ATM detail page is already shown, tapping another
                            // ATM does nothing; tapping an office opens office details on top.
                            if (fr != null && fr.getClass().equals(contentFragment.getClass())) {
                                return;
                            }
                            // Added on the back stack so that Back returns to the list underneath.
                            showFragment(contentFragment, true);

                            break;
                        }
                        case SELECTION_MODE:
                            // Режим выбора места, можно закрыть экран
                            if (getContext() != null && getActivity() != null) {
                                // Отправляем данные в виде широковещательного уведомления
                                Intent intent = new Intent(".broadcast_action_save");
                                // The chosen point travels under geoPointExtraKey to in-process
                                // receivers of the ".broadcast_action_save" action.
                                intent.putExtra("geoPointExtraKey", point);
                                // The broadcast goes out before the activity finishes, so the
                                // result is delivered while this screen still exists.
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                // Все данные переданы, можно закрыть экран
                                getActivity().finish();
                            }
                            break;
                    }
                }

                /**
                 * Отображение карты
                 */
                @Override
                public void showMap() {
                    // The map is built from the same query, centre point and id lists as the list,
                    // so switching views keeps the same filtering.
                    GeoPointMapContainerFragment mapFragment = GeoPointMapContainerFragment.newInstance(
                            getFilter(),
                            getGeoPoint(),
                            getAtmIds(),
                            getOfficeIds()
                    );
                    mapFragment.setDelegate(getGeoPointMapFragmentDelegate());

                    // Replaced without the back stack, so list and map swap in place instead of
                    // stacking.
                    showFragment(mapFragment, false);
                }
            };
        }

        return listDelegate;
    }

    /**
     * Returns a new anonymous delegate on every call; the load callbacks only defer to the base
     * behaviour.
     */
    public GeoPointsMapFragment.GeoPointsMapFragmentDelegate getGeoPointMapFragmentDelegate() {
        return new GeoPointsMapFragment.GeoPointsMapFragmentBehavior() {

            @Override
            public void onLoadFinish(Activity activity) {
                super.onLoadFinish(activity);

            }

            @Override
            public void onLoadStart(Activity activity) {
                super.onLoadStart(activity);

            }

            @Override
            public void onGeoClusterClick(Context context, List<Long> atmIds, List<Long> officeIds) {
                // A cluster tap opens a nested container limited to the cluster's ATM and office
                // ids, with no filter or centre point.
                Fragment fr = GeoPointsContainerFragment.newInstance(
                        null,
                        null,
                        ArrayUtils.convertToArray(atmIds, true),
                        ArrayUtils.convertToArray(officeIds, true)
                );
                // The total from ArrayUtils.size over both id lists is formatted into the title of
                // the nested page.
                String totalText = getString(
                        R.string.bankomaty_i_oficy_x,
                        ArrayUtils.size(atmIds, officeIds)
                );
                // Добавляем группу как дополнительную страницу
                replaceHimselfWithBackStack(fr, totalText);
            }

            @Override
            public void onGeoPointClick(Context context, Long anAtmId, Long anOfficeId) {
                // Same flow as a list tap, but the params carry ids instead of a point object.
                Fragment contentFragment = null;
                GeoPointDetailsParams params = new GeoPointDetailsParams();
                params.atmId = anAtmId;
                params.officeId = anOfficeId;
                if (params.isAtm()) {
                    AtmDetailsFragment details = AtmDetailsFragment.newInstance(params);
                    details.setDelegate(new AtmDetailsFragmentBehavior());
                    contentFragment = details;
                } else if (params.isOffice() ){
                    OfficeDetailsFragment details = OfficeDetailsFragment.newInstance(params);
                    details.setDelegate(new CustomOfficeDetailsFragmentBehavior());
                    contentFragment = details;
                }

                Fragment fr = getOldFragment();
                // Same class check as for list taps: a detail page of the kind already shown is
                // not opened again.
                if (fr != null && fr.getClass().equals(contentFragment.getClass())) {
                    return;
                }

                showFragment(contentFragment, true);
            }

            @Override
            public void showList() {
                // This local variable shadows the listFragment field, so the field still refers to
                // the previous list page.
                GeoPointListContainerFragment listFragment = GeoPointListContainerFragment.newInstance(
                        getFilter(),
                        getGeoPoint(),
                        getAtmIds(),
                        getOfficeIds()
                );
                // Uses the shared list delegate, so taps on this list behave like taps on the root
                // list.
                listFragment.setDelegate(getOrCreateListDelegate());

                showFragment(listFragment, false);
            }
        };
    }

    /** Отображение фрагмента в основном контейнере */
    private void showFragment(final Fragment newFragment, final boolean addToBackStack) {
        // When the fragment is not attached, the request is dropped without any effect.
        if (isAdded()) {
            // The tag is the class simple name, so all pages of one class share both the fragment
            // tag and the back-stack entry name.
            final String tag = newFragment.getClass().getSimpleName();
            final FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // Detail-style pages are added over the current page instead of replacing it, so the
            // page beneath stays in the container.
            if (addToBackStack) {
                // Добавляем фрагмент
                transaction.add(R.id.fl_mainContent, newFragment, tag);
                // Транзакция, на которую можно вернуться
                transaction.addToBackStack(tag);
            } else {
                transaction.replace(R.id.fl_mainContent, newFragment, tag);
            }

            // commit is asynchronous, so findFragmentById may still return the previous page
            // immediately after this call.
            transaction.commit();
        }
    }

    private void unbindBroadcastReceiver() {
        if (broadcastReceiver != null) {
            // The reference is kept after unregistering, so the next bindBroadcastReceiver
            // registers the same object again.
            BaseBroadcastReceiver.unregisterReceiver(getActivity(), broadcastReceiver);
        }
        Logger.d(TAG, "unbindBroadcastReceiver");
    }


    /**
     * @return Фрагмент, отображаемый в основном контейнере
     */
    public Fragment getOldFragment() {
        // Reads the activity's fl_mainContent, the same container that showFragment writes to.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        return manager != null ? manager.findFragmentById(R.id.fl_mainContent) : null;
    }

    /**
     * Route handling for ATM detail pages: the point's latitude and longitude are turned into
     * strings for the routing intent.
     */
    public class AtmDetailsFragmentBehavior implements AtmDetailsFragment.AtmDetailsFragmentDelegate {

        @Override
        public void onShowRoute(Context context, GeoPoint point, String text) {
            // Without a point the route request is ignored.
            if (point != null) {
                context.startActivity(LocationUtils.createIntentToRouteMap(context,
                        String.valueOf(point.latitude),
                        String.valueOf(point.longitude),
                        text));
            }
        }
    }
    
    /**
     * Office detail callbacks: the image gallery dialog, the map (in-app or external) and the
     * route.
     */
    public class CustomOfficeDetailsFragmentBehavior extends OfficeDetailsFragment.OfficeDetailsFragmentBehavior {

        @Override
        public void onShowImages(Activity activity, long officeId, String imageList[], String title) {
            // The activity-based variant opens the gallery at the first image, index 0.
            onShowImages(officeId, 0, imageList, title);
        }

        @Override
        public void onShowImages(long officeId, int selectedImageIndex, String imageList[], String title) {
            // Shown through this container's fragment manager.
            OfficeImagesDialogFragment.show(getFragmentManager(), officeId, selectedImageIndex, imageList, title);
        }

        @Override
        public void onShowMap(BaseFragment fr, GeoPoint point) {
            // The in-app map is used only when MapUtils reports map support for the caller's
            // activity; otherwise an external map app is offered.
            if (MapUtils.isSupportMap(fr.getActivity())) {

                // When the caller is not a BaseLocationFragment, nothing is shown.
                if (!(fr instanceof BaseLocationFragment)) {
                    return;
                }

                BaseLocationFragment fragment = (BaseLocationFragment)fr;
                // Показываем точку на карте
                GeoPointsMapFragment mapFragment = GeoPointsMapFragment.newInstance(point);
                // The single-point map gets the same map delegate as the main map, so cluster and
                // point taps on it open details as usual.
                mapFragment.setDelegate(getGeoPointMapFragmentDelegate());

                if (fragment.getParentFragment() instanceof GeoPointsContainerFragment
                        || fragment.getParentFragment() instanceof GeoPointDetailsDialogFragment) {
                    FragmentManager manager = fragment.getActivity().getSupportFragmentManager();
                    // Added on the back stack, so Back returns to the detail page.
                    showFragment(mapFragment, true);
                } else {
                    showFragment(mapFragment, true);
                }

            } else {
                // Карта не поддерживается, открываем внешнее приложение
                String label = "";

                // The label is built as label, or else companyName, followed by a space and the
                // address. Example: empty label, companyName "Bank" and address "Main 1" give
                // "Bank Main 1"; with both names empty it is just "Main 1", with no leading space.
                if (!TextUtils.isEmpty(point.label)) {
                    label = point.label;
                } else if (!TextUtils.isEmpty(point.companyName)) {
                    label = point.companyName;
                }

                if (label.length() > 0) {
                    label += " ";
                }

                if (!TextUtils.isEmpty(point.address)) {
                    label += point.address;
                }

                // The last argument is the chooser title shown when several map apps can handle
                // the intent.
                Intent intent = LocationUtils.createIntentToShowInMap(
                        String.valueOf(point.latitude),
                        String.valueOf(point.longitude),
                        label,
                        fr.getString(R.string.vybor_prilojeniya)
                );
                fr.getActivity().startActivity(intent);
            }
        }

        @Override
        public void onShowRoute(Context context, GeoPoint point, String text) {
            // Builds the same route intent as the ATM behaviour.
            context.startActivity(LocationUtils.createIntentToRouteMap(context,
                    String.valueOf(point.latitude),
                    String.valueOf(point.longitude),
                    text));
        }
    }

    /**
     * Создание фрагмента с указанием идентификаторов для отображения
     * @param mFilter Текущий фильтр
     * @param mGeoPoint позиция для центрирования карты на указанной точке
     * @param mAtmsInfo перечень банкоматов
     * @param mOfficesInfo перечень офисов
     * @return Фрагмент для рендеринга представления
     */
    public static Fragment newInstance(String mFilter, GeoPoint mGeoPoint, long[] mAtmsInfo, long[] mOfficesInfo) {
        // The filter is stored in the arguments, but this class's getFilter override reads the
        // search view instead.
        final GeoPointsContainerFragment fragment = new GeoPointsContainerFragment();
        final Bundle args = BaseMapContainerFragment.buildArgs(mFilter, mGeoPoint, mAtmsInfo, mOfficesInfo);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the options menu so that onCreateActionBarOptionsMenu builds the search item.
        setHasOptionsMenu(true);
        setActionBarTitle(R.string.ofisy_i_bankomaty);
        setEnableRefresh(false);
    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater aMenuInflater) {
        super.onCreateActionBarOptionsMenu(menu, aMenuInflater);
        aMenuInflater.inflate(R.menu.legal_menu_geo_points, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_geo_point_search);
        // Every menu icon is tinted with the configured colour; mutate keeps the tint from
        // reaching other drawables loaded from the same resource.
        for(int x = 0; x < menu.size(); x++){
            Drawable drawable = menu.getItem(x).getIcon();
            if(drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(getResources().getColor(RaltenorMaps.Options.menuIconColor), PorterDuff.Mode.SRC_ATOP);
            }
        }

        // Search is offered only while the current page is a BaseGeoPointFilterContainerFragment,
        // for example the list container.
        if (findCurrentFragment() instanceof BaseGeoPointFilterContainerFragment) {
            searchItem.setVisible(true);
        } else {
            searchItem.setVisible(false);
        }

        // Стилизация кнопок поиска
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // The search and close icons inside the SearchView are not menu item icons, so they are
        // tinted separately.
        ImageView searchViewButtonIcon = (ImageView) searchView.findViewById(R.id.search_button);
        DrawableUtils.changeDrawableColor(getResources(), searchViewButtonIcon.getDrawable(), RaltenorMaps.Options.menuIconColor);

        ImageView searchViewCloseButtonIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);
        DrawableUtils.changeDrawableColor(getResources(), searchViewCloseButtonIcon.getDrawable(), RaltenorMaps.Options.menuIconColor);

        // The search view expands only when a query was pending and search is visible; otherwise
        // the soft keyboard is hidden.
        if (searchItem.isVisible() && searchExpandPending) {
            searchView.onActionViewExpanded();
        } else {
            hideSoftKeyboard();
        }
        // Cleared after each build, so a pending request expands the view at most once.
        searchExpandPending = false;
    }

    @Override
    public View onCreateInsideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.raltenor_maps_fragment_geo_point_container, container, false);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, mirroring onResume, where binding follows
        // super.onResume.
        unbindBroadcastReceiver();
        super.onPause();
    }

    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        super.onPostPrepareOptionsMenu(menu);


        // The listener goes onto the SearchView from the latest menu build; before the first build
        // there is none.
        if (searchView != null) {
            // A new watcher is created on each prepare and captured by the listener below.
            final BroadcastTextWatcher textWatcher = new BroadcastTextWatcher(getActivity());
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                /**
                 * Логика рассылки широковещательного события при изменении текста в строке поиска
                 *
                 * @param text    текст, по которому следует получить фильтрованную информацию
                 * @return        событие обработано
                 */
                private boolean handleQueryText(String text) {

                    // Trace: with the flag clear, typing "a" sets the flag and returns false
                    // without broadcasting; once the flag is set, "ab" goes to the watcher and
                    // true is returned. Empty text with the flag clear changes nothing.
                    if (searchExpandPending) {
                        textWatcher.onTextChanged(text);
                        return true;
                    } else {
                        if (!TextUtils.isEmpty(text)) {
                            if (text.length() > 0) {
                                searchExpandPending = true;
                            }
                        }
                    }

                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {

                    // Submit and change share one path, so pressing search has the same effect as
                    // typing.
                    return handleQueryText(s);
                }

                @Override
                public boolean onQueryTextChange(String s) {

                    return handleQueryText(s);
                }
            });
        }
    }

    /**
     * Intentionally empty: option updates need no action in this container.
     */
    @Override
    public void onUpdateGeoPointOptions() {
        // Ничего не делаем
    }

    /**
     * Intentionally empty: this container shows no progress for that event.
     */
    @Override
    public void onStartProgress() {
        // Ничего не делаем
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding after super.onResume matches unbinding before super.onPause.
        bindBroadcastReceiver();
        // The completion broadcast is lost when the initialization finished before the receiver
        // was bound; the finished init page then hands over to the list here.
        Fragment current = findCurrentFragment();
        // A page that is still initializing waits for the completion broadcast instead.
        if (current instanceof GeoPointInitializeFragment && !((GeoPointInitializeFragment) current).initializationService.initializing) {
            showContent();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests focus for the root view as soon as it is created.
        view.requestFocus();
        // Progress is shown first; showContent or showInitialize then replaces it through
        // super.showContent.
        showContentProgress();
        if (InitializationPreferences.isNeedUpdate(getActivity())) {
            // Переходим на страницу инициализации
            showInitialize();
        } else {
            // Переходим на страницу отображения списка точек
            showContent();
        }
    }

    /**
     * Переход на страницу отображения списка точек
     */
    @Override
    public void showContent() {
        // Every call builds a new list page, replacing whatever is in the container, including the
        // initialization page.
        super.showContent();
        // Отображаем корневой список геоточек
        listFragment = GeoPointListContainerFragment.newInstance(getFilter(), getGeoPoint(), getAtmIds(), getOfficeIds());
        listFragment.setDelegate(getOrCreateListDelegate());
        currentFragment = listFragment;
        // After the list is shown, location listening starts; this cast needs the host activity to
        // be a BaseLocationFragmentActivity, or a ClassCastException is thrown.
        showFragment(currentFragment, false);
        // Начинаем слушать данные о местоположении
        ((BaseLocationFragmentActivity)getActivity()).startListenLocation();
    }

    /**
     * Переход на страницу инициализации
     */
    public void  showInitialize() {
        // Calls the base showContent directly, so the progress state ends without this class
        // building a list page.
        super.showContent();
        // Отображаем страницу загрузки данных
        showFragment(GeoPointInitializeFragment.newInstance(), false);
    }

    /**
     * Фильтр для текущей позиции
     * @return Текст фильтра
     */
    @Override
    public String getFilter() {
        // Falls back to an empty string before the first menu build.
        String filter = "";
        if (searchView != null) {
            filter = searchView.getQuery().toString();
        }

        return filter;
    }
}
