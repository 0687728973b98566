/*
 * Fragment base that answers hasData from a replaceable DataChecker and initialises the checker
 * with this fragment once its view is created. If the checker is set to null, hasData returns
 * false and initialisation is skipped.
 */
package ru.raltenor.ux.base;

import android.os.Bundle;
import android.view.View;

import ru.raltenor.discounts.ui.DataChecker;
import ru.raltenor.ui.widget.HasDataInterface;

public abstract class BaseFragmentDataChecker extends BaseFragmentRefresh implements HasDataInterface {
  public DataChecker dataChecker = new DataChecker();

  public DataChecker getDataChecker() {
    return dataChecker;
  }

  @Override
  public boolean hasData() {
    if (dataChecker != null) {
      return dataChecker.hasData();
    } else {
      return false;
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (dataChecker != null) {
      dataChecker.init(this);
    }
  }

  public void setDataChecker(DataChecker dataChecker) {
    this.dataChecker = dataChecker;
  }
}
