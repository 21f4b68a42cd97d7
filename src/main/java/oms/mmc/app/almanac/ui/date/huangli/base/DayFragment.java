/*
 * Shows one almanac day in a single AlmanacContainerView and changes the day with vertical drags
 * caught by the inner DragLayout. DragLayout decides during interception and touch handling
 * whether a gesture is a vertical drag. When that drag is released, the sign of its y velocity
 * picks startTitleAnimation (previous day) or createWaitDialog (next day). Both clamp the new
 * midnight to the HuangLiFactory range, then run setDate, onDateSelected and the change counter in
 * that order. setDate reloads AlmanacData for selectedDate and shows the red or green AlmanacView.
 * onCreate must fill selectedDate from the "ext_data" argument before onViewCreated renders it.
 */
package oms.mmc.app.almanac.ui.date.huangli.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.velviria.alg.huangli.core.HuangLiFactory;

import java.util.Calendar;

import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.lifecycle.Reloadable;
import oms.mmc.app.almanac.ui.date.huangli.layout.AlmanacContainerView;
import oms.mmc.app.almanac.ui.date.huangli.layout.AlmanacView;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.util.Logger;

public class DayFragment extends BaseHuangliFragment {

    /**
     * The one Calendar for this fragment, created in onCreate. setDate copies millis into it
     * rather than replacing it, so the reference returned by getSelectedCalendar stays current.
     */
    private Calendar selectedDate;
    /**
     * Created once in onCreateContentView and reused for every day; setDate only swaps which child
     * view is visible and what it shows.
     */
    private AlmanacContainerView dayLayout;
    /**
     * Counts successful day changes. The reload in createRotateAnimation fires only when this
     * equals 5, and the count keeps growing past that, so the reload happens at most once per
     * fragment instance.
     */
    private int pageChanges = 0;

    public static DayFragment newInstance(long oneDay) {
        DayFragment instance = new DayFragment();
        // onCreate later reads the "ext_data" long from these arguments, so the fragment must be
        // created through this method or with equivalent arguments.
        instance.setArguments(buildArguments(oneDay));
        return instance;
    }

    /**
     * Called after every accepted day change. Only the fifth call acts, and only if
     * PackageUtils.isGmPackage is true and the activity implements Reloadable. The sixth and later
     * calls do nothing because the test is for equality.
     */
    private void createRotateAnimation() {
        pageChanges += 1;
        if (pageChanges == 5) {
            if (PackageUtils.isGmPackage(getActivity())) {
                FragmentActivity activity = getActivity();
                if (activity instanceof Reloadable) {
                    ((Reloadable) activity).reload();
                }
            }
        }
    }

    protected AlmanacData getAlmanacData() {
        // Loads fresh data for selectedDate on every call, so setDate must update selectedDate
        // before calling this.
        return AlmanacDataLoader.load(getActivity(), selectedDate);
    }

    @Override
    protected View getCurrentView() {
        return dayLayout;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The drag layout is the returned root and the almanac view its only child, so the layout
        // can intercept vertical gestures before the content sees them.
        DragLayout dragLayout = new DragLayout(getActivity());

        dayLayout = new AlmanacContainerView(getActivity(), this);
        dragLayout.addView(dayLayout);
        return dragLayout;
    }

    /**
     * Tracks a single active pointer to classify a gesture as a vertical drag. Its only effect on
     * the fragment is the day change triggered on ACTION_UP in onTouchEvent.
     */
    private class DragLayout extends LinearLayout {
        /**
         * Position of the last motion event.
         */
        private float lastY;
        private float lastX;

        /**
         * ID of the active pointer. This is used to retain consistency during
         * drags/flings if multiple pointers are used.
         */
        private int activePointerId = INVALID_POINTER;

        /**
         * Sentinel value for no current active pointer.
         * Used by {@link #activePointerId}.
         */
        private static final int INVALID_POINTER = -1;

        /**
         * Determines speed during touch scrolling
         */
        private VelocityTracker velocityTracker;


