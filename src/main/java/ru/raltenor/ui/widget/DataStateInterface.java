/*
 * Contract for returning a Bundle that captures an object's data state.
 */
package ru.raltenor.ui.widget;

import android.os.Bundle;

public interface DataStateInterface {
	 Bundle saveDataState();
}
