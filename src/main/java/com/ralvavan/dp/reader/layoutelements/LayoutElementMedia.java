/*
 * Base for sound-based elements that sends playback events to registered listeners and shares a
 * static per-channel table, so that only one element holds a channel at a time. When an element
 * takes a channel through subscribeChannelAccess, the element that held it before is reset.
 * Unsubscribing clears the entry only when the caller is the current holder. When the MediaPlayer
 * finishes, a non-looping element gives up its channel, the description's FinishedMedia actions
 * run, and then listeners get onCompletion. destroy marks the element as unloaded and removes
 * every listener.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.media.MediaPlayer;

import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementMediaVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.utils.EventListenerList;

import java.util.EventListener;
import java.util.Hashtable;
import java.util.List;

/**
 * This class is the base class allowing to define a class using media.
 * It lets subscribe access of a {@link MediaPlayer} and define channel to avoid different
 * medias to be played on the same time.
 */
public abstract class LayoutElementMedia<T extends LESoundDescription> extends SyncLoadLayoutElement<T> 
implements MediaPlayer.OnCompletionListener, LEMediaActionControl  {

    /**
     * Starts true; goToMedia sets it to match whether the action plays, and isAllowedAutoStart
     * exposes it.
     */
    private boolean allowAutoStart = true;

    /**
     * Static, so the table is shared by every media element: the channel ID maps to the element
     * holding that channel.
     */
    private static Hashtable<Integer, LayoutElementMedia<LESoundDescription>> _currentPlaying = new Hashtable<Integer, LayoutElementMedia<LESoundDescription>>();
    private EventListenerList _mediaListeners = new EventListenerList();
    /**
     * Set to true by destroy and never cleared in this class, so subclasses can tell that the
     * element was unloaded.
     */
    protected boolean hasBeenUnload = false;


    public LayoutElementMedia(Context context) {
        super(context);
    }

    /**
     * Returning false means loading this element is not treated as taking time.
     */
    @Override
    public boolean needTimeToLoad() {
        return false;
    }
    
    // ///////////////////
    // LISTENER
    // ///////////////////
    public interface MediaEventListener extends EventListener {

        public void onStart(LayoutElementMedia<?> layoutElementMedia,
                LESoundDescription soundDescription);

        public void onCompletion(LayoutElementMedia<?> layoutElementMedia,
                LESoundDescription soundDescription);

        public void onPause(LayoutElementMedia<?> layoutElementMedia,
                LESoundDescription soundDescription);

        public void onStop(LayoutElementMedia<?> layoutElementMedia,
                LESoundDescription soundDescription);

    }

    public void addMediaEventListener(MediaEventListener mediaListener) {
        if (mediaListener != null)
            _mediaListeners.add(MediaEventListener.class, mediaListener);
    }

    /**
     * Each perform method takes a snapshot of the listeners and passes this element with its
     * description, cast to LESoundDescription; the cast holds because T extends
     * LESoundDescription.
     */
    protected void performStarted() {
        MediaEventListener[] listeners = _mediaListeners
                .getListeners(MediaEventListener.class);
        for (MediaEventListener l : listeners)
            l.onStart(this, (LESoundDescription) getLayoutElementDescription());
    }

    protected void performCompleted() {
        MediaEventListener[] listeners = _mediaListeners
                .getListeners(MediaEventListener.class);
        for (MediaEventListener l : listeners)
            l.onCompletion(this,
                    (LESoundDescription) getLayoutElementDescription());
    }

    protected void performPaused() {
        MediaEventListener[] listeners = _mediaListeners
                .getListeners(MediaEventListener.class);
        for (MediaEventListener l : listeners)
            l.onPause(this, (LESoundDescription) getLayoutElementDescription());
    }

    protected void performStopped() {
        MediaEventListener[] listeners = _mediaListeners
                .getListeners(MediaEventListener.class);
        for (MediaEventListener l : listeners)
            l.onStop(this, (LESoundDescription) getLayoutElementDescription());
    }

    public void setAllowedStart(boolean allowAutoStart) {
        this.allowAutoStart = allowAutoStart;
    }

    public boolean isAllowedAutoStart() {
        return allowAutoStart;
    }

    // ///////////////////////
    // Get / set sound access
    // ///////////////////////
    protected static void subscribeChannelAccess(int channelID,
            LayoutElementMedia<?> layoutElement) {
        // -1 = no channel
        if (channelID == -1) return;
        
        // If a different element holds the channel, it is reset before being replaced. For
        // example, if A holds channel 2 and B subscribes, A.resetMedia() runs and then 2 maps to
        // B; if A subscribes again, it is not reset.
        if (_currentPlaying.get(channelID) != null && _currentPlaying.get(channelID) != layoutElement){
            _currentPlaying.get(channelID).resetMedia();
        }
            
        
        // The cast is unchecked and only fits the table's generic type.
        _currentPlaying.put(channelID, (LayoutElementMedia<LESoundDescription>) layoutElement);
    }

    protected static void unsubscribeChannelAccess(int channelID,
            LayoutElementMedia<?> layoutElement) {
        // -1 = no channel
        if (channelID == -1) return;
        // Is the object currently playing ? Remove him
        if (_currentPlaying.get(channelID) != null && _currentPlaying.get(channelID) == layoutElement) {
            // Removing only the entry that matches the caller means a late unsubscribe from an
            // element that already lost the channel cannot evict the newer holder.
            _currentPlaying.remove(channelID);
        }
    }

    protected static boolean isChannelAccessSubscribed(int channelID,
            LayoutElementMedia<?> layoutElement) {
        // -1 = no channel
        if (channelID == -1) return false;
        // The result is true only for the current holder; channel -1 always returns false.
        if (_currentPlaying.get(channelID) != null) {
            if (_currentPlaying.get(channelID) == layoutElement){
                return true;
            }
        }
        return false;
    }
         
    public void goToMedia(AveActionMediaGoTo aveAction){
        int position = aveAction.getTargetPosition();
        // The seek happens before the start or pause, so playback resumes from the target
        // position, and the auto-start flag follows the action's playing state.
        goToMedia(position);
        if (aveAction.isPlaying()){
            setAllowedStart(true);
            startMedia();

        } else{
            setAllowedStart(false);
            pauseMedia();
        }
    }
    
    /**
     * Sent when the media is finished
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Removing media for channel
        if (!((LESoundDescription) _layoutElementDescription).isLoop())
            unsubscribeChannelAccess(((LESoundDescription) _layoutElementDescription).getChannel(), this);

        // Dispatch action when finished
        List<AveActionDescription> aveActions = ((LESoundDescription) _layoutElementDescription)
                .getAveActions(AveActionDescription.TriggerType.FinishedMedia);
        // FinishedMedia actions run in list order before listeners are notified; a looping element
        // skips the unsubscribe above and keeps its channel.
        for (AveActionDescription aveAction : aveActions) {
            performOnAveAction(aveAction);
        }
        
        performCompleted();
    }


    @Override
    public void destroy() {
        // The flag is set before the listeners are cleared, so any later check by a subclass sees
        // the element as unloaded.
        hasBeenUnload = true;
        
        MediaEventListener[] listeners = _mediaListeners.getListeners(MediaEventListener.class);
        // The loop walks a snapshot array returned by getListeners and removes each listener from
        // the list.
        for (MediaEventListener l : listeners) {
            _mediaListeners.remove(MediaEventListener.class, l);
        }
    }

    @Override
    public void accept(LayoutElementVisitor v) {
        // Media-aware visitors get the media-typed visit(this); any other visitor goes to the
        // superclass's accept.
        if (v instanceof LayoutElementMediaVisitor) {
            ((LayoutElementMediaVisitor)v).visit(this);
        } else {
            super.accept(v);
        }
    }
}
