/*
 * Renders an Android Menu as views in a PopupWindow that drops down below an anchor. init inflates
 * the popup once, then createMenu adds a view from each registered MenuViewBinder for every
 * visible item, with delimiter layouts around submenus and between items. Clicking an item without
 * a submenu closes the popup, passes the item to the fragment's onOptionsItemSelected and resyncs
 * its checkbox. showStatus records whether the popup counts as open and gates show. Binders must
 * be registered before init runs, because the constructor builds the content at once.
 */
package ru.raltenor.discounts.ui;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import java.util.HashSet;
import java.util.Set;

import ru.raltenor.discounts.R;

public class CustomActionBarMenu{

    public int rootLayoutContentResourceId;
    public int checkboxElementId;
    public int delimiterItemLayoutResourceId;
    public int delimiterHeaderLayoutResourceId;
    
    
    
	/**
	 * Read by show and isShow; written by show, close, hardClose, setHideStatus and the popup
	 * callbacks.
	 */
	public volatile boolean showStatus = false;
	public PopupWindow window = null;
	public Context context = null;
	public volatile Fragment fragment = null;
	public LinearLayout contentView = null;
	public Menu initedMenu;

	public OnCreateMenuCompleteListener onCreateMenuCompleteListener = null; 
	
	
	/**
	 * A HashSet, so the order of binders is unspecified; add, clear and createMenu guard it with
	 * its own monitor.
	 */
	public Set<MenuViewBinder> viewBinders = new HashSet<CustomActionBarMenu.MenuViewBinder>();
	
	public CustomActionBarMenu() {}
	
	/**
	 * Calls init straight away, so binders added after this constructor take effect only on a
	 * later init call.
	 */
	public CustomActionBarMenu(
			Fragment fragment, 
			Menu menu,
			int layoutContentResourceId){
		this.fragment = fragment;
		this.context = fragment.getActivity();
		init(menu, layoutContentResourceId);
	}

	/**
	 * Needed before init when the no-argument constructor was used, because init inflates through
	 * context.
	 */
	public void setFragment(Fragment fragment){
	    this.fragment = fragment;
	    if (fragment == null){
	        context = null;
	    }else{
	        context = fragment.getActivity();
	    }
	}
	
	
	public void addViewBinder(MenuViewBinder binder){
		synchronized (viewBinders) {
			viewBinders.add(binder);	
		}
	}
	
	public void clearBindersList(){
		synchronized (viewBinders) {
			viewBinders.clear();
		}
	}
	
	public final void addContentView(View child){
		if (contentView != null){
			contentView.addView(child);
		}
	}
	
	
	public void close(){
		if (window != null){
			window.dismiss();
			showStatus = false;
		}
	}
	
	/**
	 * init resets all four resource ids to its defaults, so these setters matter only for
	 * createMenu calls made after init.
	 */
	public void setRootLayoutContentResourceId(int id){
	    this.rootLayoutContentResourceId = id;
	}
	
	
	public int getRootLayoutContentResourceId(){
	    return this.rootLayoutContentResourceId;
	}
	
	public void setCheckboxElementId(int id){
	    this.checkboxElementId = id;
	}
	
	public int getCheckboxElementId(){
	    return this.checkboxElementId;
	}
	
	public void setDelimiterItemLayoutResourceId(int id){
	    this.delimiterItemLayoutResourceId = id;
	}
	
	public int getDelimiterItemLayoutResourceId(){
	    return this.delimiterItemLayoutResourceId;
	}
	
	public void setDelimiterHeaderLayoutResourceId(int id){
	    this.delimiterHeaderLayoutResourceId = id;
	}
	
