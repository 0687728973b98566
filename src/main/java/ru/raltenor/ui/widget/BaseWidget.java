/*
 * Base for custom LinearLayout widgets that build their content and view fields from annotations,
 * keep annotated fields across instance-state saves, and re-read their state when the host
 * resumes. A subclass supplies postInit, fillValues and readValues; init wires the layout and view
 * fields through ViewAnnotationsUtils before postInit. Attaching to a window registers a resume
 * receiver and runs readValues then fillValues. On tablets hosted in a BaseFragmentActivity the
 * widget can also pop or replace the fragment shown in containerId.
 */
package ru.raltenor.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.base.receiver.BaseBroadcastReceiver;
import ru.raltenor.receiver.OnResumeBroadcastReceiver;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.CancelMessageBoxesController;

public abstract class BaseWidget extends LinearLayout implements ViewAnnotationsUtils.GetterAnnotatedFields, HasDataInterface, DataStateInterface{


    public static final int DISPLAY_MODE_WINDOW = 0;
    public static final int DISPLAY_MODE_DIALOG = 1;

    /**
     * Lazily filled by getAnnotatedFields and reused for every later reflection pass; stays null
     * until first asked.
     */
    public Field[] annotatedFieldsCache;

    public static final String INSTANCE_STATE = "instance_state";
    /**
     * Created on the first attach and kept across later attaches; only its callback is replaced
     * each time.
     */
    public OnResumeBroadcastReceiver resumeReceiver;
    public OnInitializedListener initializationListener;

    /**
     * Optional override; when null, getFragmentManager falls back to the hosting activity's
     * support manager.
     */
    public FragmentManager fragmentManager;
    public int displayMode;
    public DialogInterface.OnDismissListener dismissListener;
    public CancelMessageBoxesController cancelMessageBoxes;
    public int containerId = R.id.fragment_Content;
    /**
     * Becomes true on the first UI-thread fill and stays true, so the initialization listener
     * fires at most once.
     */
    public boolean filled = false;
    public abstract void postInit(AttributeSet attrs);
    public abstract void fillValues();
    public abstract void readValues();

    public BaseWidget(Context context) {
        super(context);

    }

    public CancelMessageBoxesController.CancelMessageBox createCancelMessageBox(CancelMessageBoxesController.CancelCallback callback){
        return getCancelMessageBoxesController().createCancelMessageBox(callback);
    }

