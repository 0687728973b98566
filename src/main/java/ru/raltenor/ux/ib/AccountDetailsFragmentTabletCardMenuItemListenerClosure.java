package ru.raltenor.ux.ib;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import io.flutter.embedding.android.FlutterFragment;

import ru.raltenor.ux.tablet.TabletSessionActivity;

// Binds the Flutter fragment to the tablet activity for the lifetime of the observed owner.
public class AccountDetailsFragmentTabletCardMenuItemListenerClosure implements DefaultLifecycleObserver {
    /**
     * Both fields must be set before the owner reaches its created state, or onCreate meets a null
     * activity.
     */
    public TabletSessionActivity tabletActivity;
    public FlutterFragment flutterFragment;

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        tabletActivity.setFlutterFragment(flutterFragment);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        tabletActivity.invalidateFlutterFragment();
    }
}
