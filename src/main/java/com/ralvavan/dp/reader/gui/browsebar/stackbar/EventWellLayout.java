package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.model.Constants.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Event well that dispatches touch gestures to the registered views
 */
public class EventWellLayout extends FrameLayout implements OnScaleGestureListener, OnGestureListener, OnDoubleTapListener {

    /**
     * Set when a pinch ends and cleared by the next single-pointer event, so taps and scrolls
     * arriving right after a scale are ignored instead of reaching the views.
     */
    private boolean isScaleEnded = false;

    // Les listes des views qui souhaitent recevoir des évènnements pour différentes action
    private List<ITouchEventWell> _viewsWantEvents = new ArrayList<ITouchEventWell>();

    // Les views prioritaires pour différent gestes
    private ITouchEventWell _scalePriorityView;
    /**
     * Views holding the horizontal and vertical scroll for the current gesture; both are reset
     * when a new scroll starts and may refer to the same view.
     */
    private ITouchEventWell _scrollHorizontalPriorityView;
    private ITouchEventWell _scrollVerticalPriorityView;

    // Detector pour la multi-touch et les différents event
    private ScaleGestureDetector _scaleDetector;
    private GestureDetector _gestureDetector;

    // Indique si c'est le premier scroll
    private boolean _firstScroll;

    public EventWellLayout(Context context) {
        super(context);

        // Wrapped so the list can be touched from more than one thread, but iteration in the
        // callbacks below is not synchronized on it.
        _viewsWantEvents = Collections.synchronizedList(_viewsWantEvents);

        _scalePriorityView = null;
        _scrollHorizontalPriorityView = null;
        _scrollVerticalPriorityView = null;

        _scaleDetector = new ScaleGestureDetector(getContext(), this);
        _gestureDetector = new GestureDetector(getContext(), this);
        _gestureDetector.setOnDoubleTapListener(this);

        _firstScroll = true;

        buildUI();
    }

    private void buildUI() {
        setBackgroundColor(0x00000000);
    }

    /**
     * Ajout la liste des views qui pourront recevoir des évènnements, elles seront prioritaires dans l'ordre
     * 
     * @param views
     */
    public void setViewToReceiveEventsInOrder(List<ITouchEventWell> views) {
        // Replaces the synchronized list with the caller's list as is; the caller's order becomes
        // the priority order and later adds modify that list.
        _viewsWantEvents = views;
    }

    /**
     * Ajout une view aux views qui peuvent recevoir les évènnements, elle sera prioritaire aux autre
     * 
     * @param view
     */
    public void addViewToReceiveEvents(ITouchEventWell view) {
        if (view != null) {
            // Inserted at index 0, so the most recently added view is asked first.
            _viewsWantEvents.add(0, view);
        }
    }

    /**
     * Supprime les view qui recoivent les évènnement
     */
    public void clearViewsToReceiveEvents() {
        _viewsWantEvents.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The end of a single-finger gesture closes any scroll and sends TouchUp before the
        // detectors see the event, so views learn the scroll ended even if the detector consumes
        // the up.
        if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_UP) {
            // Si une action nécéssite de choper le TouchUp on lève l'évènement
            endScroll();
            touchUp(new Point((int) event.getX(), (int) event.getY()));
        }

        boolean isHandledEvent = false;

        // Si l'utilisateur touche l'écran à plusieurs doigt, c'est un scale
        if (event.getPointerCount() > 1) {
            // With more than one pointer only the scale detector is fed, so the gesture detector
            // never sees multi-touch moves.
            isHandledEvent = _scaleDetector.onTouchEvent(event);
        }
        // Si l'utilisateur touche l'écran avec un doigt c'est un évennement simple gérée par le _gestureDetector
        else if (event.getPointerCount() == 1) {
            isHandledEvent = _gestureDetector.onTouchEvent(event);
            // The first single-pointer event after a pinch clears the flag, so only that event is
            // suppressed by onSingleTapUp and onScroll.
            if (isScaleEnded) {
                isScaleEnded = false;
            }
        }

