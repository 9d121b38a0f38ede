// Stand-in for androidx SwipeRefreshLayout: holds one scrolling child, a refreshing flag (mRefreshing) and calls its listener on a pull down.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    private boolean mRefreshing;

    private OnRefreshListener listener;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downY = -1f;
    private boolean pulling;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        circlePaint.setColor(0xFF000000);
        backgroundPaint.setColor(0xFFFFFFFF);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setColorSchemeResources(int... colorResIds) {
        if (colorResIds != null && colorResIds.length > 0) {
            // Only the first colour is used, for a still arc, where the library cycles its spinner
            // through all the given colours.
            circlePaint.setColor(getContext().getColor(colorResIds[0]));
        }
    }

    public void setProgressBackgroundColorSchemeResource(int colorRes) {
        backgroundPaint.setColor(getContext().getColor(colorRes));
    }

    /** Sets the indicator without calling the listener, as the library does. */
    public void setRefreshing(boolean refreshing) {
        if (mRefreshing == refreshing) {
            return;
        }
        mRefreshing = refreshing;
        invalidate();
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    private boolean childCanScrollUp() {
        if (getChildCount() == 0) {
            return false;
        }
        View child = getChildAt(0);
        return child.canScrollVertically(-1);
    }

    /** A child at its top may not keep this layout from taking over a pull down. */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        if (disallow && !childCanScrollUp()) {
            return;
        }
        super.requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || childCanScrollUp()) {
            downY = -1f;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && ev.getY() - downY > touchSlop) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
            return isEnabled();
        }
        // No indicator follows the finger during the pull, unlike the library, which drags and
        // grows its spinner with the move.
        if (action == MotionEvent.ACTION_MOVE) {
            if (downY >= 0 && ev.getY() - downY > touchSlop) {
                pulling = true;
            }
            return true;
        }
        if (action == MotionEvent.ACTION_UP) {
            // A pull longer than the trigger distance starts a refresh.
            float distance = downY < 0 ? 0 : ev.getY() - downY;
            boolean trigger = pulling && distance > 64 * getResources().getDisplayMetrics().density;
            pulling = false;
            downY = -1f;
            if (trigger && !mRefreshing) {
                setRefreshing(true);
                if (listener != null) {
                    listener.onRefresh();
                }
            }
            return true;
        }
        pulling = false;
        downY = -1f;
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mRefreshing) {
            // A spinner disc at the top centre while refreshing.
            float density = getResources().getDisplayMetrics().density;
            float radius = 20 * density;
            float cx = getWidth() / 2f;
            float cy = 16 * density + radius;
            canvas.drawCircle(cx, cy, radius, backgroundPaint);
            // A fixed three-quarter arc that never turns, unlike the library's animated progress
            // spinner.
            canvas.drawArc(cx - radius / 2, cy - radius / 2, cx + radius / 2, cy + radius / 2, 0, 270, false, circlePaint);
        }
    }
}