        /**
         * Whether the user is actively dragging us.
         */
        private boolean dragging;

        /**
         * Whether a sideways move has ruled out dragging for this gesture.
         */
        private boolean unableToDrag;

        /**
         * Set in onMeasure to a tenth of the measured height, capped at maxDragDistance.
         */
        private int dragOffset;
        /**
         * Paging touch slop in pixels; vertical travel beyond it is what turns a gesture into a
         * drag.
         */
        private int touchSlop;
        private float initialX;
        private float initialY;
        /**
         * The constructor scales these from dp by screen density. At density 2.0, minFlingVelocity
         * is 800 px/s, maxDragDistance 32 px and minFlingDistance 50 px.
         */
        private int minFlingDistance;
        private int minFlingVelocity;
        private int maxFlingVelocity;
        private int maxDragDistance;

        public DragLayout(Context context) {
            super(context);
            setWillNotDraw(false);
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
            setFocusable(true);
            final ViewConfiguration configuration = ViewConfiguration.get(context);
            final float density = context.getResources().getDisplayMetrics().density;

            // The paging slop is used instead of the ordinary touch slop, so a drag starts only
            // after a larger movement.
            this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
            this.minFlingVelocity = (int) (400 * density);
            this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

            this.maxDragDistance = (int) (16 * density);
            this.minFlingDistance = (int) (25 * density);
        }

        /**
         * Clears both gesture flags and releases the velocity tracker. It does not touch
         * activePointerId, so callers set INVALID_POINTER themselves.
         */
        private void resetTouch() {
            dragging = false;
            unableToDrag = false;
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }

        /**
         * If the lifting pointer was the active one, tracking moves to another: index 0 hands over
         * to index 1, and any other index hands over to 0. Only lastY is re-read. The tracker is
         * cleared so the release velocity comes only from the new pointer's samples.
         */
        private void onPointerUp(MotionEvent ev) {
            final int pointerIndex = MotionEventCompat.getActionIndex(ev);
            final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
            if (pointerId == activePointerId) {
                // This was our active pointer going up. Choose a new
                // active pointer and adjust accordingly.
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                lastY = MotionEventCompat.getY(ev, newPointerIndex);
                activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                if (velocityTracker != null) {
                    velocityTracker.clear();
                }
            }
        }

        /**
         * Stops ancestors such as a scrolling parent from taking the rest of the gesture once a
         * drag has started.
         */
        private void requestParentDisallow(boolean disallow) {
            final ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(disallow);
            }
        }

        /**
         * Only the per-event vertical step matters: a dy of 4 gives false, while 7 or -7 gives
         * true.
         */
        private boolean isGutterDrag(float y, float dy) {
            return dy > 6 || dy < -6;
        }


        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Masking removes the pointer-index bits, so a pointer-up from any finger matches
            // ACTION_POINTER_UP.
            final int action = ev.getAction() & MotionEventCompat.ACTION_MASK;

