/*
 * Saves state into a Bundle and restores it; errors surface as RuntimeException.
 */
package ru.raltenor.base.mvp;

import android.os.Bundle;

/**
 * Save/restore state something
 */
public interface SerializeState {
    public void onRestoreState(Bundle savedInstanceState) throws RuntimeException ;

    public void onSaveState(Bundle outState) throws RuntimeException;

}