        return isHandledEvent;
    }

    public void touchUp(Point p) {
        // Si un scrollH est en cours on lève un évennement touche up
        if (_scrollHorizontalPriorityView != null) {
            // Only one view gets TouchUp; when both scroll owners are set the horizontal one wins.
            _scrollHorizontalPriorityView.beginGesture(GestureType.TouchUp, GestureDirection.None, p);
        }
        // Si un scrollV est en cours on lève un évennement touche up
        else if (_scrollVerticalPriorityView != null) {
            _scrollVerticalPriorityView.beginGesture(GestureType.TouchUp, GestureDirection.None, p);
        }
    }

    @Override
    public boolean onDown(MotionEvent event) {
        for (ITouchEventWell view : _viewsWantEvents) {
            if (view != null && view.beginGesture(GestureType.OnDown, GestureDirection.None, new Point((int) event.getX(), (int) event.getY()))) {
                break;
            }
        }

        // Always true so the gesture detector keeps tracking the gesture even when no view claimed
        // OnDown.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        boolean handled = false;
        if (!isScaleEnded) {
            for (ITouchEventWell view : _viewsWantEvents) {
                if (view != null) {
                    handled = view.beginGesture(GestureType.SingleTapUp, GestureDirection.None, new Point((int) event.getX(), (int) event.getY()));
                    if (handled) {
                        break;
                    }
                }
            }
        }
        return handled;
    }

    public void endScroll() {
        // The next onScroll will pick owners again from scratch.
        _firstScroll = true;

        // On lève label de fin de scroll
        if (_scrollHorizontalPriorityView != null) {
            _scrollHorizontalPriorityView.endGesture(GestureType.ScrollHorizontal, GestureDirection.None);
        }
        if (_scrollVerticalPriorityView != null) {
            _scrollVerticalPriorityView.endGesture(GestureType.ScrollVertical, GestureDirection.None);
        }
    }

    /**
     * Picks the horizontal scroll owner and returns whether any view took it. A vertical owner is
     * reused first so a diagonal drag stays on one view; that reuse counts as handled whatever
     * beginGesture returns.
     */
    public boolean dispatchScrollX(float distanceX, Point p) {
        boolean isHandledEventScrollH = false;

        // Direction de Scroll horizontal
        GestureDirection direction = GestureDirection.None;
        // Scroll distances are last minus current position, so a negative distanceX means the
        // finger moved right.
        if (distanceX < 0) {
            direction = GestureDirection.Right;
        }
        else if (distanceX > 0) {
            direction = GestureDirection.Left;
        }

        // On cherche une view à qui donné le scroll
        _scrollHorizontalPriorityView = null;

        // On test la dernière view qui avait l'exclusivité des scrollV, comme ça le scroll peut continuer en diagonal
        if (_scrollVerticalPriorityView != null) {
            _scrollHorizontalPriorityView = _scrollVerticalPriorityView;
            _scrollHorizontalPriorityView.beginGesture(GestureType.ScrollHorizontal, direction, p);
            isHandledEventScrollH = true;
        }

        // On cherche dans les view ajoute qui veut l'évènnement de scroll par ordre d'insertion
        if (_scrollHorizontalPriorityView == null) {
            // Otherwise the first view in list order that accepts ScrollHorizontal becomes owner;
            // if none accepts, the owner stays null.
            for (ITouchEventWell view : _viewsWantEvents) {
                if (view != null) {
                    isHandledEventScrollH = view.beginGesture(GestureType.ScrollHorizontal, direction, p);
                    if (isHandledEventScrollH) {
                        _scrollHorizontalPriorityView = view;
                        break;
                    }
                }
            }
        }

        return isHandledEventScrollH;
    }

    /**
     * Mirror of dispatchScrollX for the vertical axis; a negative distanceY means the finger moved
     * down.
     */
    public boolean dispatchScrollY(float distanceY, Point p) {
        boolean isHandledEventScrollV = false;

        // Direction de Scroll vertical
        GestureDirection direction = GestureDirection.None;
        if (distanceY < 0) {
            direction = GestureDirection.Bottom;
        }
        else if (distanceY > 0) {
            direction = GestureDirection.Top;
        }

        // On cherche une view à qui donné le scroll
        _scrollVerticalPriorityView = null;

        // On test la dernière view qui avait l'exclusivité des scrollH, comme ça le scroll peut continuer en diagonal
        if (_scrollHorizontalPriorityView != null) {
            // Reuses the horizontal owner so a diagonal drag stays on one view, counted as handled
            // regardless of beginGesture.
            _scrollVerticalPriorityView = _scrollHorizontalPriorityView;
            _scrollVerticalPriorityView.beginGesture(GestureType.ScrollVertical, direction, p);
            isHandledEventScrollV = true;
        }

        // On cherche dans les view ajoute qui veut l'évènnement de scroll par ordre d'insertion
        if (_scrollVerticalPriorityView == null) {
            for (ITouchEventWell view : _viewsWantEvents) {
                if (view != null) {
                    isHandledEventScrollV = view.beginGesture(GestureType.ScrollVertical, direction, p);
                    if (isHandledEventScrollV) {
                        _scrollVerticalPriorityView = view;
                        break;
                    }
                }
            }
        }

        return isHandledEventScrollV;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean handled = true;

        // While the post-scale flag is set the scroll is swallowed and reported handled.
        if (!isScaleEnded) {
            boolean isHandledEventScrollH = false;
            boolean isHandledEventScrollV = false;

            Point p = new Point((int) e2.getX(), (int) e2.getY());

            // Si c'est le premier scroll depuis la levé de doigt ou le début de scroll
            if (_firstScroll) {
                // Owners are chosen only on the first scroll of a gesture; later moves go straight
                // to the chosen views.
                _scrollHorizontalPriorityView = null;
                _scrollVerticalPriorityView = null;

                // On regarde si le mouvement est diagonal, le mouvement le plus grand gagne l'exclusivité de l'évènnement
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    // Mouvement vers la droite et gauche
                    isHandledEventScrollH = dispatchScrollX(distanceX, p);
                    // The dominant axis is dispatched first, so its owner is the one the second
                    // axis reuses. For example distanceX 12 and distanceY 3 picks a horizontal
                    // view, then gives it the vertical scroll too.
                    isHandledEventScrollV = dispatchScrollY(distanceY, p);
                }
                else {
                    // Mouvement haut et bas
                    isHandledEventScrollV = dispatchScrollY(distanceY, p);
                    isHandledEventScrollH = dispatchScrollX(distanceX, p);
                }
                _firstScroll = false;
            }

            // Si une view à l'exclusivité du scrollH
            if (_scrollHorizontalPriorityView != null) {
                // On SCROLL HORIZONTAL
                isHandledEventScrollH = _scrollHorizontalPriorityView.scrollHorizontal(e2, distanceX);
                // When the owner can no longer scroll, ownership is searched again, which may hand
                // the scroll to another view in the middle of the gesture.
                if (!isHandledEventScrollH) {
                    // Si il n'y a plus de contenu à scroller on cherche une autre view
                    isHandledEventScrollH = dispatchScrollX(distanceX, p);
                }
            }

            // Si une view à l'exclusivité du scrollV
            if (_scrollVerticalPriorityView != null) {
                // On SCROLL VERTICAL
                isHandledEventScrollV = _scrollVerticalPriorityView.scrollVertical(e2, distanceY);
                if (!isHandledEventScrollV) {
                    // Si il n'y a plus de contenu à scroller on cherche une autre view
                    isHandledEventScrollV = dispatchScrollY(distanceY, p);
                }
            }

            // L'event sera considéré comme traité si l'un des mouvement est traité
            handled = isHandledEventScrollH || isHandledEventScrollV;
        }

        return handled;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only one view ever flings: the shared owner, or the single owner of one axis. When two
        // different views own the two axes, the fling is reported unhandled.
        boolean handled = true;

        // Si les deux scrolls sont sur la même view
        if (_scrollHorizontalPriorityView == _scrollVerticalPriorityView && _scrollHorizontalPriorityView != null) {
            _scrollHorizontalPriorityView.fling(velocityX, velocityY);
        }
        // Si le scroll H est actif mais pas le V
        else if (_scrollHorizontalPriorityView != null && _scrollVerticalPriorityView == null) {
            _scrollHorizontalPriorityView.fling(velocityX, velocityY);
        }
        // Si le scroll V est actif mais pas le H
        else if (_scrollHorizontalPriorityView == null && _scrollVerticalPriorityView != null) {
            _scrollVerticalPriorityView.fling(velocityX, velocityY);
        }
        else {
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        boolean isHandledEvent = false;
        if (_scalePriorityView != null) {
            // ON SCALE
            isHandledEvent = _scalePriorityView.scale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        }
        return isHandledEvent;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // on boucle sur les vue où l'on pourrait avoir un scale, la première view qui répond
        for (ITouchEventWell view : _viewsWantEvents) {
            // Unlike the other loops this one has no null check, so the list must not hold null
            // while a pinch starts. If no view accepts, the scale priority view stays null and
            // onScale does nothing.
            if (view.beginGesture(GestureType.Scale, GestureDirection.None, new Point((int) detector.getFocusX(), (int) detector.getFocusY()))) {
                _scalePriorityView = view;
                break;
            }
        }

        // Returning true keeps the detector sending scale events even when no view took the pinch.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // On lève l'evennement de Fin de scale
        if (_scalePriorityView != null) {
            _scalePriorityView.endGesture(GestureType.Scale, GestureDirection.None);
        }
        _scalePriorityView = null;

        // Flag utilisé pour ignorer les taps et les scrolls juste après un SCALE
        isScaleEnded = true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        for (ITouchEventWell view : _viewsWantEvents) {
            if (view != null && view.beginGesture(GestureType.DoubleTap, GestureDirection.None, new Point((int) event.getX(), (int) event.getY()))) {
                break;
            }
        }

        // Returning false lets the gesture detector go on to the other double-tap callbacks.
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        boolean handled = false;
        if (!isScaleEnded) {
            for (ITouchEventWell view : _viewsWantEvents) {
                if (view != null) {
                    handled = view.beginGesture(GestureType.SingleTapUpConfirmed, GestureDirection.None, new Point((int) e.getX(), (int) e.getY()));
                    if (handled) {
                        break;
                    }
                }
            }
        }
        return handled;
    }
}
