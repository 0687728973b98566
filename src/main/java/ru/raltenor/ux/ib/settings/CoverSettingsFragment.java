/*
 * Builds the settings menu screen. onViewCreated wires each tile's click handler and then starts a
 * card query, while a ticket lookup decides whether the push tile is shown. The query result comes
 * back through the LoaderManager callbacks. These show the MIR limits tile and, on tablets,
 * rebuild the constraint layout so that tile sits in a packed row beside the push tile, with the
 * block settings tile underneath it. The refresh animation started in onCreateLoader is stopped by
 * onLoadFinished or onLoaderReset, whichever ends the load.
 */
package ru.raltenor.ux.ib.settings;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.limits.LimitsContainerFragment;
import ru.raltenor.ux.ib.limits.ManyCardsLimitsActivity;

/**
 * Settings menu screen. Each tile opens its sub-screen in place of this fragment (on phones the
 * card limits tiles open the limits screens of their own); the MIR limits tile is shown only when an active, unexpired MIR card exists, and the push tile only when the
 * ticket reports push as available.
 */
public class CoverSettingsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = CoverSettingsFragment.class.getSimpleName();

    /**
     * Loader id shared by loadCards, onCreateLoader, onLoadFinished and onLoaderReset; any other
     * id makes those callbacks throw.
     */
    public static final int LOADER_CARDS = 1;

    /**
     * Arguments are an empty bundle, since the screen takes no parameters.
     */
    public static CoverSettingsFragment newInstance() {
        Bundle arguments = new Bundle();
        CoverSettingsFragment fragment = new CoverSettingsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Rounds up rather than truncating, so a margin never comes out smaller than requested; for
     * example 24 dp at a density of 1.33 gives 31.92, which becomes 32 px.
     */
    public final int dpToPx(int dp) {
        return (int) Math.ceil(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * restartLoader drops any running or finished query for this id and runs a new one, so each
     * call re-reads the card table instead of reusing earlier rows.
     */
    public final void loadCards() {
        getLoaderManager().restartLoader(LOADER_CARDS, Bundle.EMPTY, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setHasRecreateViewOnConfigurationChange(true);
    }

    /**
     * Starts the custom-view refresh animation before handing back the loader, so the animation
     * covers the whole query.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_CARDS:
                startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                // Selects active, unexpired cards whose type begins with "mir" in any letter case;
                // the two placeholders take the contract's true and false values in that order.
                String where = "is_active = ? AND is_expired = ? AND LOWER(card_type) LIKE 'mir%' ";
                String[] whereArg = new String[]{RaltenorContract.BaseEntity.TRUE_VALUE, RaltenorContract.BaseEntity.FALSE_VALUE};
                return new CursorLoader(getActivity(), RaltenorContract.Card.URI_CONTENT, null, where, whereArg, null);
            default:
                throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_cover_settings, container, false);
        return content;
    }

    /**
     * Stops the animation started in onCreateLoader when the loader is reset without delivering a
     * result.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_CARDS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    /**
     * This fragment starts no remote requests, so the three remote callbacks do nothing.
     */
    @Override
    public void onRemoteError(int tag, Bundle resultData) {
    }

    @Override
    public void onRemoteFinished(int tag, Bundle resultData) {
    }

    @Override
    public void onRemoteRunning(int tag, Bundle resultData) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.ib_personalSettings)
                .setOnClickListener(v -> {
                    PersonalSettingsFragment fragment = PersonalSettingsFragment.newInstance();
                    replaceHimself(fragment, R.string.nastroyki_vhoda, true);
                }
                );

        // When isTablet() is false the limits screen opens as its own activity and the handler
        // returns before any fragment replacement; the false argument is what separates this tile
        // from the MIR tile below, which passes true.
        view.findViewById(R.id.ib_cardSettings)
                .setOnClickListener(v -> {
                    if (!isTablet()) {
                        ManyCardsLimitsActivity.start(getActivity(), false);
                        return;
                    }
                    LimitsContainerFragment fragment = LimitsContainerFragment.newInstance(false);
                    replaceHimself(fragment, R.string.limity_po_kartam, true);
                }
                );

        // Same flow as the card limits tile, but passing true to both the activity and the
        // fragment and using the MIR title.
        view.findViewById(R.id.ib_cardSettingsMir)
                .setOnClickListener(v -> {
                    if (!isTablet()) {
                        ManyCardsLimitsActivity.start(getActivity(), true);
                        return;
                    }
                    LimitsContainerFragment fragment = LimitsContainerFragment.newInstance(true);
                    replaceHimself(fragment, R.string.limity_po_kartam_mir, true);
                }
                );


        View pushSettingsContainer = view.findViewById(R.id.ib_pushSettingsContainer);
        View pushSettings = view.findViewById(R.id.ib_pushSettings);
        // The ticket result is applied through runOnUiThread; getActivity is checked before
        // posting and again inside the runnable because the fragment can be detached in between.
        RaltenorContract.Ticket.getTicket(getActivity(),
                (context, response) -> {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            if (getActivity() != null) {

                                // The push tile gets its click handler only when push is
                                // available; otherwise the whole container is hidden, so the tile
                                // cannot be reached.
                                if (response.isPushAvailable()) {
                                    pushSettingsContainer.setVisibility(View.VISIBLE);
                                    pushSettings.setOnClickListener(v -> {
                                        PushSettingsFragment fragment = PushSettingsFragment.newInstance();
                                        replaceHimself(fragment, R.string.push_uvedomleniya);
                                    });
                                } else {
                                    pushSettingsContainer.setVisibility(View.GONE);
                                }

                            }
                        });
                    }

                });


        view.findViewById(R.id.ib_blockSettings)
                .setOnClickListener(v -> {

                    OperationsConfirmationSettingsMenuFragment fragment = OperationsConfirmationSettingsMenuFragment.newInstance();
                    replaceHimself(fragment, R.string.opeartions_confirm, true);
                }
                );

        // Runs after all handlers are set and again on every view creation, so a recreated view
        // re-runs the query and gets the MIR tile shown again.
        loadCards();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_CARDS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                // moveToFirst is true only when the query returned at least one row; with no rows
                // the layout is left as inflated.
                if (cursor.moveToFirst()) { //имеются карты типа "МИР"
                    View view = getView();
                    // The view may already be destroyed when the load finishes; the animation has
                    // been stopped above, so breaking here leaves nothing running.
                    if (view == null)
                        break;
                    View cardSettingsMirContainer = view.findViewById(R.id.ib_cardSettingsMirContainer);
                    cardSettingsMirContainer.setVisibility(View.VISIBLE);

                    // On tablets the constraints are rewritten on a clone of the current set and
                    // applied at the end; on phones, making the container visible is the only
                    // change.
                    if (isTablet()) {
                        ConstraintLayout constraintLayout = view.findViewById(R.id.constraint_layout);
                        ConstraintSet constraintSet = new ConstraintSet();
                        constraintSet.clone(constraintLayout);

                        // These four connects order the tiles left to right as parent start, MIR
                        // container, push container, parent end, with a 24 dp gap at each link.
                        constraintSet.connect(
                                R.id.ib_pushSettingsContainer,
                                ConstraintSet.START,
                                R.id.ib_cardSettingsMirContainer,
                                ConstraintSet.END,
                                dpToPx(24));
                        constraintSet.connect(
                                R.id.ib_pushSettingsContainer,
                                ConstraintSet.END,
                                R.id.constraint_layout,
                                ConstraintSet.END,
                                dpToPx(24));

                        constraintSet.connect(
                                R.id.ib_cardSettingsMirContainer,
                                ConstraintSet.START,
                                R.id.constraint_layout,
                                ConstraintSet.START,
                                dpToPx(24));
                        constraintSet.connect(
                                R.id.ib_cardSettingsMirContainer,
                                ConstraintSet.END,
                                R.id.ib_pushSettingsContainer,
                                ConstraintSet.START,
                                dpToPx(24));

                        // addToHorizontalChain takes the view, then its left and right neighbours,
                        // so these two calls link the same order into one chain with the MIR
                        // container at its head.
                        constraintSet.addToHorizontalChain(
                                R.id.ib_pushSettingsContainer,
                                R.id.ib_cardSettingsMirContainer,
                                R.id.constraint_layout);
                        constraintSet.addToHorizontalChain(
                                R.id.ib_cardSettingsMirContainer,
                                R.id.constraint_layout,
                                R.id.ib_pushSettingsContainer);

                        // Packed style keeps the two tiles together instead of spreading them
                        // across the row; it is set on both ids, and ConstraintLayout reads the
                        // style from the chain head.
                        constraintSet.setHorizontalChainStyle(R.id.ib_pushSettingsContainer, ConstraintSet.CHAIN_PACKED);
                        constraintSet.setHorizontalChainStyle(R.id.ib_cardSettingsMirContainer, ConstraintSet.CHAIN_PACKED);

                        // Moves the block settings tile below the MIR tile and lines its start
                        // edge up with it, with no extra start margin.
                        constraintSet.connect(
                                R.id.ib_blockSettingsContainer,
                                ConstraintSet.TOP,
                                R.id.ib_cardSettingsMirContainer,
                                ConstraintSet.BOTTOM,
                                dpToPx(24));
                        constraintSet.connect(
                                R.id.ib_blockSettingsContainer,
                                ConstraintSet.START,
                                R.id.ib_cardSettingsMirContainer,
                                ConstraintSet.START,
                                dpToPx(0));

                        // Nothing on screen changes until applyTo copies the edited constraints
                        // back onto the layout.
                        constraintSet.applyTo(constraintLayout);
                    }
                } //-end cardsMIR
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }
}