            // End of gesture: all drag state is reset and the event is never intercepted, leaving
            // it to the children.
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                if (Logger.DEBUG)
                    Logger.d("Intercept done!");
                dragging = false;
                unableToDrag = false;
                activePointerId = INVALID_POINTER;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                return false;
            }

            // Once this gesture is classified, later events skip the checks below: true hands them
            // to onTouchEvent, false leaves them with the children. ACTION_DOWN is excluded so a
            // new gesture is always re-evaluated.
            if (action != MotionEvent.ACTION_DOWN) {
                if (dragging) {
                    if (Logger.DEBUG)
                        Logger.d("Intercept returning true!");
                    return true;
                }
                if (unableToDrag) {
                    if (Logger.DEBUG)
                        Logger.d("Intercept returning false!");
                    return false;
                }
            }

            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                /*
                 * Start dragging once the finger has moved far enough vertically,
                 * give up on dragging once it has moved far enough sideways.
                 */
                    final int activePointerId = this.activePointerId;
                    if (activePointerId == INVALID_POINTER) {
                        break;
                    }

                    final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                    final float x = MotionEventCompat.getX(ev, pointerIndex);
                    final float dx = x - lastX;
                    final float xDiff = Math.abs(dx);
                    final float y = MotionEventCompat.getY(ev, pointerIndex);
                    final float dy = y - lastY;
                    final float yDiff = Math.abs(y - initialY);
                    if (Logger.DEBUG)
                        Logger.d("Moved x to " + x + "," + y + " diff=" + xDiff + "," + yDiff);

                    // A nonzero vertical step of 6 px or less marks the gesture as not draggable
                    // and returns before the tracker is fed. Example: dy = 3 sets unableToDrag, so
                    // the check above returns false for the rest of this gesture until the next
                    // up, cancel or down.
                    if (dy != 0 && !isGutterDrag(lastY, dy)) {
                        Logger.e("isGutterDrag is false");
                        lastX = x;
                        lastY = y;
                        unableToDrag = true;
                        return false;
                    }

                    // yDiff is total travel from initialY, but xDiff is only the step since lastX.
                    // Example with touchSlop 16: yDiff 40 and xDiff 15 starts a drag because 20 >
                    // 15; xDiff 25 does not, and since 25 > 16 the gesture is marked unable to
                    // drag.
                    if (yDiff > touchSlop && yDiff * 0.5f > xDiff) {
                        if (Logger.DEBUG)
                            Logger.d("Starting drag!");
                        dragging = true;
                        requestParentDisallow(true);
                        lastX = x;
                        // Snaps lastY to the slop boundary on the side the finger moved, so later
                        // motion is measured from where the drag logically began.
                        lastY = dy > 0 ? initialY + touchSlop :
                                initialY - touchSlop;
                    } else if (xDiff > touchSlop) {
                        if (Logger.DEBUG)
                            Logger.d("Starting unable to drag!");
                        unableToDrag = true;
                    }

                    if (dragging) {
                        // Follow the motion event
                        lastY = y;
                    }

                    // This event then becomes the new down position
                    lastX = initialX = ev.getX();
                    lastY = initialY = ev.getY();
                    this.activePointerId = MotionEventCompat.getPointerId(ev, 0);
                    unableToDrag = false;
                    break;
                }

                // This case re-arms classification for a new gesture.
                case MotionEvent.ACTION_DOWN: {
                /*
                 * Remember location of down touch.
    			 * ACTION_DOWN always refers to pointer index 0.
    			 */
                    lastX = initialX = ev.getX();
                    lastY = initialY = ev.getY();
                    activePointerId = MotionEventCompat.getPointerId(ev, 0);
                    unableToDrag = false;
                    break;
                }

                case MotionEventCompat.ACTION_POINTER_UP:
                    onPointerUp(ev);
                    break;
            }

            // Every event seen here, including ACTION_DOWN, is fed to the tracker, so
            // onTouchEvent's release velocity includes samples from the interception phase.
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(ev);

            return dragging;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Example at density 2.0: a measured height of 1200 px gives min(120, 32) = 32.
            dragOffset = Math.min(getMeasuredHeight() / 10, maxDragDistance);

        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // A down that starts on a screen edge is refused, so this view gets none of that
            // gesture.
            if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
                return false;
            }

            final int action = ev.getAction();

            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(ev);

            switch (action & MotionEventCompat.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    lastX = initialX = ev.getX();
                    lastY = initialY = ev.getY();
                    activePointerId = MotionEventCompat.getPointerId(ev, 0);
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    // This path applies when the children did not consume the gesture. Here yDiff
                    // is the per-event step from lastY, and it only has to exceed touchSlop and
                    // xDiff, which is looser than the two-to-one rule used during interception.
                    if (!dragging) {
                        final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                        final float x = MotionEventCompat.getX(ev, pointerIndex);
                        final float dx = x - lastX;
                        final float xDiff = Math.abs(dx);
                        final float y = MotionEventCompat.getY(ev, pointerIndex);
                        final float dy = y - lastY;
                        final float yDiff = Math.abs(dy);
                        if (Logger.DEBUG)
                            Logger.d("Moved x to " + x + "," + y + " diff=" + xDiff + "," + yDiff);


                        if (yDiff > touchSlop && yDiff > xDiff) {
                            if (Logger.DEBUG)
                                Logger.d("Starting drag!");
                            dragging = true;
                            requestParentDisallow(true);
                            // As in interception, lastY is set to the slop boundary on the side of
                            // initialY that the finger moved toward.
                            lastY = y - initialY > 0 ? initialY + touchSlop :
                                    initialY - touchSlop;
                            ViewParent parent = getParent();
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(true);
                            }
                        }
                    }

                    // While dragging, lastY follows the active pointer on every move.
                    if (dragging) {
                        // Follow the motion event
                        final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                        final float y = MotionEventCompat.getY(ev, activePointerIndex);
                        lastY = y;
                    }
                    break;

                // Velocity is in px/s (units of 1000 ms), capped at maxFlingVelocity, for the
                // active pointer. Only its sign picks the direction: +900 goes to the previous
                // day, while 0 or -900 goes to the next. A release without dragging does nothing.
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        final VelocityTracker velocityTracker = this.velocityTracker;
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                        int initialVelocity = (int) VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId);
                        Logger.e("initialVelocity --- >" + initialVelocity);
                        activePointerId = INVALID_POINTER;

                        // The velocity is read before this call because resetTouch recycles the
                        // tracker.
                        resetTouch();
                        if (initialVelocity > 0) {
                            // Flinging down shows the previous day
                            DayFragment.this.startTitleAnimation();
                        } else {
                            DayFragment.this.createWaitDialog();
                        }
                    }
                    break;

                // A cancelled drag is dropped without changing the day.
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        activePointerId = INVALID_POINTER;
                        resetTouch();
                    }
                    break;
                // The newly pressed finger becomes the active pointer, and lastY moves to it so
                // the next step has no jump.
                case MotionEventCompat.ACTION_POINTER_DOWN: {
                    final int index = MotionEventCompat.getActionIndex(ev);
                    final float x = MotionEventCompat.getX(ev, index);
                    final float y = MotionEventCompat.getY(ev, index);
                    lastY = y;
                    activePointerId = MotionEventCompat.getPointerId(ev, index);
                    break;
                }
                // After a possible handoff, lastY is re-read from whichever pointer is now active.
                case MotionEventCompat.ACTION_POINTER_UP:

                    onPointerUp(ev);
                    final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                    final float y = MotionEventCompat.getY(ev, pointerIndex);
                    lastY = y;
                    break;
            }

            // Always claiming the event keeps the following moves and the up coming to this view.
            return true;
        }
    }


    /**
     * The first call made while isEnabled is true only clears the flag; every later call
     * increments currentPosition and logs paging. Each call then reloads data and chooses between
     * the two almanac views.
     */
    @Override
    public void setDate(Calendar date) {
        if (!this.isEnabled) {
            EventLogger.logHuangliPaging(getActivity(), ++this.currentPosition);
        }
        this.isEnabled = false;

        // Copying millis instead of replacing the instance keeps selectedDate shared with
        // getSelectedCalendar. onViewCreated passes selectedDate itself, which this copy handles.
        selectedDate.setTimeInMillis(date.getTimeInMillis());

        AlmanacContainerView container = dayLayout;
        AlmanacData data = getAlmanacData();

        AlmanacView visibleView;
        AlmanacView invisibleView;
        // Red when the day is a holiday but not a tiao xiu day, or when it is a public holiday;
        // otherwise green. Example: isHoliday and isTiaoXiu both true with isPublicHoliday false
        // gives green. The other view becomes INVISIBLE, so it keeps its layout space.
        if ((data.isHoliday && !data.isTiaoXiu) || data.isPublicHoliday) {
            visibleView = container.getRedAlmanacView();
            invisibleView = container.getGreenAlmanacView();
        } else {
            visibleView = container.getGreenAlmanacView();
            invisibleView = container.getRedAlmanacView();
        }
        invisibleView.setVisibility(View.INVISIBLE);
        visibleView.setVisibility(View.VISIBLE);
        visibleView.setHuangLi(data);

    }


    @Override
    public Calendar getSelectedDate() {
        // A copy, so callers cannot move this fragment's date.
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(selectedDate.getTimeInMillis());
        return result;
    }

    @Override
    public void onLeadClicked() {
        super.onLeadClicked();
        // Re-announces the current date after the base class handles the click.
        onDateSelected(selectedDate);
    }

    @Override
    protected Calendar getSelectedCalendar() {
        // Unlike getSelectedDate, this hands out the live instance that setDate keeps mutating.
        return selectedDate;
    }

    @Override
    public void refresh() {
        // The menu opens only when the lead-on tip is not due; otherwise showLeadOnTip from
        // onActivityCreated takes that place.
        if (!shouldShowLeadOn()) {
            delayedOpenMenu(dayLayout);
        }
    }

    /**
     * Moves to midnight of the next day. Past HuangLiFactory.maxTimeInMillis it only logs, and neither the date
     * nor the reload counter changes.
     */
    public void createWaitDialog() {
        // Builds midnight of the next day, whatever the current time of day: 15:30 on any day
        // becomes 00:00 of the following day. DAY_OF_MONTH addition rolls over month and year
        // ends.
        Calendar tempCal = Calendar.getInstance();
        tempCal.setTimeInMillis(selectedDate.getTimeInMillis());
        tempCal.add(Calendar.DAY_OF_MONTH, 1);
        tempCal.set(Calendar.HOUR_OF_DAY, 0);
        tempCal.set(Calendar.MINUTE, 0);
        tempCal.set(Calendar.SECOND, 0);
        tempCal.set(Calendar.MILLISECOND, 0);
        // Out of range it returns before setDate, so the date, the listeners and pageChanges all
        // stay as they were.
        if (tempCal.getTimeInMillis() > HuangLiFactory.maxTimeInMillis) {
            Logger.e("大于日期范围");
            return;
        }
        // setDate first, so the view and selectedDate are updated before listeners hear of the new
        // date and before the change is counted.
        setDate(tempCal);
        onDateSelected(tempCal);
        createRotateAnimation();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLeadOnTip(dayLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // clear() resets all fields first; setTimeInMillis then defines the full instant from the
        // argument.
        selectedDate = Calendar.getInstance();
        selectedDate.clear();
        selectedDate.setTimeInMillis(getArguments().getLong("ext_data"));
        // Listeners learn the starting date here, before any view exists.
        onDateSelected(selectedDate);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume may open the menu again through refresh.
        refresh();
    }


    /**
     * Moves to midnight of the previous day and refuses any result earlier than HuangLiFactory.minTimeInMillis.
     */
    public void startTitleAnimation() {
        // Mirror of createWaitDialog: midnight of the day before, rejected if it falls before
        // HuangLiFactory.minTimeInMillis.
        Calendar tempCal = Calendar.getInstance();
        tempCal.setTimeInMillis(selectedDate.getTimeInMillis());
        tempCal.add(Calendar.DAY_OF_MONTH, -1);
        tempCal.set(Calendar.HOUR_OF_DAY, 0);
        tempCal.set(Calendar.MINUTE, 0);
        tempCal.set(Calendar.SECOND, 0);
        tempCal.set(Calendar.MILLISECOND, 0);
        if (tempCal.getTimeInMillis() < HuangLiFactory.minTimeInMillis) {
            Logger.e("少于日期范围");
            return;
        }
        setDate(tempCal);
        onDateSelected(tempCal);
        createRotateAnimation();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // First render. It needs dayLayout from onCreateContentView and selectedDate from
        // onCreate, both of which run earlier in the fragment lifecycle.
        setDate(selectedDate);
    }

}
