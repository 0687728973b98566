/*
 * A fragment for editing a name, inn, kpp, account number, bank (chosen by BIC) and correspondent
 * account for one widget, identified by widgetId. Values arrive as Gson JSON in the arguments and
 * are parsed in onCreate, so onCreate must run before onCreateView shows them in the fields.
 * saveResult copies the fields back into values and writes them as JSON to
 * RaltenorContract.AdditionData, keyed by the widget id as a string. It runs from onPause and from
 * the save button. On a tablet the button then notifies resultReceiver with RESULT_RECEIVER_SUBMIT
 * so the opener can reread the stored data. Client info is loaded in the background to offer
 * autocomplete suggestions for the name and inn fields.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import ru.raltenor.R;
import ru.raltenor.io.resp.BicBank;
import ru.raltenor.io.resp.pay.ClientInfo;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.pay.BicChooseWidget;
import ru.raltenor.ux.ib.pay.CorAccChooseWidget;

public class EditPoluchatelWidgetFragment extends BaseFragment {
  
  public static final String CORR_ACC_KEY = "key_corr_acc";
  
  /**
   * для получения результата заполнения
   */
  public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";
  
  /**
   * Result code that the save button sends through resultReceiver on a tablet, after the values
   * have been stored.
   */
  public static final int RESULT_RECEIVER_SUBMIT = 10;
  
  /**
   * Argument key for the values serialized to JSON with ParserUtils' Gson; onCreate parses it back
   * into an EditPoluchatelValues.
   */
  public static final String EXTRA_VALUES = "extra_values";
  
  /** номер виджета, через который редактируются данные */
  public static final String EXTRA_WIDGET_ID = "extra_widget_id";
  
  /**
   * ClientSuggestionRunnable casts this field to AutoCompleteTextView, so the view in the layout
   * must be one.
   */
  public EditText nameEdit;
  
  public EditText innEdit;
  
  public EditText kppEdit;
  
  public EditText accountEdit;
  
  public BicChooseWidget bicWidget;
  
  public CorAccChooseWidget corAccWidget;
  
  /**
   * текущий выбранный банк
   */
  public BicBank currentBank;
  
  /**
   * Working copy of the edited data: created or parsed in onCreate, shown in onCreateView and
   * overwritten from the fields by saveResult.
   */
  public EditPoluchatelValues values;
  
  /**
   * класс для отображения подсказок в текстовых полях с учетом данных клиента
   */
  public class ClientSuggestionRunnable implements Runnable {
    
    public final ClientInfo clientInfo;
    
    public Context context;
    
    public ClientSuggestionRunnable(Context context, ClientInfo info) {
      this.context = context;
      this.clientInfo = info;
    }
    
    /**
     * Sets adapters on views, so it is posted with runOnUiThread. Each non-empty value becomes a
     * one-item upper-cased suggestion list; for example, a fullName of "abc" gives the list
     * ["ABC"].
     */
    @Override
    public void run() {
      if (!TextUtils.isEmpty(clientInfo.fullName)) {
        String[] items = new String[] { clientInfo.fullName.toUpperCase() };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items);
        ((AutoCompleteTextView) nameEdit).setAdapter(adapter);
      }
      
      if (!TextUtils.isEmpty(clientInfo.inn)) {
        String[] items = new String[] { clientInfo.inn.toUpperCase() };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items);
        ((AutoCompleteTextView) innEdit).setAdapter(adapter);
      }
    }
  }
  
  /**
   * Fragments are recreated through the no-argument constructor, so all state travels in the
   * arguments Bundle built by newInstance.
   */
  public EditPoluchatelWidgetFragment() {}
  
  /**
   * When values is null, no EXTRA_VALUES key is written, and onCreate then starts from a new empty
   * EditPoluchatelValues.
   */
  public static Fragment newInstance(int widgetId, final EditPoluchatelValues values) {
    Fragment fragment = new EditPoluchatelWidgetFragment();
    
    Bundle args = new Bundle();
    args.putInt(EXTRA_WIDGET_ID, widgetId);
    if (values != null) {
      args.putString(EXTRA_VALUES, ParserUtils.newGson().toJson(values));
    }
    fragment.setArguments(args);
    
    return fragment;
  }
  
  /**
   * Same as the two-argument form, but it also stores the receiver. Without a receiver, the save
   * button on a tablet does nothing.
   */
  public static Fragment newInstance(int widgetId, final EditPoluchatelValues values, ResultReceiver resultReceiver) {
    Fragment fragment = new EditPoluchatelWidgetFragment();
    
    Bundle args = new Bundle();
    args.putInt(EXTRA_WIDGET_ID, widgetId);
    if (values != null) {
      args.putString(EXTRA_VALUES, ParserUtils.newGson().toJson(values));
    }
    args.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);
    fragment.setArguments(args);
    
    return fragment;
  }
  
  /**
   * Its string form is the key under which saveResult and the save button store the JSON in
   * AdditionData; for example, id 7 gives the key "7".
   */
  public int widgetId;
  
  /**
   * для получения результата заполнения
   */
  public ResultReceiver resultReceiver;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    if (getArguments() != null) {
      if (getArguments().containsKey(EXTRA_VALUES)) {
        String valuesString = getArguments().getString(EXTRA_VALUES);
        // A JSON string saved earlier by newInstance is parsed back into the object that the
        // fields are filled from.
        values = ParserUtils.newGson().fromJson(valuesString, EditPoluchatelValues.class);
      }
      else {
        values = new EditPoluchatelValues();
      }
      
      if (getArguments().containsKey(EXTRA_WIDGET_ID)) {
        widgetId = getArguments().getInt(EXTRA_WIDGET_ID);
      }
      
      if (getArguments().containsKey(EXTRA_RESULT_RECEIVER)) {
        resultReceiver = getArguments().getParcelable(EXTRA_RESULT_RECEIVER);
      }
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Passing false leaves the view unattached; the fragment manager adds the returned view to the
    // container itself.
    View content = inflater.inflate(R.layout.fragment_editpoluchatelwidget, container, false);
    
    nameEdit = (EditText) content.findViewById(R.id.editText_naimenovanie);
    innEdit = (EditText) content.findViewById(R.id.editText_inn_poluchatelya);
    
    // получаем данные по клиенту для подсказки текстовых полей
    RaltenorContract.Ticket.getClientInfo(getActivity(), new RaltenorContract.Ticket.Callback<ClientInfo>() {
      @Override
      public void callbackInBackground(Context context, ClientInfo result) {
        // This callback runs on a background thread, and the fragment may already be detached when
        // it fires. In that case getActivity() is null and the suggestions are skipped.
        if (getActivity() == null) {
          return;
        }
        getActivity().runOnUiThread(new ClientSuggestionRunnable(context, result));
      }
    });
    
    nameEdit.setText(values.name);
    innEdit.setText(values.inn);
    kppEdit = (EditText) content.findViewById(R.id.editText_kpp_poluchatelya);
    kppEdit.setText(values.kpp);
    accountEdit = (EditText) content.findViewById(R.id.editText_schet_poluchatelya);
    accountEdit.setText(values.account);
    
    // currentBank is seeded with the saved bank, so picking the same BIC again does not reset the
    // correspondent account below.
    if (values.bikBank != null) {
      currentBank = values.bikBank;
    }
    
    // банк
    bicWidget = (BicChooseWidget) content.findViewById(R.id.bicChooseWidget);
    bicWidget.setBicBank(values.bikBank);
    // corAccWidget is assigned further down; the listener reads the field only when it fires. A
    // null choice or the same BIC as currentBank is ignored.
    bicWidget.setListener(new BicChooseWidget.OnBicChooseListener() {
      @Override
      public void onBicChosen(BicBank newBankChoosen) {
        if (newBankChoosen == null) {
          return;
        }
        if (currentBank != null && currentBank.bic.equals(newBankChoosen.bic)) {
          return;
        }
        
        currentBank = newBankChoosen;
        
        // No correspondent accounts hides and clears the widget. More than one clears the
        // selection and offers the list; for example, two accounts give a list of two with nothing
        // chosen. Exactly one is preselected and no list is offered.
        if (newBankChoosen.payCorrAccs == null || newBankChoosen.payCorrAccs.isEmpty()) {
          corAccWidget.setCorrAcc(null);
          corAccWidget.setCorrAccs(null);
          corAccWidget.setVisibility(View.GONE);
        }
        else {
          corAccWidget.setVisibility(View.VISIBLE);
          
          if (newBankChoosen.payCorrAccs.size() > 1) {
            corAccWidget.setCorrAcc(null);
            corAccWidget.setCorrAccs(newBankChoosen.payCorrAccs);
          }
          else {
            corAccWidget.setCorrAcc(newBankChoosen.payCorrAccs.get(0));
            corAccWidget.setCorrAccs(null);
          }
        }
      }
    });
    
    corAccWidget = (CorAccChooseWidget) content.findViewById(R.id.corAccChooseWidget);
    // если корр.счета не найдено, скрываем виджет, если не найден банк, или у него не задан коррсчет
    if (values.corAcc == null && (values.bikBank == null || values.bikBank.payCorrAccs == null || values.bikBank.payCorrAccs.isEmpty())) {
      corAccWidget.setVisibility(View.GONE);
    }
    else {
      // Reached when a corAcc was saved or the saved bank has at least one correspondent account.
      corAccWidget.setVisibility(View.VISIBLE);
      
      // With several accounts, the saved choice is kept and the full list is offered.
      if (values.bikBank != null && values.bikBank.payCorrAccs != null && values.bikBank.payCorrAccs.size() > 1) {
        corAccWidget.setCorrAcc(values.corAcc);
        corAccWidget.setCorrAccs(values.bikBank.payCorrAccs);
      }
      else {
        // Here the bank has at most one account and no list is offered. The bank's only account is
        // set whether or not a corAcc was saved.
        corAccWidget.setCorrAccs(null);
        if (values != null && values.bikBank != null && values.bikBank.payCorrAccs != null && !values.bikBank.payCorrAccs.isEmpty()) {
          if (values.corAcc != null) {
            corAccWidget.setCorrAcc(values.bikBank.payCorrAccs.get(0));
          }
          else {
            corAccWidget.setCorrAcc(values.bikBank.payCorrAccs.get(0));
          }
        }
        else {
          // Reached when a corAcc was saved but the bank lists no accounts; the widget stays
          // visible with no account set.
          corAccWidget.setCorrAcc(null);
        }
      }
    }
    
    content.findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // On a tablet, the direct putString stores the JSON on the calling thread before the
        // receiver is notified, while saveResult's own write runs as a background task. On a phone
        // the activity is finished, and onPause then calls saveResult.
        if (isTablet()) {
          if (resultReceiver != null) {
            saveResult();
            RaltenorContract.AdditionData.putString(getActivity(), String.valueOf(widgetId), ParserUtils.newGson().toJson(values));
            resultReceiver.send(RESULT_RECEIVER_SUBMIT, new Bundle());
          }
        }
        else {
          finishFragmentActivity();
        }
      }
    });
    
    return content;
  }
  
  @Override
  public void onRemoteRunning(int requestCode, Bundle data) {}
  
  @Override
  public void onRemoteFinished(int requestCode, Bundle data) {}
  
  @Override
  public void onRemoteError(int requestCode, Bundle data) {}
  
  /**
   * Saving on pause keeps the edits even when the user leaves without pressing save.
   */
  @Override
  public void onPause() {
    super.onPause();
    
    saveResult();
  }
  
  /**
   * Reads the views, so it must only run after onCreateView. Empty text becomes null rather than
   * "". The bank is only replaced when the widget has one, so a previously saved bank survives.
   * corAcc always takes the widget's current value, which may be null.
   */
  public final void saveResult() {
    values.name = nameEdit.getText().toString();
    if (values.name.length() == 0) {
      values.name = null;
    }
    
    values.inn = innEdit.getText().toString();
    if (values.inn.length() == 0) {
      values.inn = null;
    }
    
    values.kpp = kppEdit.getText().toString();
    if (values.kpp.length() == 0) {
      values.kpp = null;
    }
    
    values.account = accountEdit.getText().toString();
    if (values.account.length() == 0) {
      values.account = null;
    }
    
    if (bicWidget.getBicBank() != null) {
      values.bikBank = bicWidget.getBicBank();
    }
    
    values.corAcc = corAccWidget.getCorrAcc();
    
    // The key and JSON are built on the calling thread, so the background task writes the values
    // exactly as they were at this call.
    final String widgetIdString = String.valueOf(widgetId);
    final String currentValues = ParserUtils.newGson().toJson(values);
    
    TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
      @Override
      public void run(Object... params) {
        // The params arrive in the order passed to execute: activity, key, JSON.
        RaltenorContract.AdditionData.putString((Activity) params[0], (String) params[1], (String) params[2]);
      }
    }, getActivity(), widgetIdString, currentValues);
  }
}
