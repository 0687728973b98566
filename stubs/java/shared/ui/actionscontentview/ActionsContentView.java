// Stand-in for ActionsContentView (shared.ui.actionscontentview), a source-only library no Maven
// registry serves: only the members this app's tablet screens call. A ViewGroup of two children:
// the first is the actions pane (the menu), laid at the left edge in its own layout width; the
// second is the content, laid over it. With the content shown, the content starts
// getActionsSpacingWidth() from the left edge, so that much of the actions pane stays in view;
// with the actions shown, the content moves right to getSpacingWidth() (the actions pane's full
// width), is dimmed by the fade value and runs off the right edge. Switching is immediate (no
// fling animation); the listener hears of each switch on the next pass of the view's message queue.
package shared.ui.actionscontentview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ActionsContentView extends ViewGroup {

    /** Told when a switch between actions and content starts and when it is done. */
    public interface OnActionsContentListener {
        void onContentStateInAction(ActionsContentView v, boolean isContentShowing);

        void onContentStateChanged(ActionsContentView v, boolean isContentShown);
    }

    private static final int DEFAULT_FADE_VALUE = 100;
    private static final int DEFAULT_FLING_DURATION = 250;

    private final Paint fadePaint = new Paint();
    private boolean actionsShown;
    private int actionsSpacingWidth = -1;
    private int fadeValue = DEFAULT_FADE_VALUE;
    private int flingDuration = DEFAULT_FLING_DURATION;
    private OnActionsContentListener listener;

    public ActionsContentView(Context context) {
        this(context, null);
    }

    public ActionsContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionsContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fadePaint.setColor(0xFF000000);
    }

    public void setOnActionsContentListener(OnActionsContentListener listener) {
        this.listener = listener;
    }

    public boolean isActionsShown() {
        return actionsShown;
    }

    public void showActions() {
        switchTo(true);
    }

    public void showContent() {
        switchTo(false);
    }

    /** Full width of the actions pane: its layout width, else its measured width. */
    public int getSpacingWidth() {
        final View actions = getActionsView();
        if (actions == null) {
            return 0;
        }
        final ViewGroup.LayoutParams params = actions.getLayoutParams();
        if (params != null && params.width > 0) {
            return params.width;
        }
        return actions.getMeasuredWidth();
    }

    /** Width of the actions pane left in view beside the content; getSpacingWidth() until set. */
    public int getActionsSpacingWidth() {
        return actionsSpacingWidth < 0 ? getSpacingWidth() : actionsSpacingWidth;
    }

    public void setActionsSpacingWidth(int width) {
        if (width == actionsSpacingWidth) {
            return;
        }
        actionsSpacingWidth = Math.max(0, width);
        requestLayout();
        invalidate();
    }

    /** Alpha (0..255) of the shade over the content while the actions are shown. */
    public int getFadeValue() {
        return fadeValue;
    }

    public void setFadeValue(int value) {
        fadeValue = Math.max(0, Math.min(255, value));
        invalidate();
    }

    /** Kept for callers that save and restore it; the stand-in switches without animation. */
    public int getFlingDuration() {
        return flingDuration;
    }

    public void setFlingDuration(int duration) {
        flingDuration = duration;
    }

    private View getActionsView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View getContentView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void switchTo(final boolean showActions) {
        if (listener != null) {
            listener.onContentStateInAction(this, !showActions);
        }
        if (actionsShown != showActions) {
            actionsShown = showActions;
            requestLayout();
            invalidate();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onContentStateChanged(ActionsContentView.this, !showActions);
                }
            }
        });
    }

    private int contentLeft() {
        return actionsShown ? Math.max(getSpacingWidth(), getActionsSpacingWidth()) : getActionsSpacingWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        final View actions = getActionsView();
        if (actions != null) {
            final ViewGroup.LayoutParams params = actions.getLayoutParams();
            final int actionsWidth = params != null && params.width > 0 ? Math.min(params.width, width) : width;
            actions.measure(MeasureSpec.makeMeasureSpec(actionsWidth, MeasureSpec.EXACTLY), childHeightSpec);
        }
        final View content = getContentView();
        if (content != null) {
            final int contentWidth = Math.max(0, width - getActionsSpacingWidth());
            content.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final View actions = getActionsView();
        if (actions != null) {
            actions.layout(0, 0, actions.getMeasuredWidth(), actions.getMeasuredHeight());
        }
        final View content = getContentView();
        if (content != null) {
            final int left = contentLeft();
            content.layout(left, 0, left + content.getMeasuredWidth(), content.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        final View content = getContentView();
        if (actionsShown && content != null && fadeValue > 0 && contentLeft() > getActionsSpacingWidth()) {
            fadePaint.setAlpha(fadeValue);
            canvas.drawRect(content.getLeft(), content.getTop(), content.getRight(), content.getBottom(), fadePaint);
        }
    }
}
