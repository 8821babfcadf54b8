package com.ralvavan.stats;

import android.content.Context;
import android.util.Log;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.tasks.TasksManager;
import com.ralvavan.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Collects page, media, link, launch and order events and posts one operation per registered stats
 * type on a serial task queue. Events that fail to send are queued and written to
 * "statistics.stat" by storeStats() for the next launch.
 */
public class StatsController {

    /**
     * Process-wide instance created lazily by getInstance(); the unsynchronized check can build
     * two controllers if first called from two threads at once.
     */
    private static StatsController _statsController;

    static {
        // Register the factories.
        StatOperationFactory.register(StatsType.RALVAVAN, new RalvavanStatOperationFactory());
        // Every StatsType except DISABLED gets a factory here, so StatOperationFactory.create can
        // build an operation for any enabled registration.
        StatOperationFactory.register(StatsType.URL, new URLBasedStatOperationFactory());
        StatOperationFactory.register(StatsType.XITI, new XitiStatOperationFactory());
        StatOperationFactory.register(StatsType.GOOGLE, new GoogleAnalyticsStatOperationFactory());
        StatOperationFactory.register(StatsType.ATXITI, new ATXitiStatOperationFactory());
    }

    /**
     * Holds the application context, so this long-lived singleton does not keep an activity alive.
     */
    private Context _context;
    private TasksManager _tasksManager;
    private String _statsId;
    /**
     * Keyed by type, so registering the same type twice replaces its settings instead of sending
     * each event twice.
     */
    private HashMap<StatsType, StatSettings> _currentSettings = new HashMap<StatsType, StatSettings>();

    /**
     * Failed events saved as restorable maps; concurrent because the completion and exception
     * listeners add to it while other code may be iterating or replacing it.
     */
    private ConcurrentLinkedQueue<HashMap<String, Object>> stats;
    /**
     * The page being read; its "dur" is only computed when it is sealed by the next page change or
     * by register/unregister.
     */
    private StatEvent currentPageEvent;

    public StatsController(Context ctx){
        _context = ctx.getApplicationContext();
        _tasksManager = new TasksManager();
        // restoreStats() must run before the size check below, since it is what assigns the queue
        // and leaves it non-null.
        restoreStats();

        if (stats.size() > 0) {
            // Replays events left over from a previous session as soon as the controller exists.
            sendPendingEvents();
        }
    }

    public StatEvent getCurrentPageEvent() {
        return currentPageEvent;
    }

