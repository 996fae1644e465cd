/*
 * Stand-in for kankan.wheel.widget.WheelView of the obfuscated (shrunk) android-wheel library,
 * written for this project. A small vertical picker: it shows visibleItems rows from its adapter,
 * centred on the current item (the other rows dimmed). A vertical drag moves one item per row
 * height, a fling moves on a few more, and a tap on another row selects it. Each drag, fling or
 * tap reports scroll started (d.a) and finished (d.b); every change of the current item is
 * reported to the changed listeners (b.a). Rows are built at the next layout, so the adapter may
 * be set before its data is ready.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends LinearLayout {
    private kankan.wheel.widget.a.b adapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    private final List<b> changedListeners = new ArrayList<b>();
    private final List<d> scrollListeners = new ArrayList<d>();
    private final List<View> rows = new ArrayList<View>();
    private boolean rowsDirty = true;

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downY, lastY, dragRemainder;
    private boolean scrolling = false;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        rowsChanged();
    }

    public void setViewAdapter(kankan.wheel.widget.a.b adapter) {
        this.adapter = adapter;
        rowsChanged();
    }

    /** Adds a listener for changes of the current item. */
    public void a(b listener) {
        changedListeners.add(listener);
    }

    /** Adds a listener for scroll start and end. */
    public void a(d listener) {
        scrollListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Selects item index (kept within the adapter's range) and tells the changed listeners. */
    public void setCurrentItem(int index) {
        if (adapter != null) {
            int count = adapter.a();
            if (count <= 0) return;
            index = Math.max(0, Math.min(count - 1, index));
        } else {
            index = Math.max(0, index);
        }
        if (index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        for (b listener : new ArrayList<b>(changedListeners)) listener.a(this, old, index);
        rowsChanged();
    }

    private void rowsChanged() {
        rowsDirty = true;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (rowsDirty) buildRows();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Fills the visible slots; slots before the first or after the last item stay blank. */
    private void buildRows() {
        rowsDirty = false;
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.a();
        if (count <= 0) return;
        int first = currentItem - visibleItems / 2;
        for (int slot = 0; slot < visibleItems; slot++) {
            int index = first + slot;
            boolean inRange = index >= 0 && index < count;
            View convertView = slot < rows.size() ? rows.get(slot) : null;
            View row = adapter.a(inRange ? index : currentItem, convertView, this);
            if (row == null) continue;
            if (slot < rows.size()) rows.set(slot, row); else rows.add(row);
            row.setVisibility(inRange ? VISIBLE : INVISIBLE);
            row.setAlpha(index == currentItem ? 1f : 0.4f);
            ViewGroup.LayoutParams params = row.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            addViewInLayout(row, -1, params, true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) return false;
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
                velocityTracker.clear();
                velocityTracker.addMovement(event);
                downY = lastY = y;
                dragRemainder = 0;
                scrolling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) velocityTracker.addMovement(event);
                if (!scrolling && Math.abs(y - downY) > touchSlop) {
                    scrolling = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    scrollStarted();
                }
                if (scrolling) {
                    dragRemainder += lastY - y;
                    lastY = y;
                    int rowHeight = rowHeight();
                    int steps = (int) (dragRemainder / rowHeight);
                    if (steps != 0) {
                        dragRemainder -= steps * rowHeight;
                        setCurrentItem(currentItem + steps);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (scrolling) {
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                        velocityTracker.computeCurrentVelocity(1000);
                        float velocity = velocityTracker.getYVelocity();
                        if (Math.abs(velocity) > minFlingVelocity) {
                            // Moves on as far as the finger would go in a third of a second.
                            setCurrentItem(currentItem + Math.round(-velocity / 3f / rowHeight()));
                        }
                    }
                    scrollFinished();
                } else {
                    int target = itemAt(y);
                    if (target >= 0 && target != currentItem) {
                        scrollStarted();
                        setCurrentItem(target);
                        scrollFinished();
                    }
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) scrollFinished();
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void endTouch() {
        scrolling = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void scrollStarted() {
        for (d listener : new ArrayList<d>(scrollListeners)) listener.a(this);
    }

    private void scrollFinished() {
        for (d listener : new ArrayList<d>(scrollListeners)) listener.b(this);
    }

    /** The item shown in the row under y, or -1 for none or a blank slot. */
    private int itemAt(float y) {
        int first = currentItem - visibleItems / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            if (row.getVisibility() == VISIBLE && y >= row.getTop() && y < row.getBottom()) {
                return first + i;
            }
        }
        return -1;
    }

    private int rowHeight() {
        if (getChildCount() > 0 && getChildAt(0).getHeight() > 0) return getChildAt(0).getHeight();
        if (getHeight() > 0) return Math.max(1, getHeight() / visibleItems);
        return Math.max(1, (int) (48 * getResources().getDisplayMetrics().density));
    }
}
