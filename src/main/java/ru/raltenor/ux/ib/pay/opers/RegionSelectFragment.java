/*
 * Lets the user pick a region from a searchable list and returns the choice through shared storage
 * plus a result code. The params arrive packed in the arguments Bundle and are read in onCreate.
 * The view setup then starts the region loader with no filter. Text typed into the search field,
 * or a search action on the keyboard, restarts the same loader with a lowercase LIKE filter. When
 * the cursor arrives, either the list or the not-found label is shown, and the list scrolls to the
 * region from the params. Tapping a row turns it into a RegionValue, stores it as JSON under the
 * widget id and sends SUBMIT to the params' receiver.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.provider.RecProvider;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseParams;
import ru.raltenor.ux.base.RefreshAnimation;

/**
 * Выбор региона из списка 
 * 
 */
public class RegionSelectFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String TAG = RegionSelectFragment.class.getSimpleName();

	// Описатели других Loader-ов для этой транзакции
	public static final int LOADER_REGION = 1;

	/**
	 * Bundle - ключ для передачи строки которую ищут
	 */
	public static final String KEY_WORDS = "key_words";
	/**
	 * Bundle - ключ для хранения параметров
	 */
	public static final String EXTRA_PARAMS = "extra_params";

    /**
     * Режим получения результатов - выбор региона
     */
    public static final int RESULT_RECEIVER_SUBMIT = 10;
    /**
     * Режим получения результатов - выход из фрагмента выбора
     */
    public static final int RESULT_RECEIVER_DISMISS = 11;

	/**
	 * Параметры для диалога
	 */
	public RegionSelectParams params;

	/**
	 * Поле поиска
	 */
	public final EditText findSearchField() {
		// Returns null before the view is created and after it is gone, so callers such as
		// addSearchWatcher check the result before using it.
		if (getView() == null) {
			return null;
		}
		return (EditText) getView().findViewById(R.id.et_regionSelectSearch);
	}
	
	public static RegionSelectFragment newInstance(RegionSelectParams params) {
		RegionSelectFragment fragment = new RegionSelectFragment();
		Bundle bundle = new Bundle();
		// The params travel as a nested Bundle under EXTRA_PARAMS inside the fragment arguments,
		// and readParams rebuilds them from there.
		bundle.putBundle(EXTRA_PARAMS, params.toBundle());
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Params have to be read before onViewCreated, because the first load result reaches
		// findRegionPosition, which reads params.regionValue.
		readParams();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_regionselect, container, false);
		// Списочек
		listView = (ListView) root.findViewById(R.id.lv_regionSelectList);
		// Скрытый от пользователя индикатор
		notFoundView = (TextView) root.findViewById(R.id.tv_regionSelectSearchNotFound);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Адаптер списочка
		setupAdapter();
		// Слушаем изменение в текстовом поле
		addSearchWatcher();
		// Слушаем ентер в текстом поле
		findSearchField().setOnEditorActionListener(new SearchEditorActionListener());
		// Прячем уведомления и показываем список
		hideNotFound();
		showList();

		// Загрузить список регионов
		getLoaderManager().restartLoader(LOADER_REGION, Bundle.EMPTY, this);
	}

	@Override
	public void onDestroyView() {
		// removeSearchWatcher only acts while findSearchField() still finds the field, so it runs
		// before the super call; resetting searchWatcher lets a recreated view get a fresh
		// watcher.
		removeSearchWatcher();
		super.onDestroyView();
	}

	@Override
	public void onRemoteRunning(int resultCode, Bundle resultData) {
	}

	@Override
	public void onRemoteError(int resultCode, Bundle resultData) {

	}

	@Override
	public void onRemoteFinished(int resultCode, Bundle resultData) {

	}

    /**
     * Признак получения результата РЕГИОН ВЫБРАН
     */
    public static boolean isSubmit(int resultCode) {
        return RESULT_RECEIVER_SUBMIT == resultCode;
    }

    /**
     * Признак полученнного результата ЕСЛИ РЕГИОН НЕ ВЫБРАН (отмена, назад...)
     */
    public static boolean isDismiss(int resultCode) {
        return RESULT_RECEIVER_DISMISS == resultCode;
    }

    /**
     * Послать результат SUBMIT чтобы вверх.
     */
    public static void sendSubmit(ResultReceiver resultReceiver) {
        // A null receiver turns this into a no-op, so the picker can run without anyone listening
        // for the result.
        if (resultReceiver == null) {
            return;
        }
        resultReceiver.send(RESULT_RECEIVER_SUBMIT, Bundle.EMPTY);
    }
    
    /**
     * Послать результат DISMISS чтобы вверх.
     */
    public static void sendDismiss(ResultReceiver resultReceiver) {
        if (resultReceiver == null) {
            return;
        }
        resultReceiver.send(RESULT_RECEIVER_DISMISS, Bundle.EMPTY);
    }

    /**
     * Спрятать список
     */
    public final void hideList() {
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Показать список
     */
    public final void showList() {
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Показать уведомление о ненайденных регионах
     */
    public final void showNotFound() {
        if (notFoundView != null) {
            notFoundView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Спрятать уведомление о ненайденных регионах
     */
    public final void hideNotFound() {
        if (notFoundView != null) {
            notFoundView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Подключаем слушатель к полю поиска
     */
    public final void addSearchWatcher() {
        // This guard keeps at most one watcher per view; without it, each call would add another
        // listener and each keystroke would trigger repeated reloads.
        if (searchWatcher == null && findSearchField() != null) {
            searchWatcher = new SearchTextWatcher();
            findSearchField().addTextChangedListener(searchWatcher);
        }
    }

    /**
     * Снимаем слушатель с поля поиска
     */
    public final void removeSearchWatcher() {
        if (searchWatcher != null && findSearchField() != null) {
            findSearchField().removeTextChangedListener(searchWatcher);
            searchWatcher = null;
        }
    }

	/**
	 * Загрузка списка регионов
	 * 
	 * @param arguments
	 *            - аргументы из Bundle, в том числе строка из поля поиска (если
	 *            не пустое поле поиска)
	 */
	public final Loader<Cursor> buildLoader(Bundle arguments) {

		String wheres = null;
		String[] args = null;
		if (arguments.containsKey(KEY_WORDS)) {
			// Example: the search text "Мос" becomes the argument "%мос%" with the clause "name_lc
			// LIKE ? ", which matches any region whose lowercase name contains "мос". toLowerCase
			// uses the default locale.
			args = new String[] { "%" + arguments.getString(KEY_WORDS).toLowerCase() + "%" };
			wheres = "name_lc LIKE ? ";
		}
		final Loader<Cursor> loaderReg = RecProvider.Reg.buildRegLoader(getActivity(), null, wheres, args, "sort_order", this);
		return loaderReg;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case LOADER_REGION:
			// The animation started here is stopped in onLoadFinished or in onLoaderReset.
			startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			return buildLoader(args);

		default:
			throw new UnsupportedOperationException("no such loader with id=" + id);
		}
	}

    /**
     * Вывод найденного списка
     */
    public final void showCursorData(Cursor cursor) {
        // moveToFirst serves as the emptiness check and leaves the cursor on row 0, where
        // findRegionPosition starts its scan. On an empty result the adapter keeps its previous
        // cursor, but the list is hidden.
        if (!cursor.moveToFirst()) {
            showNotFound();
            hideList();
        } else {
            hideNotFound();
            showList();

            adapter.swapCursor(cursor);

            int position = findRegionPosition(cursor);
            listView.setSelection(position);
        }
    }

    /**
     * Позиция в курсоре региона из параметров (0, если не найден)
     */
    public final int findRegionPosition(Cursor cursor) {
        if (hasNoRegion()) {
            return 0;
        }
        int columnIndex = cursor.getColumnIndex("region");
        // The scan starts from the cursor's current row, so the cursor must already sit on the
        // first row. Example: rows with region 50, 77 and 23 and a preselected 77 return position
        // 1. An empty RegionValue carries region -1, which matches no row, so the result is 0.
        while (cursor.getInt(columnIndex) != params.regionValue.region.longValue()) {
            if (!cursor.moveToNext()) {
                return 0;
            }
        }
        return cursor.getPosition();
    }

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
        case LOADER_REGION:
            stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
            showCursorData(cursor);
            break;

		default:
			throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
    	case LOADER_REGION:
	    	stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
	        // Drops the adapter's reference to the cursor the loader is releasing, so the list
	        // stops reading from it.
	        adapter.swapCursor(null);
	        break;
	
	    default:
	        throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
    	}
	}

	/**
	 * Считываем параметры переданные в аргументах
	 */
	public final void readParams() {
		// Without arguments, params stays null.
		if (getArguments() == null) {
			return;
		}
        if (getArguments().containsKey(EXTRA_PARAMS)) {
            final Bundle extras = getArguments().getBundle(EXTRA_PARAMS);
            params = BaseParams.fromBundle(extras, RegionSelectParams.class);
        } 
	}

	/**
	 * Не задан ли регион в параметрах
	 */
	public final boolean hasNoRegion() {
		return params.regionValue == null;
	}

	/**
	 * Осуществить поиск по тексту
	 */
	void runSearch(final Editable str) {
		// Once the fragment is no longer added, its loader manager is not used, so the search is
		// dropped.
		if (!isAdded()) {
			return;
		}
		final Bundle bundle = new Bundle();
		// Empty text leaves KEY_WORDS out, which buildLoader treats as "show all regions".
		if (!TextUtils.isEmpty(str)) {
			bundle.putString(KEY_WORDS, str.toString());
		}

		getLoaderManager().restartLoader(LOADER_REGION, bundle, this);
	}

	/**
	 * База для адаптера
	 */
	private static class Columns {
		/**
		 * колонки для адаптера
		 */
		private static final String[] COLUMNS = new String[] { "name" };

		/**
		 * поля для адаптера
		 */
		private static final int[] COLUMNS_TO = new int[] { R.id.tv_regionName };
	}

	/**
	 * Выбор региона нажатием на строку списка
	 */
	public class RegionItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * Вернуть регион на указанной строке курсора
		 */
		public final RegionValue getRegionAt(int position) {
			final Cursor cursor = adapter.getCursor();
			// Moves the adapter's current cursor to the tapped row, and the mapping reads columns
			// by the CursorField names on RegionValue: _id, name and region.
			cursor.moveToPosition(position);
			final RegionValue region = ParserUtils.mapCursor(cursor, RegionValue.class);
			return region;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			sendResult(getRegionAt(position));
		}
	}

	/**
	 * Кастомный адаптер
	 */
	public class RegionCursorAdapter extends SimpleCursorAdapter {

		public RegionCursorAdapter() {
			super(
					getActivity(), 
                  R.layout.list_regionselect, 
                  null, 
					Columns.COLUMNS, // строковые даннные для адаптера
					Columns.COLUMNS_TO, // поля, в которые вставляют данные
					2); // следить за изменениями данных курсора
		}
	}

    /**
     * Сохраняем выбранный регион и сообщаем о выборе
     */
    public void sendResult(RegionValue region) {
        // TaskExecutor passes the activity and the region as args. The value is stored before
        // SUBMIT is sent, because the widget's receiver then reads and removes that same key,
        // String.valueOf(widgetId).
        TaskExecutor.execute(
                new TaskExecutor.TaskRunnable() {
                  @Override
                  public void run(Object... args) {
                      final Activity activity = (Activity) args[0];
                      final RegionValue regionValue = (RegionValue) args[1];
                      // сохранить выбранное значение
                      RaltenorContract.AdditionData.putString(activity, String.valueOf(params.widgetId), ParserUtils.newGson().toJson(regionValue));
                      // послать флаг "выбор состоялся, заберите данные"
                      sendSubmit(params.resultReceiver);
                      
                  }
                }, 
                getActivity(), 
                region);
    }

	/**
	 * Нажатие на кнопку-лупу или Return клавиатуры
	 */
	public class SearchEditorActionListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning true consumes the search action; any other action returns false and gets
			// the default handling.
			if (isSearchAction(actionId)) {
				runSearch(findSearchField().getText());
				return true;
			}
			return false;
		}

		/**
		 * Это нажатие на кнопку-лупу или Return?
		 */
		public final boolean isSearchAction(int actionId) {
			return actionId == EditorInfo.IME_ACTION_SEARCH;
		}
	}

	/**
	 * Слушатель изменения теского поля
	 * 
	 */
	public class SearchTextWatcher implements TextWatcher {
		/**
		 * Прошлая строка поиска
		 */
		public String lastText = "";

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		/**
		 * Проверка длинны слова
		 */
		public final boolean isValidQuery(CharSequence text) {
			// Example: typing "м" alone starts no reload, while "мо" reloads with the filter
			// "%мо%". An empty text passes this check.
			if (text.length() == 1) {
				return false;
			}
			return true;
		}

		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {
			if (!lastText.equals(text) && isValidQuery(text) && isAdded()) {

				final Bundle bundle = new Bundle();
				// Mirrors runSearch: an empty text sends no KEY_WORDS, which reloads the
				// unfiltered list.
				if (!TextUtils.isEmpty(text)) {
					// поместим текст в bundle
					bundle.putString(KEY_WORDS, text.toString());
				}
				getLoaderManager().restartLoader(LOADER_REGION, bundle, RegionSelectFragment.this);

			}
		}
	}

	/**
	 * Set in onCreateView from the inflated layout; the show and hide helpers tolerate null.
	 */
	public ListView listView;
	public TextView notFoundView;
	/**
	 * Created in setupAdapter; it receives cursors from showCursorData and null from
	 * onLoaderReset.
	 */
	public SimpleCursorAdapter adapter;
	/**
	 * Null whenever no watcher is attached; addSearchWatcher and removeSearchWatcher use this as
	 * the "attached" flag.
	 */
	public TextWatcher searchWatcher;

	/**
	 * Must run after onCreateView, because it uses listView; onViewCreated calls it before the
	 * first load starts.
	 */
	public final void setupAdapter() {
		adapter = new RegionCursorAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new RegionItemClickListener());
	}
}