	public int getDelimiterHeaderLayoutResourceId(){
	    return this.delimiterHeaderLayoutResourceId;
	}
	
	
	/**
	 * Every binder is asked for every visible item, and each non-null view is added, so two
	 * binders can add two views per item. Views are only appended, so the caller clears
	 * contentView first, as init does.
	 */
	public void createMenu(Menu menu){
		synchronized (viewBinders) {
			if (contentView != null && context != null){
			    
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				int count_menu = menu.size();
				for(int i = 0; i< count_menu; i++){
					final MenuItem item = menu.getItem(i);
					if (viewBinders != null ){
						for(MenuViewBinder binder : viewBinders){
							if (item.isVisible()){
								View view = binder.getView(item);
								if (view != null){									 
									// если данный элемент обладает подменю, а предыдущий пункт 
					                // видим, то необходимо добавить разделитель.
									 if (item.hasSubMenu() && 
									     i > 0 && 
									     menu.getItem(i - 1).isVisible() &&
									     contentView != null){
									     inflater.inflate(delimiterHeaderLayoutResourceId, contentView);
									 }
									 // добавляем view самого пункта
									 addContentView(view);
									 // для пункта без подменю назначаем обработчик нажатия
									 if (!item.hasSubMenu()){
										 // The handler closes the popup first, then lets the
										 // fragment handle the item, then resyncs the checkbox
										 // from item.isChecked, so the view shows any state the
										 // fragment toggled.
										 view.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
											    if (fragmentOf(CustomActionBarMenu.this) != null && item != null){
											        CustomActionBarMenu.this.close();
											        fragmentOf(
											        		CustomActionBarMenu.this)
											        		.onOptionsItemSelected(item);
											        handleItemClick(CustomActionBarMenu.this,
											        		item, v);
											    }
											}
										});
										syncCheckbox(item, view);
									 }
                                    // A submenu item gets a header before it when the previous
                                    // item is visible, and another after its own view. Its submenu
                                    // items follow recursively, then an item delimiter if a
                                    // visible plain item comes later. For [A, B(sub C, D), E] the
                                    // result is A, delimiter, header, B, header, C, delimiter, D,
                                    // delimiter, E.
                                    if (item.hasSubMenu()) {
                                        if (contentView != null)
                                            inflater.inflate(
                                                    delimiterHeaderLayoutResourceId,
                                                    contentView);
                                    } else if (i < count_menu - 1
                                            && hasVisibleItemAfter(i, menu)
                                            && contentView != null) {
                                        inflater.inflate(
                                                delimiterItemLayoutResourceId,
                                                contentView);
                                    }
					                // создаем дочерние View
									if (item.hasSubMenu()){
										createMenu(item.getSubMenu());
										if(i< count_menu - 1
												&&  hasVisibleItemAfter(i, menu)
												&& contentView != null){
											inflater.inflate(
												delimiterItemLayoutResourceId, 
												contentView);
										}
									}
								}
							}
						}
					}
				}
			}			
		}
	}

    /**
     * Items with a submenu are skipped, so this is true only when a visible item without a submenu
     * follows index i; this keeps a delimiter from trailing the last such entry.
     */
    public final boolean hasVisibleItemAfter(int i, Menu menu) {
        boolean res = false;
        if (menu != null) {
            int count = menu.size();
            int k = i + 1;
            while (k < count) {
                MenuItem next = menu.getItem(k);
                if (next.isVisible() && !next.hasSubMenu()) {
                    res = true;
                    break;
                }
                k++;
            }
        }
        return res;
    }

	/**
	 * Only checkable items whose view holds a CheckBox under checkboxElementId are touched.
	 */
	public final void syncCheckbox(MenuItem item, View view) {
        if (item.isCheckable()) {
            View checkBoxEl = view.findViewById(checkboxElementId);
            if (checkBoxEl != null) {
                if (checkBoxEl instanceof CheckBox) {
                    ((CheckBox) checkBoxEl).setChecked(item.isChecked());
                }
            }
        }
	}
	
	public interface MenuViewBinder{
		public View getView(MenuItem item);
	}
	
	/**
	 * Returns false until init has created the window, whatever showStatus holds.
	 */
	public boolean isShow(){
		if (window != null){
			return showStatus;
		}
		return false;
	}

	
	@Override
	public void finalize(){
		close();
	}
	
	public static interface OnCreateMenuCompleteListener{
		public void complete(Menu menu);
	}

	/**
	 * Initializing menu and View
	 * @param menu source menu
	 * @param layoutContentResourceId inflated layout
	 */
	public void init(Menu menu, int layoutContentResourceId){
	    this.initedMenu = menu;
	    // These defaults are written on every call, overriding any values from the setters.
	    this.rootLayoutContentResourceId = R.id.ll_MenuContent;
	    this.checkboxElementId = R.id.cb_MenuCheckBox;
	    this.delimiterHeaderLayoutResourceId = R.layout.list_delimiter_title;
	    this.delimiterItemLayoutResourceId = R.layout.delimiter_horizontal;
	    // The popup and its content view are built on the first call only; later calls reuse them
	    // and rebuild just the items.
	    if (window == null){
	        LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View popup = inflater.inflate(layoutContentResourceId, null);
	        contentView = (LinearLayout) popup.findViewById(this.rootLayoutContentResourceId);
	        window = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_popupmenu));
	        window.setOutsideTouchable(true);
	        window.setTouchable(true);
	        window.setFocusable(true);
	        window.setTouchInterceptor(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                // An outside touch dismisses through hardClose, which keeps showStatus true,
	                // and a Handler on this thread clears it 100 ms later. A tap on the anchor
	                // during that gap cannot reopen the popup, because show requires showStatus to
	                // be false. Returning true consumes the touch.
	                if (event.getAction() == MotionEvent.ACTION_OUTSIDE){
	                    hardClose();
	                    final Handler handler = new Handler ();
	                    handler.postDelayed(new Runnable() {
	                            @Override
	                            public void run() { showStatus=false; }
	                    }, 100);
	                    return true;
	                }			
	                return false;
	            }
	        });
	        // The back key or a touch outside dismisses the popup too; the status is cleared then.
	        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
	            @Override
	            public void onDismiss() { showStatus=false; }
	        });
	    }	
	    // An empty menu leaves the previous items in place.
	    if (menu.size() > 0){
	        contentView.removeAllViewsInLayout();
	    }			
	    createMenu(menu);
	    // The listener runs after the items are built. To see the first build it must be set
	    // before init, which the constructor calls.
	    if (onCreateMenuCompleteListener != null){
	        onCreateMenuCompleteListener.complete(menu);
	    }
	}
	
	public void show(View anchor){
		// Shows the popup only with a window, an anchor attached to a window, the popup not
		// already open and the fragment added; otherwise nothing happens.
		if (window != null 
				&& anchor != null 
				&& anchor.getWindowToken() != null 
				&& !showStatus
				&& fragment != null
				&& fragment.isAdded()){
		    // COMPLEX_UNIT_PX returns 10 unchanged, so the popup sits 10 pixels above the anchor's
		    // bottom edge.
		    float yOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 10, context.getResources().getDisplayMetrics());
			window.showAsDropDown(anchor, 0, (int)-yOffset);
			showStatus = true;
		}
	}
	
	public void hardClose(){
		if (window != null){
			// Keeps the status that the dismiss listener clears.
			boolean status = showStatus;
			window.dismiss();
			showStatus = status;
		}
	}
	
	public void setHideStatus(){
		showStatus = false;
	}
	

	public static Fragment fragmentOf(CustomActionBarMenu customActionBarMenu) {
        return customActionBarMenu.fragment;
    }

    public static void handleItemClick(CustomActionBarMenu customActionBarMenu, MenuItem item, View v) {
        customActionBarMenu.syncCheckbox(item, v);
    }

	
	public Menu getInitedMenu() {
	    return initedMenu;
	}

	
	/**
	 * Returns the set itself, so changes made through it bypass the lock the other methods use.
	 */
	public Set<MenuViewBinder> getViewBinder() {
		return viewBinders;
	}
	
	
	public OnCreateMenuCompleteListener getOnCreateMenuCompleteListener(){
		return this.onCreateMenuCompleteListener;
	}
	
	public void setOnCreateMenuCompleteListener(OnCreateMenuCompleteListener listener){
		this.onCreateMenuCompleteListener = listener;
	}
	
	
	
	public Fragment getFragment(){
		return fragment;
	}
}
