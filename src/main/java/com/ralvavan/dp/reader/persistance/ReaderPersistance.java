/*
 * Tracks the reader's current article and page in Persistor maps keyed by strings. The constructor
 * registers with the activity's global listener, so each page change goes through
 * onGoToPageInArticle to setDocumentPosition, which records the page per article. onReleased
 * writes the last article and page into the shared Persistor and drops the singleton.
 * getArticleIndex and getPageIndex read that saved position back, and getPageIndexForArticle reads
 * the per-article page.
 */
package com.ralvavan.dp.reader.persistance;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.LayoutContainer;
import com.ralvavan.dp.reader.model.AVEDocument;

import java.util.HashMap;
import java.util.Map;

/**
 * Persistence of the last read article / page.
 * 
 */
public class ReaderPersistance
    implements ReaderGlobalListener.OnGoToPageInArticleListener, ReaderGlobalListener.OnReleasedListener
{
    /**
     * The last-read position sits under the canonical class name, and per-article pages sit under
     * ENTRY_KEY_ARTICLE plus "-" and the index, so article 3 uses "<canonical name>.article-3".
     */
    private static final String ENTRY_KEY = ReaderPersistance.class.getCanonicalName();
    private static final String ENTRY_KEY_ARTICLE = ReaderPersistance.class.getCanonicalName() + ".article";

    private static final String ARTICLE_INDEX = "articleIndex";
    private static final String PAGE_INDEX = "pageIndex";

    private static ReaderPersistance _instance;

    private ReaderActivity _activity;
    /**
     * _persistor is the shared Persistor singleton, which Persistor.releaseInstance saves to file;
     * _memoryPersistor is created here and is never initialized or saved.
     */
    private Persistor _persistor;
    private Persistor _memoryPersistor;

    private AVEDocument _document;

    /**
     * Both flags stay true unless an activity and a document are both given, in which case the
     * document's own settings replace them.
     */
    private boolean _articleSessionSaved = true;
    private boolean _lastPageReadSaved = true;
    private int _articleIndex = 0;
    private int _pageIndex = 0;

    /**
     * Arguments are used only on the first call. Later calls return the existing instance
     * unchanged until its reader is released.
     */
    public static ReaderPersistance getInstance(ReaderActivity readerActivity, AVEDocument document)
    {
        if (_instance == null)
        {
            _instance = new ReaderPersistance(readerActivity, document);
        }

        return _instance;
    }

    public static ReaderPersistance getInstance()
    {
        return _instance;
    }

    private ReaderPersistance(ReaderActivity activity, AVEDocument document)
    {
        _activity = activity;

        _persistor = Persistor.getInstance(activity);
        _memoryPersistor = new Persistor(activity);

        // With a null activity, no listeners are registered and the document is ignored.
        if (_activity != null)
        {
            _activity.getGlobalListener().addOnGoToPageInArticleListener(this);
            _activity.getGlobalListener().addOnReleasedListener(this);

            _document = document;
            if (_document != null)
            {
                _articleSessionSaved = _document.isArticleSessionSaved();
                _lastPageReadSaved = _document.isLastPageReadSaved();
            }
        }
    }

    private void setDocumentPosition(int articleIndex, int pageIndex)
    {
        _articleIndex = articleIndex;
        _pageIndex = pageIndex;

        if (_articleSessionSaved)
        {
            // The map is looked up in the shared store but put into the memory store; if the
            // shared store already holds a map under this key, that same object is updated, so the
            // new page shows there too.
            Map<String, String> entry = _persistor.getEntry(ENTRY_KEY_ARTICLE + "-" + articleIndex);
            if (entry == null)
            {
                entry = new HashMap<String, String>();
            }

            entry.put(PAGE_INDEX, String.valueOf(pageIndex));

            _memoryPersistor.addEntry(ENTRY_KEY_ARTICLE + "-" + articleIndex, entry);
        }
    }

    public int getPageIndexForArticle(int article)
    {
        Integer pageIndex = 0;
        // The Integer default picks IntegerConverter through Persistor.getEntry, so an article
        // that was never visited, or an unparsable page, gives 0.
        pageIndex = _memoryPersistor.getEntry(ENTRY_KEY_ARTICLE + "-" + article, PAGE_INDEX, pageIndex);
        return pageIndex;
    }

    public int getArticleIndex()
    {
        // A missing map, a missing key or an unparsable value leaves 0; getPageIndex falls back
        // the same way.
        Integer result = 0;

        Map<String, String> map = _persistor.getEntry(ENTRY_KEY);
        if (map != null && map.containsKey(ARTICLE_INDEX))
        {
            try
            {
                result = Integer.parseInt(map.get(ARTICLE_INDEX));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    public int getPageIndex()
    {
        Integer result = 0;

        Map<String, String> map = _persistor.getEntry(ENTRY_KEY);
        if (map != null && map.containsKey(PAGE_INDEX))
        {
            try
            {
                result = Integer.parseInt(map.get(PAGE_INDEX));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public void onGoToPageInArticle(LayoutContainer sender, int article, int page)
    {
        this.setDocumentPosition(article, page);
    }

    @Override
    public void onReleased(Object sender)
    {
        // The article and page last set by setDocumentPosition go into one map under ENTRY_KEY;
        // this only updates the map and writes no file.
        if (_lastPageReadSaved)
        {
            Map<String, String> entry = _persistor.getEntry(ENTRY_KEY);
            if (entry == null)
            {
                entry = new HashMap<String, String>();
            }

            entry.put(ARTICLE_INDEX, String.valueOf(_articleIndex));
            entry.put(PAGE_INDEX, String.valueOf(_pageIndex));

            _persistor.addEntry(ENTRY_KEY, entry);
        }
        // Clearing the singleton lets the next getInstance call build a new instance with a new
        // activity and document.
        _instance = null;
    }
}