    public void setCurrentPageEvent(StatEvent currentPageEvent) {
        this.currentPageEvent = currentPageEvent;
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static StatsController getInstance(Context ctx) {
        if (_statsController == null)
            _statsController = new StatsController(ctx);

        return _statsController;
    }

    /**
     * Permet de restaurer les statistiques qui auraient pu être stockées dans une session
     * précédente.
     */
    public void restoreStats(){
        // The same file name is used by storeStats() and cleanStats(); changing it in one place
        // orphans saved data.
        File statFile = _context.getFileStreamPath("statistics.stat");
        if(!statFile.exists())
        {
            stats = new ConcurrentLinkedQueue<HashMap<String, Object>>();
            return;
        }

        FileInputStream fOut = null;
        ObjectInputStream os = null;
        try {

            fOut = _context.openFileInput("statistics.stat");
            os = new ObjectInputStream(fOut);

            // Unchecked cast: a file written by another build with different classes ends up in
            // the ClassNotFoundException branch and leaves stats null.
            stats = (ConcurrentLinkedQueue<HashMap<String, Object>>) os.readObject();
        } catch (ClassNotFoundException e) {

            e.printStackTrace();
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (StreamCorruptedException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
        finally {
            try {

                if(fOut != null)
                    fOut.close();
                if(os != null)
                    os.close();
            } catch (IOException e) {
                Log.e("DPStats", "Can not store data");
            }
        }

        // Unreadable file: start with an empty queue
        if (stats == null) {
            // Any read failure falls through to here, so stats is never null once this method
            // returns.
            stats = new ConcurrentLinkedQueue<HashMap<String, Object>>();
        }
    }

    /**
     * Stocke les statistiques pour pouvoir être renvoyées lors du lancement suivant de l'application.
     */
    public void storeStats(){
        // An empty queue deletes the file instead of writing it, so stale events are not replayed
        // next launch.
        if (stats.size() > 0) {
            FileOutputStream fOut = null;
            ObjectOutputStream os = null;
            try {

                // MODE_PRIVATE overwrites any previous file, so each call stores exactly the
                // current queue.
                fOut = _context.openFileOutput("statistics.stat", Context.MODE_PRIVATE);

                os = new ObjectOutputStream(fOut);
                os.writeObject(stats);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {

                try {

                    if(os != null)
                        os.close();
                    if(fOut != null)
                        fOut.close();
                } catch (IOException e) {
                    Log.e("DPStats", "Can not store data");
                }
            }
        }
        else
            cleanStats();
    }

    /**
     * Efface les données statistiques stockées.
     */
    public void cleanStats() {

        // Also resets the in-memory queue; any event not yet sent is lost unless a caller holds an
        // iterator on the old queue.
        _context.deleteFile("statistics.stat");
        stats = new ConcurrentLinkedQueue<HashMap<String,Object>>();
    }

    private void sendStatEvent(StatEvent statEvent) {
        // Fans one event out to every registered type, e.g. two registrations give two operations
        // for one call.
        for (StatsType statType : _currentSettings.keySet()) {
            StatOperation statOperation = StatOperationFactory.create(_context, statType, statEvent, _currentSettings.get(statType));
            statOperation.addWeakCompleteListener(completeListener);
            statOperation.addWeakExceptionListener(exceptionListener);
            // Serial posting keeps the operations in the order the events happened.
            _tasksManager.postSerial(statOperation);
        }
    }

    public void watchMedia(String mediaId, StatEventType type, long duration, double ratio, String statsInfo){
        if(this.isRegisteredForStats()){

            StatEvent statEvent = new StatEvent();
            statEvent.setIssueId(
                    this._statsId);
            // No page id is set if no page is current, for example after
            // sealCurrentPage() cleared it.
            statEvent.setPageId(this.currentPageEvent != null ? this.currentPageEvent.getPageId() : null);
            statEvent.setStatsInfo(statsInfo);
            statEvent.setDate(
                    new Date());
            statEvent.setType(type);

            HashMap<String, Object> extras = new HashMap<String, Object>();
            // Keys "dur", "rat" and "media" are read by the operations; duration and ratio are
            // stored as given.
            extras.put("dur", duration);
            extras.put("rat", ratio);
            extras.put("media", mediaId);
            statEvent.setExtraInfos(extras);

            sendStatEvent(statEvent);
        }
    }

    /**
     * Envoie une statistiques de lancement de l'application.
     *
     * @param appId
     *          L'identifiant de l'application.
     */
    public void launchApp(String appId){
        if(this.isRegisteredForStats()){
            StatEvent statEvent = new StatEvent();
            statEvent.setAppId(appId);
            statEvent.setStatsInfo("");
            statEvent.setDate(new Date());
            statEvent.setType(StatEventType.LAUNCHAPP);
            sendStatEvent(statEvent);
        }
    }

    /**
     * Envoie une statistiques de lecture de la publication.
     *
     * @param issueId
     *          L'identifiant de la publication.
     *
     * @param issueName
     *          Le nom de la publication.
     */
    public void readIssue(String issueId, String issueName){
        if(this.isRegisteredForStats()){
            StatEvent statEvent = new StatEvent();
            statEvent.setIssueId(
                    issueId);
            statEvent.setIssueName(
                    issueName);
            statEvent.setStatsInfo(
                    "");
            statEvent.setDate(
                    new Date());
            statEvent.setType(
                    StatEventType.READISSUE);
            sendStatEvent(statEvent);
        }
    }

    /**
     * Envoie une statistiques de téléchargement de la publication en local.
     *
     * @param issueId
     *          L'identifiant de la publication.
     *
     * @param issueName
     *          Le nom de la publication.
     */
    public void downloadIssue(String issueId, String issueName){
        if(this.isRegisteredForStats()){
            StatEvent statEvent = new StatEvent();
            statEvent.setIssueId(issueId);
            statEvent.setIssueName(issueName);
            statEvent.setStatsInfo("");
            statEvent.setDate(new Date());
            statEvent.setType(StatEventType.DOWNLOADISSUE);
            sendStatEvent(statEvent);
        }
    }

    /**
     * Envoie une statistiques de création de commande
     *
     * @param productId
     *          L'identifiant du produit.
     *
     * @param cartId
     *          L'identifiant du panier.
     */
    public void createOrder(String productId, String cartId, String orderId, String price, String taxe, String currency){
        if(this.isRegisteredForStats()){
            StatEvent statEvent = new StatEvent();
            statEvent.setIssueId(productId);
            statEvent.setStatsInfo("");
            statEvent.setDate(new Date());
            statEvent.setType(StatEventType.ORDERCREATED);
            statEvent.setPrice(price);
            statEvent.setCurrency(currency);
            statEvent.setTaxe(taxe);
            statEvent.setCartId(cartId);
            statEvent.setOrderId(orderId);
            sendStatEvent(statEvent);
        }
    }

    /**
     * Envoie une statistiques d'annulation de commande
     *
     * @param productId
     *          L'identifiant du produit.
     *
     * @param cartId
     *          L'identifiant du panier.
     */
    public void cancelOrder(String productId, String cartId){
        if(this.isRegisteredForStats()){
            StatEvent statEvent = new StatEvent();
            statEvent.setIssueId(productId);
            statEvent.setStatsInfo("");
            statEvent.setDate(new Date());
            statEvent.setType(StatEventType.ORDERCANCELED);
            statEvent.setCartId(cartId);
            sendStatEvent(statEvent);
        }
    }

    /**
     * Envoie une statistiques de validation de commande
     *
     * @param productId
     *          L'identifiant du produit.
     *
     * @param cartId
     *          L'identifiant du panier.
     */
    public void validateOrder(String productId, String cartId, String orderId){
        if(this.isRegisteredForStats()){
            StatEvent statEvent = new StatEvent();
            statEvent.setIssueId(productId);
            statEvent.setStatsInfo("");
            statEvent.setDate(new Date());
            statEvent.setType(StatEventType.ORDERVALIDATED);
            statEvent.setCartId(cartId);
            statEvent.setOrderId(orderId);
            sendStatEvent(statEvent);
        }
    }

    /**
     * Envoie une statistiques de lecture d'une vidéo.
     *
     * @param videoId
     *          L'identifiant de la vidéo lue.
     *
     * @param duration
     *          La durée de lecture.
     *
     * @param ratio
     *          La proportion lue.
     */
    public void watchVideo(String videoId, long duration, double ratio, String statsInfo){
        watchMedia(videoId, StatEventType.VIDEO, duration, ratio, statsInfo);
    }

    /**
     * Envoie une statistiques d'écoute d'un podcast.
     *
     * @param podcastId
     *          L'identifiant de la source sonore lue.
     *
     * @param duration
     *          La durée d'écoute.
     *
     * @param ratio
     *          La proportion écoutée.
     */
    public void listenPodcast(String podcastId, long duration, double ratio, String statsInfo){
        watchMedia(podcastId, StatEventType.PODCAST, duration, ratio, statsInfo);
    }

    /**
     * Envoie une statistiques de sélection d'un lien.
     *
     * @param linkId
     *          L'identifiant du lien
     *
     * @param statsInfo
     *          L'information statistique du lien
     */
    public void selectLink(String linkId, String statsInfo){
        if(this.isRegisteredForStats()){
            StatEvent statEvent = new StatEvent();
            statEvent.setIssueId(
                    this._statsId);
            // Like watchMedia, this sets no page id when there is no current page event.
            statEvent.setPageId(this.currentPageEvent != null ? this.currentPageEvent.getPageId() : null);
            statEvent.setStatsInfo(statsInfo);
            statEvent.setDate(
                    new Date());
            statEvent.setType(
                    StatEventType.LINK);

            HashMap<String, Object> extras = new HashMap<String, Object>();
            extras.put("link", linkId);
            statEvent.setExtraInfos(extras);
            sendStatEvent(statEvent);
        }
    }

    /**
     * Permet de savoir si l'application a été mise en écoute statistique.
     *
     * @return True si au moins un système de statistiques est enregistré.
     */
    public boolean isRegisteredForStats(){
        return this._currentSettings != null && this._currentSettings.size() > 0;
    }

    /**
     * Permet d'inscrire l'application aux statistiques.
     *
     * @param statsId
     *          L'identifiant de la publication aux dèpens de laquelle sont envoyées les statistiques,
     *          cela permet de réaliser des statistiques générales.
     *
     * @param statsType
     *          Le type de système à utiliser pour envoyer les statistiques. {@link
     *          StatsType}
     *
     * @see #isRegisteredForStats()
     * @see #unregister()
     */

    public void register(String statsId, final StatsType statsType)
    {
        // Wraps a bare type in settings that carry nothing but that type.
        register(statsId, new StatSettings() {
            @Override
            StatsType getType() {
                return statsType;
            }
        });
    }

    /**
     * Allows to register application to statistics system.
     *
     * @param statsId
     *          L'identifiant de la publication aux dèpens de laquelle sont envoyées les statistiques,
     *          cela permet de réaliser des statistiques générales.
     * @param statSettings
     *          La configuration statistiques à appliquer.
     *
     * @see #register(String, com.ralvavan.stats.StatsType)
     * @see #isRegisteredForStats()
     * @see #unregister()
     */
    public void register(String statsId, StatSettings statSettings){
        // Registering DISABLED acts as unregister.
        if (statSettings.getType() != StatsType.DISABLED) {
            // The open page is sealed under the old registration before the settings change.
            this.sealCurrentPage();

            // A different statsId drops every previous registration; the same id adds or replaces
            // a single type.
            if((this._statsId == null || !this._statsId.equals(statsId)))
            {
                this._currentSettings.clear();
                this._statsId = statsId;
            }

            this._currentSettings.put(statSettings.getType(), statSettings);
        }else {
            unregister();
        }
    }

    /**
     * Permet de supprimer une application de la liste de système en écoute statistiques.
     *
     * @see #register(String, StatSettings)
     * @see #register(String, com.ralvavan.stats.StatsType)
     * @see #isRegisteredForStats()
     */
    public void unregister(){

        this.sealCurrentPage();
        this._currentSettings.clear();
        this._statsId = null;
    }

    /**
     * Envoie l'évenement de fin au système de statistiques. On compute la durée de la
     * page à partir de la position actuelle.
     *
     * @param statEvent L'évènement précédent
     */
    public void sealEvent(StatEvent statEvent){
        if(this.currentPageEvent != null && statEvent != null){
            if(this.isRegisteredForStats()){
                /*Computing the time between the two events*/
                Date read = new Date();
                // Duration in milliseconds since the current page was opened, e.g. opened at 10
                // 000 and sealed at 13 500 gives 3 500.
                long duration = read.getTime() - this.currentPageEvent.getDate().getTime();

                HashMap<String, Object> extras = statEvent.getExtraInfos();
                if(extras == null){
                    extras = new HashMap<String, Object>();
                    statEvent.setExtraInfos(extras);
                }

                // Overwrites any "dur" the event already carried.
                extras.put("dur", duration);

                sendStatEvent(statEvent);
            }
        }
    }


    /**
     * Envoie l'évenement de fin de la page courante au système de statistiques.
     */
    public void sealCurrentPage()
    {
        if(this.isRegisteredForStats()){
            // The page event is only sent here, on exit, so its "dur" covers the full time on the
            // page.
            this.sealEvent(this.currentPageEvent);
            this.currentPageEvent = null;
        }
    }

    /**
     * Permet l'envoi des données statistiques en attente.
     */
    public void sendPendingEvents() {
        if (stats.size() > 0)
        {
            // The iterator walks the old queue; cleanStats() then swaps in a new empty one and
            // deletes the file, so events that fail again are added to the new queue and are not
            // sent twice in this pass.
            Iterator<HashMap<String, Object>> iter = stats.iterator();
            cleanStats();

            while(iter.hasNext()){
                HashMap<String, Object> obj = iter.next();
                StatOperation operation = StatOperationFactory.create(_context, obj);
                operation.addWeakCompleteListener(this.completeListener);
                operation.addWeakExceptionListener(this.exceptionListener);

                _tasksManager.postSerial(operation);
            }
        }
    }

    /**
     * Permet de signaler la lecture d'une page à partir de son identifiant et de son information
     * statistique.
     *
     * @param pageId
     *          L'identifiant de la page lue.
     *
     * @param statsInfo
     *          L'information statistique de la page.
     */
    public void isAtPage(String pageId, String statsInfo, String title)
    {
        if(title == null)
            title = "";
        /*Computing if is a new read or an update*/
        if(this.isRegisteredForStats() && (this.currentPageEvent == null || !this.currentPageEvent.getPageId().equals(pageId)))
        {
            String outcome = null;
            // Remembers the page being left, so the new READ event can report it as "out".
            if(this.currentPageEvent != null)
                outcome = this.currentPageEvent.getPageId();
            this.sealCurrentPage();

            StatEvent statEvent = new StatEvent();
            statEvent.setIssueId(
                    this._statsId);
            statEvent.setPageId(pageId);
            statEvent.setTtitle(title);
            statEvent.setStatsInfo(statsInfo);
            statEvent.setDate(
                    new Date());
            statEvent.setType(
                    StatEventType.READ);

            if(!StringUtils.isNullOrEmpty(outcome))
            {
                HashMap<String, Object> extras = new HashMap<String, Object>();
                extras.put("out", outcome);
                statEvent.setExtraInfos(extras);
            }

            // The new page is only stored here, not sent; it is sent when the next page change
            // seals it.
            this.currentPageEvent = statEvent;
        }
    }

    GenericEvent<Boolean> completeListener = new GenericEvent<Boolean>() {
        @Override
        public void performed(Object sender, EventArgs<Boolean> args)
        {
            StatOperation operation = (StatOperation)sender;
            Boolean succeed = args.getValue1();
            // One success triggers replay of every queued event.
            if (succeed)
            {
                sendPendingEvents();
            }
            else if (operation.restoreIfNoService()) {
                HashMap<String, Object> restoredData = operation.restoredData();
                // A "cn" value, when present, is replaced by "offline" before the event is queued.
                if (restoredData.get("cn") != null)
                    restoredData.put("cn", "offline");
                stats.add(restoredData);
            }
        }
    };

    GenericEvent<Exception> exceptionListener = new GenericEvent<Exception>() {
        @Override
        public void performed(Object sender, EventArgs<Exception> args) {
            StatOperation operation = (StatOperation)sender;
            // Only operations that opt in are queued after an exception; the others are dropped.
            if (operation.restoreIfNoService()) {
                stats.add(operation.restoredData());
            }
        }
    };
}