    public BaseWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @SuppressLint("NewApi")
    public BaseWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

    }

    public final void init(AttributeSet attrs)
    {
        ViewAnnotationsUtils.initLayout(this);
        ViewAnnotationsUtils.initViewMember(this, this);

        TypedArray ta = null;
        try
        {
            ta = getContext().obtainStyledAttributes(attrs, R.styleable.BaseWidget);
            displayMode = ta.getInt(0, DISPLAY_MODE_WINDOW);
        } finally
        {
            if (ta != null)
            {
                ta.recycle();
            }
        }

        postInit(attrs);
    }

    /**
     * getDeclaredFields sees only fields declared on the runtime subclass itself, not inherited
     * ones. Fields with any runtime annotation are kept; callers filter by annotation type
     * afterwards.
     */
    public final Field[] collectAnnotatedFields()
    {
        Field[] declaredFields = getClass().getDeclaredFields();

        List<Field> annotatedFields = new ArrayList<Field>();

        for (Field field : declaredFields)
        {
            if (field.getAnnotations().length > 0)
            {
                annotatedFields.add(field);
            }
        }

        return annotatedFields.toArray(new Field[annotatedFields.size()]);
    }

    public final CancelMessageBoxesController getCancelMessageBoxesController(){
        if (cancelMessageBoxes == null){
            cancelMessageBoxes = new CancelMessageBoxesController();
        }
        return cancelMessageBoxes;
    }

    public final FragmentManager getFragmentManager(){
        // Without an injected manager, the context must be a BaseFragmentActivity or the cast
        // throws ClassCastException.
        return fragmentManager != null ? fragmentManager : ((BaseFragmentActivity) getContext()).getSupportFragmentManager();
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    /**
     * Does nothing when the context is not an Activity. Otherwise it posts to the UI thread, where
     * the initialization listener is notified before fillValues runs. Because filled is set even
     * when no listener is registered, a listener set after the first fill is never called.
     */
    public final void fillValuesInUiThread(){
        if (!(getContext() instanceof Activity)){
            return;
        }
        Activity activity = (Activity) getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                if (context == null){
                    return;
                }
                notifyInitialized();
                fillValues();
            }

            private void notifyInitialized(){
                if (filled){
                    return;
                }
                filled = true;
                if (initializationListener == null){
                    return;
                }
                initializationListener.onInitialized(BaseWidget.this);
            }
        });
    }


    @Override
    public Field[] getAnnotatedFields()
    {
        if (annotatedFieldsCache == null)
        {
            annotatedFieldsCache = collectAnnotatedFields();
        }

        return annotatedFieldsCache;
    }

    public int getDisplayMode()
    {
        return displayMode;
    }

    public DialogInterface.OnDismissListener getOnDismissListener()
    {
        return dismissListener;
    }

    public boolean isContextInstanceOfBaseFragmentActivity(){
        return getContext() instanceof BaseFragmentActivity;
    }
    /**
     * False for any context that is not a BaseFragmentActivity, which turns removeHimself and
     * replaceHimself into no-ops.
     */
    public boolean isTablet(){
        if (isContextInstanceOfBaseFragmentActivity()){
            return ((BaseFragmentActivity)getContext()).isTablet();
        }else{
            return false;
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Resume events re-read field state only while the widget is shown on screen; hidden
        // widgets ignore them.
        OnResumeBroadcastReceiver.ResumeCallback resumeCallback = new OnResumeBroadcastReceiver.ResumeCallback()
        {
            @Override
            public void onResume()
            {
                if (!isShown()){
                    return;
                }
                // Читаем состояние полей
                readValues();
            }
        };
        if (resumeReceiver == null)
        {
            resumeReceiver = new OnResumeBroadcastReceiver();
        }
        resumeReceiver.setCallback(resumeCallback);

        IntentFilter filter = OnResumeBroadcastReceiver.createIntentFilter(getContext());

        // Registration is skipped while isInEditMode reports a design-tool preview.
        if (!isInEditMode())
        {
            BaseBroadcastReceiver.registerReceiver(getContext(), resumeReceiver, filter);
        }

        // Читаем состояние полей
        readValues();

        // Записываем в поля состояние
        fillValues();

        //Активируем контроллер диалоговых окон с отменой
        getCancelMessageBoxesController().activate();
    }

    @Override
    public void onDetachedFromWindow()
    {

        if (resumeReceiver != null)
        {
            BaseBroadcastReceiver.unregisterReceiver(getContext(), resumeReceiver);
        }

        //Деактивируем контроллер диалоговых окон с отменой
        getCancelMessageBoxesController().deactivate();

        super.onDetachedFromWindow();
    }

    /**
     * Forwards a dialog fragment's dismissal to the dismiss listener, passing the fragment's
     * Dialog, or null when the fragment itself is null; nothing happens without a listener.
     */
    public void onDialogDismiss(DialogFragment dialog){
        DialogInterface.OnDismissListener listener = getOnDismissListener();
        if (listener != null){
            Dialog d = null;
            if (dialog != null){
                d = dialog.getDialog();
            }
            listener.onDismiss(d);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {

        // Only Bundles shaped by onSaveInstanceState take this path: the nested parent state is
        // restored first, then the @Saved fields, and fillValues pushes the restored values into
        // the views.
        if (state instanceof Bundle)
        {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE));

            ViewAnnotationsUtils.readFieldsValuesFromBundle(bundle, this, this);

            fillValues();
        } else
        {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        // @Saved fields go in under their field names, with the parent's state nested beside them
        // for onRestoreInstanceState to unwrap.
        Bundle bundle = new Bundle();

        ViewAnnotationsUtils.writeFieldsValuesToBundle(bundle, this, this);

        bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());

        return bundle;
    }

    /**
     * Pops the activity's support back stack directly, ignoring any manager set with
     * setFragmentManager.
     */
    public void removeHimself(){
        if (isContextInstanceOfBaseFragmentActivity() && isTablet()){
            ((BaseFragmentActivity)getContext()).getSupportFragmentManager().popBackStack();
        }
    }

    public void replaceHimself(Fragment newFragment, int titleResourceId){
        replaceHimself(newFragment, titleResourceId, true);
    }

    public void replaceHimself(Fragment newFragment, String title){
        replaceHimself(newFragment, title, true);
    }

    /**
     * Replaces whatever fills containerId with newFragment and labels the breadcrumb. When
     * addToBackStack is true it records an unnamed back-stack entry, so back returns to the
     * previous content.
     */
    public void replaceHimself(Fragment newFragment, String title, boolean addToBackStack){
        if (isContextInstanceOfBaseFragmentActivity() && isTablet()){
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(containerId, newFragment);
            transaction.setBreadCrumbShortTitle(title);
            if (addToBackStack){
                transaction.addToBackStack(null);
            }
            transaction.commit();
        }
    }

    public void replaceHimself(Fragment newFragment, int titleResourceId, boolean addToBackStack){
        if (isContextInstanceOfBaseFragmentActivity() && isTablet()){
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(containerId, newFragment);
            transaction.setBreadCrumbShortTitle(titleResourceId);
            if (addToBackStack){
                transaction.addToBackStack(null);
            }
            transaction.commit();
        }
    }

    @Override
    public  Bundle saveDataState(){
        return new Bundle();
    };

    public void setDisplayMode(int displayMode)
    {
        this.displayMode = displayMode;
    }

    public void setFragmentManager(FragmentManager fragmentManager){
        this.fragmentManager = fragmentManager;
    }

    public void setInitializationListener(OnInitializedListener initializationListener){
        this.initializationListener = initializationListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener)
    {
        this.dismissListener = dismissListener;
    }

    /**
     * Called once, from the first fillValuesInUiThread run, with the widget that finished filling.
     */
    public interface OnInitializedListener{
        public void onInitialized(BaseWidget widget);
    }
}
