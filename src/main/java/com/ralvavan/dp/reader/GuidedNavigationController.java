/*
 * Routes events between the reading-motion detector, the two guided-navigation bars and the shared
 * ReadingMotionNavigator of a ReaderActivity. A detected reading motion is stored and may show the
 * detector bar. Buttons on the detector bar then start guided navigation or start the navigator at
 * the stored motion, while the same buttons on the navigation bar step a navigator that is already
 * running. Step commands are ignored while the current layout container's animations run. Closing
 * a bar hides it, stops navigation when the navigation bar is closed, and animates the view on the
 * current page.
 */
package com.ralvavan.dp.reader;

import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.navigation.ReadingMotionDetectEvent;
import com.ralvavan.dp.reader.navigation.ReadingMotionDetector;
import com.ralvavan.dp.reader.navigation.ReadingMotionNavigator;
import com.ralvavan.dp.reader.persistance.ReaderPDFPersistance;

public class GuidedNavigationController implements
        RMNavigationBar.OnRMNavigationBarListener,
        ReadingMotionDetector.OnReadingMotionDetectorListener,
        RMDetectorBar.OnRMDetectorBarListener,
        ReadingMotionNavigator.OnReadingMotionNavigationListener {

    private ReaderActivity _controller;
    /**
     * Set by detectReadingMotion and cleared by noDetectReadingMotion; goToFirstRM reads it when
     * the detector bar sends the event.
     */
    private ReadingMotionDetectEvent _lastRMDetectEvent;

    public GuidedNavigationController(ReaderActivity controller) {
        super();

        this._controller = controller;
        this._lastRMDetectEvent = null;

    }

    public ReadingMotionDetectEvent getLastRMDetectEvent() {
        return _lastRMDetectEvent;
    }

    // ------------------------------ implements
    // RMNavigationBar.OnRMNavigationBarListener
    // --------------------------------------

    @Override
    public void goToPreviousRM(Object sender) {
        // The sender decides the action: the detector bar starts guided navigation, the navigation
        // bar steps back only if navigation is running, and any other sender is ignored.
        if (!_controller.getCurrentLayoutContainer().getAnimationsManager().isRunning()) {
            if (sender == _controller.getReaderBarManager().getRMDetectorBar()) {
                _controller.startGuidedNavigation(true);
            } else if (sender == _controller.getReaderBarManager().getRMNavigationBar()) {
                if (ReadingMotionNavigator.getInstance().isRunning())
                    ReadingMotionNavigator.getInstance().previous();
            }
        }
    }

    @Override
    public void goToNextRM(Object sender) {
        // Mirrors goToPreviousRM, but steps forward on the navigation bar.
        if (!_controller.getCurrentLayoutContainer().getAnimationsManager().isRunning()) {
            if (sender == _controller.getReaderBarManager().getRMDetectorBar()) {
                _controller.startGuidedNavigation(true);
            } else if (sender == _controller.getReaderBarManager().getRMNavigationBar()) {
                if (ReadingMotionNavigator.getInstance().isRunning())
                    ReadingMotionNavigator.getInstance().next();
            }
        }
    }

    // ------------------------------ implements
    // ReadingMotionDetector.OnReadingMotionDetectorListener
    // --------------------------------

    @Override
    public void detectReadingMotion(Object sender, ReadingMotionDetectEvent rmDetectEvent) {
        _lastRMDetectEvent = rmDetectEvent;

        // The detector bar is shown automatically only when the event did not itself start guided
        // navigation and the persisted setting allows automatic display.
        if (!rmDetectEvent.getStartGuidedNavigation()
                && ReaderPDFPersistance.getInstance(_controller).isShowRMBarAuto())
            _controller.getReaderBarManager().showDetectorGuidedNavBar(true);
    }

    @Override
    public void noDetectReadingMotion(Object sender) {
        // The stored motion is cleared together with hiding the detector bar.
        _lastRMDetectEvent = null;

        _controller.getReaderBarManager().showDetectorGuidedNavBar(false);
    }

    // ------------------------------ implements
    // RMDetectorBar.OnRMDetectorBarListener
    // --------------------------------------

    @Override
    public void goToFirstRM(Object sender) {
        if (!_controller.getCurrentLayoutContainer().getAnimationsManager().isRunning()) {
            // From the navigation bar, this restarts a running navigation at its first motion.
            // From the detector bar, it shows the navigation bar and starts at the detected
            // motion.
            if (sender == _controller.getReaderBarManager().getRMNavigationBar()) {
                if (ReadingMotionNavigator.getInstance().isRunning())
                    ReadingMotionNavigator.getInstance().goToFirstRM();
            } else if (sender == _controller.getReaderBarManager().getRMDetectorBar()) {
                _controller.getReaderBarManager().showGuidedNavBar(true);

                // Uses the index of the last detected motion, so this path expects
                // detectReadingMotion to have run since the last noDetectReadingMotion.
                ReadingMotionNavigator.getInstance()
                        .initializeWithReadingMotion(
                                _controller.getCurrentLayoutContainer(),
                                _lastRMDetectEvent.getIndexRM());

                ReadingMotionNavigator.getInstance().goToFirstRM();
            }
        }
    }

    @Override
    public void decreaseZoom() {
        // Zoom requests apply only while navigation is running, and unlike the step commands they
        // are not blocked by running animations.
        if (ReadingMotionNavigator.getInstance().isRunning())
            ReadingMotionNavigator.getInstance().decreaseZoom();
    }

    @Override
    public void increaseZoom() {
        if (ReadingMotionNavigator.getInstance().isRunning())
            ReadingMotionNavigator.getInstance().increaseZoom();
    }

    @Override
    public void goToInitialRM() {
        // The navigation bar is shown only when the navigator reports that it resumed.
        if (ReadingMotionNavigator.getInstance().resume())
            _controller.getReaderBarManager().showGuidedNavBar(true);
    }

    @Override
    public void closeBar(Object sender) {
        // Closing the navigation bar also stops the navigator; any other sender only hides the
        // detector bar.
        if (sender == _controller.getReaderBarManager().getRMNavigationBar()) {
            _controller.getReaderBarManager().showGuidedNavBar(false);
            ReadingMotionNavigator.getInstance().stop();
        } else
            _controller.getReaderBarManager().showDetectorGuidedNavBar(false);

        // The mask is removed before the move animation starts on the current page.
        _controller.getCurrentLayoutContainer().removeMask();
        String currentPageID = _controller.getCurrentLayoutContainer().getPageModel().getIndex();

        Constants.Rect relativeRectFull = new Constants.Rect(0, 0, 0.1f, 0.1f);

        _controller.startAnimationMoveTo(currentPageID, relativeRectFull, 0.9f);
    }

    // ------------------------------ implements
    // ReadingMotionNavigator.OnReadingMotionNavigationListener
    // -------------------------

    @Override
    public void onRMNavigationEnded() {
    }
}
