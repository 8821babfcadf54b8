/*
 * Loads a reader document from a path and resolves resource paths against that path, through one
 * shared controller instance. parseDocument runs buildDocumentFromFile on a new thread, which
 * dispatches on the path: a PDF file only records its type, while a folder is read through its
 * project XML, a document parser and an optional GUI file, and then gets default bars, menu and
 * transition. The result or the failure is posted through sHandler to the listener's callbacks.
 * The getters and getIndexForPageID read _document, so they assume a successful parse has
 * finished.
 */
package com.ralvavan.dp.reader.controller;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.AVEDocumentDescription;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.AVEDocumentType;
import com.ralvavan.dp.reader.model.Constants.FileSourceType;
import com.ralvavan.dp.reader.model.Constants.PageDisplay;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageTransition;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.parser.AVEDocumentParserFactory;
import com.ralvavan.dp.reader.parser.AVEGuiParser;
import com.ralvavan.dp.reader.persistance.ReaderPDFPersistance;
import com.ralvavan.stats.StatSettings;
import com.ralvavan.stats.XitiStatSettings;
import com.ralvavan.utils.SafeHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The document controller, responsible of doing the document initialization and
 * deliver the path of the resources to the views.
 * 
 */
public class AVEDocumentController
{
	/**
	 * Maps the "type" attribute of each "stats" element to the processor that builds its
	 * StatSettings; getStatSettings skips types that have no entry.
	 */
	protected static HashMap<String, ProcessSettings> _mapStatSettings = new HashMap<String, ProcessSettings>();

	static
	{
		// "2" is the Xiti stat type
		_mapStatSettings.put("2", new ProcessSettings()
		{
			@Override
			public StatSettings process(Element n)
			{
				// Attributes that are absent stay as empty strings rather than null when they
				// reach XitiStatSettings.
				String siteId = "";
				String subdomain = "";
				String subSiteId = "";
				String pagePattern = "";

				if (n.hasAttribute("siteId"))
					siteId = n.getAttribute("siteId");

				if (n.hasAttribute("subDomain"))
					subdomain = n.getAttribute("subDomain");

				if (n.hasAttribute("subsiteId"))
					subSiteId = n.getAttribute("subsiteId");

				if (n.hasAttribute("pagePattern"))
					pagePattern = n.getAttribute("pagePattern");

				return new XitiStatSettings(subdomain, siteId, subSiteId, pagePattern);

			}
		});
	}

	/**
	 * Turns one "stats" element into settings; each entry in _mapStatSettings supplies its own
	 * implementation.
	 */
	protected interface ProcessSettings
	{
		public StatSettings process(Element element);
	}

	/**
	 * Article and page indexes within the document; -1 in both means no position was found. Being
	 * a non-static inner class, it holds a reference to its controller.
	 */
	public class DocumentPosition
	{
		public int indexArticle;
		public int indexPage;

		public DocumentPosition()
		{
			super();
			indexArticle = -1;
			indexPage = -1;
		}

		public DocumentPosition(int iArticle, int iPage)
		{
			this.indexArticle = iArticle;
			this.indexPage = iPage;
		}

		@Override
		public String toString()
		{
			return "DocumentPosition [indexArticle=" + indexArticle + ", indexPage=" + indexPage + "]";
		}

	}

	// document controller
	private static AVEDocumentController _documentController;
	// the activity
	private Activity _activity;
	// the document path (directory)
	private String _documentPath;
	// the document type
	private AVEDocumentType _currentDocumentType;
	// the document
	private AVEDocument _document;


	/** Listener for an {@link AVEDocumentController}. */
	public interface AVEDocumentControllerListener
	{
		/** Notifies when the document controller has parsed the document. */
		public void documentControllerDidParseDocument();

		/** Notifies when the document controller has failed parsing the document. */
		public void documentControllerDidFailParsingDocument();
	}


	/** The listener of this document controller. */
	private AVEDocumentControllerListener _listener;

	/**
	 * Both parse callbacks are posted to this handler, so they run on whatever thread
	 * SafeHandler's handler is bound to, not on the parsing thread.
	 */
	private final Handler sHandler = SafeHandler.getInstance().createHandler();

	/**
	 * returns reference to the document controller, creates it if necessary
	 * 
	 * @param activity
	 *            the activity
	 */
	public static synchronized AVEDocumentController getDocumentController(Activity activity, String documentPath)
	{
		// The arguments are used only on the first call; later calls return the existing
		// controller even when they pass a different activity or path, until releaseInstance
		// clears it.
		if (_documentController == null)
		{
			_documentController = new AVEDocumentController(activity, documentPath);
		}
		return _documentController;
	}

	public static synchronized void releaseInstance()
	{
		_documentController = null;
	}

	/**
	 * returns reference to the document controller (can be null)
	 */
	public static synchronized AVEDocumentController getDocumentController()
	{
		return _documentController;
	}

	/** constructs document controller */
	private AVEDocumentController(Activity activity, String documentPath)
	{
		_activity = activity;
		_documentPath = documentPath;
	}

	/** Parses the document, then notifies the listener of the result. */
	public void parseDocument()
	{

		// Parsing runs off the calling thread; it reads and writes _document and
		// _currentDocumentType without locking, so callers should not read them until a callback
		// arrives.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					buildDocumentFromFile();

					sHandler.post(documentControllerDidParseDocument);
				}
				catch (Exception e)
				{
					// Any exception, including a null or empty list met while building, becomes
					// the failure callback rather than escaping the thread.
					sHandler.post(documentControllerDidFailParsingDocument);

					Log.e("AVEDocumentController", "Exception : " + e.toString());
					e.printStackTrace();
				}
			}

		}).start();
	}

	/** builds document from file */
	private void buildDocumentFromFile() throws Exception
	{
		File f = new File(_documentPath);

		// The ".pdf" test comes first, so a directory whose name ends in ".pdf" also takes the PDF
		// branch.
		if (f.exists() && _documentPath.endsWith(".pdf"))
		{
			// This branch only records the type; _document is left as it was.
			buildDocumentFromPdfFile();
		}
		else if (f.exists() && f.isDirectory())
		{
			buildDocumentFromAveDocFolder();
		}
		else if (f.exists())
		{
			throw new Exception(" document builder exception => unknown file format ! ");
		}
		else if (!f.exists())
		{
			throw new Exception(" document builder exception => file doesn't exist ! ");
		}
	}

	/** builds document from pdf file */
	private void buildDocumentFromPdfFile() throws Exception
	{
		_currentDocumentType = AVEDocumentType.AVEDocumentTypePdf;
	}

	/** builds document from Ave Document folder */
	private void buildDocumentFromAveDocFolder() throws Exception
	{
		// get additionnals reader info from proj file
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();

		// The ".proj" file takes precedence, and "documentInfo.xml" is tried only when it is
		// missing; if neither exists, the FileInputStream throws and the parse fails.
		String documentInfo = _documentPath + "/documentInfo.proj";
		if (!new File(documentInfo).exists())
		{
			documentInfo = _documentPath + "/documentInfo.xml";
		}

		InputStream inputStream = new FileInputStream(documentInfo);
		Document dom = builder.parse(inputStream);

		Element root = dom.getDocumentElement();
		NodeList readers = root.getElementsByTagName("readers");
		// Only the first "readers" element is used; if there is none, readersNode is null and the
		// next call throws.
		Node readersNode = readers.item(0);
		readers = readersNode.getChildNodes();

		for (int i = 0; i < readers.getLength(); ++i)
		{
			Node reader = readers.item(i);
			// Every child flagged startReader is parsed, so with several flagged readers the last
			// one sets the final _document and type.
			boolean firstReader = Constants.parseBoolean(Constants.attributeValue(reader, "startReader"));
			if (firstReader)
			{
				String readerType = Constants.attributeValue(reader, "type");
				String fileName = Constants.attributeValue(reader, "fileName");

				// Only the exact string "PDF" selects the PDF type; any other value, including an
				// empty one, is treated as a magazine.
				if (readerType.contentEquals("PDF"))
				{
					_currentDocumentType = AVEDocumentType.AVEDocumentTypePdf;
				}
				else
				{
					_currentDocumentType = AVEDocumentType.AVEDocumentTypeMag;
				}

				if (fileName != null && fileName.length() != 0 && _currentDocumentType != null)
				{
					_document = AVEDocumentParserFactory.getFactory()
							.getDocumentParser(_currentDocumentType, _documentPath + "/" + fileName).parseDocument();
					_document.setDocumentDescription(getDocumentDescription(dom));
					_document.setDocumentType(_currentDocumentType);
				}
			}
		}

		// Fails the parse when no flagged reader named a file, because every later step
		// dereferences _document.
		if (_document == null)
		{
			throw new NullPointerException("AVEDocument is null.");
		}

		String guifileName = "gui.xml";
		// The GUI file name depends on the chosen type, and the file is optional: when it is
		// missing, the defaults below fill in the browse and menu bars.
		if (_currentDocumentType == AVEDocumentType.AVEDocumentTypeMag)
		{
			guifileName = "magazine.xml";
		}

		// gui file
		if (new File(_documentPath + "/" + guifileName).exists())
		{
			AVEGuiParser guiParser = new AVEGuiParser(_document, _documentPath + "/" + guifileName);
			guiParser.parseDocument();
		}

		// nevertheless we force the browse bar and the menu bar
		// description for the document
		if (_currentDocumentType == AVEDocumentType.AVEDocumentTypePdf)
		{
			Enumeration<String> e = _document.getLayoutDesc().keys();
			String key;
			while (e.hasMoreElements())
			{
				key = e.nextElement();
				if (_document.getLayoutDesc().get(key).getBrowseBar() == null)
				{
					_document.getLayoutDesc().get(key).setBrowseBar(new SpreadBarDescription());
				}
			}
		}
		else if (_currentDocumentType == AVEDocumentType.AVEDocumentTypeMag)
		{
			Enumeration<String> e = _document.getLayoutDesc().keys();
			String key;
			while (e.hasMoreElements())
			{
				key = e.nextElement();
				LayoutDescription layoutDesc = _document.getLayoutDesc().get(key);

				if (layoutDesc.getBrowseBar() == null)
				{
					Rect windowRect = new Rect();
					_activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(windowRect);

					int widthScreen = windowRect.width();
					int heightScreen = windowRect.height();

					// Swaps to landscape measures so that widthScreen is always the longer side;
					// for example, an 800x1280 frame becomes widthScreen 1280 and heightScreen
					// 800.
					if (((float) widthScreen) / heightScreen < 1)
					{
						widthScreen = windowRect.height();
						heightScreen = windowRect.width();
					}

					// Both sides start at a quarter of the longer screen side, rounded up, so a
					// 1280 side gives a 320x320 thumbnail before the layout's aspect ratio is
					// applied.
					int articleWidth = (int) Math.ceil(widthScreen / 4f);
					int articleHeight = (int) Math.ceil(widthScreen / 4f);

					// The divisions below are carried out in the type of the size fields and only
					// then widened to double, so integer fields would truncate the ratio.
					if (layoutDesc.getSize().width > 0 && layoutDesc.getSize().height > 0)
					{
						// landscape format
						double ratio = layoutDesc.getSize().width / layoutDesc.getSize().height;
						// portrait format
						double iRatio = layoutDesc.getSize().height / layoutDesc.getSize().width;

						// A wide layout keeps the width and scales the height by height/width, and
						// a tall or square one keeps the height and scales the width. For example,
						// with floating sizes of 1536x1024 the ratio is 1.5, so the thumbnail
						// becomes 320x213.
						if (ratio > 1)
						{
							articleHeight = (int) (articleWidth * iRatio);
						}
						else
						{
							articleWidth = (int) (articleHeight * ratio);
						}
					}

					StackBarDescription stackBarDescription = new StackBarDescription();
					// The default stack bar uses fixed gaps of 40, bar position 0 and no scroll
					// deceleration.
					stackBarDescription.setArticleGap(40);
					stackBarDescription.setPageGap(40);
					stackBarDescription.setBarPosition(0);
					stackBarDescription.setScrollDeceleration(0);
					stackBarDescription.setArticleWidth(articleWidth);
					stackBarDescription.setArticleHeight(articleHeight);
					layoutDesc.setBrowseBar(stackBarDescription);
				}
			}
		}

		// A menu bar parsed from the GUI file is kept; only a missing one gets the default for the
		// document type.
		if (_document.getMenuBar() == null)
		{
			if (_currentDocumentType == AVEDocumentType.AVEDocumentTypePdf)
			{
				_document.setMenuBar(MenuBarDescription.getDefaultPDFMenubar());
			}
			else if (_currentDocumentType == AVEDocumentType.AVEDocumentTypeMag)
			{
				_document.setMenuBar(MenuBarDescription.getDefaultMAGMenubar(_activity));
			}
		}

		// Limite le zoom max à 5 pour la version mag
		if (_currentDocumentType == AVEDocumentType.AVEDocumentTypeMag)
		{
			// These settings are written to the persistence singleton, so they also affect later
			// documents that read it.
			ReaderPDFPersistance.getInstance(_activity).setZoomMaxValue(5);
			ReaderPDFPersistance.getInstance(_activity).setPageDisplay(PageDisplay.PageDisplayDefault);
		}

		// the document transition type is taken from the first page of the first article
		PageTransition.TransitionType transitionType = _document.getArticles().get(0).getLayouts().get(0).getPages().get(0)
				.getTransition().getType();
		_document.setPageTransitionType(transitionType);
	}

	/** returns document descrition */
	private AVEDocumentDescription getDocumentDescription(Document dom)
	{
		// Stays null if the failure happens before the description is created; after that point,
		// an exception returns whatever fields were already filled.
		AVEDocumentDescription documentDescription = null;
		try
		{
			if (dom == null)
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();

				// When it reloads the file itself, this reads only "documentInfo.proj", without
				// the "documentInfo.xml" fallback that the parse uses.
				InputStream inputStream = new FileInputStream(_documentPath + "/documentInfo.proj");

				dom = builder.parse(inputStream);
			}

			NodeList documentNodes = dom.getDocumentElement().getElementsByTagName("document");

			documentDescription = new AVEDocumentDescription();

			// Only the first "document" element is read; child nodes with other names, including
			// whitespace text nodes, are ignored, and a repeated name overwrites the earlier
			// value.
			if (documentNodes.getLength() > 0)
			{
				Node documentNode = documentNodes.item(0);

				NodeList nodesList = documentNode.getChildNodes();

				Node childNode;
				String nodeName;
				String nodeContent;
				for (int i = 0; i < nodesList.getLength(); i++)
				{
					childNode = nodesList.item(i);

					nodeName = childNode.getNodeName();

					nodeContent = childNode.getTextContent();

					if (nodeName.contentEquals("title"))
					{
						documentDescription.setTitle(nodeContent);
					}
					else if (nodeName.contentEquals("cover"))
					{
						documentDescription.setCoverPath(nodeContent);
					}
					else if (nodeName.contentEquals("author"))
					{
						documentDescription.setAuthor(nodeContent);
					}
					else if (nodeName.contentEquals("bookId"))
					{
						documentDescription.setBookID(nodeContent);
					}
					else if (nodeName.contentEquals("publisher"))
					{
						documentDescription.setPublisher(nodeContent);
					}
					else if (nodeName.contentEquals("creator"))
					{
						documentDescription.setCreator(nodeContent);
					}
					else if (nodeName.contentEquals("freeText"))
					{
						documentDescription.setFreeText(nodeContent);
					}
				}
			}

			return documentDescription;
		}
		catch (Exception ex)
		{
			Log.e("AVEDocumentController", "getDocumentDescription " + ex.toString());
			ex.printStackTrace();

			return documentDescription;
		}
	}

	/** returns stat descrition */
	private List<StatSettings> getStatSettings(Document dom)
	{
		// Created before parsing, so on error the caller still receives a non-null list holding
		// the settings built so far.
		List<StatSettings> statDescription = new ArrayList<StatSettings>();
		try
		{
			if (dom == null)
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();

				InputStream inputStream = new FileInputStream(_documentPath + "/documentInfo.proj");

				dom = builder.parse(inputStream);
			}

			NodeList nodeStats = dom.getDocumentElement().getElementsByTagName("stats");
			Element n;
			for (int i = 0; i < nodeStats.getLength(); i++)
			{
				// getElementsByTagName returns only element nodes, so this cast holds for every
				// item.
				n = (Element) nodeStats.item(i);

				if (n.hasAttribute("type"))
				{
					String type = n.getAttribute("type");

					if (_mapStatSettings.containsKey(type))
					{
						ProcessSettings p = _mapStatSettings.get(type);
						statDescription.add(p.process(n));
					}
				}
			}

			return statDescription;
		}
		catch (Exception ex)
		{
			Log.e("AVEDocumentController", "getStatDescription " + ex.toString());
			ex.printStackTrace();

			return statDescription;
		}
	}

	/** returns document descrition */
	public AVEDocumentDescription getDocumentDescription()
	{
		// Passing null makes the method re-read the project file from disk on every call instead
		// of reusing the parse result.
		return this.getDocumentDescription(null);
	}

	/** returns stat descrition */
	public List<StatSettings> getStatSettings()
	{
		return this.getStatSettings(null);
	}

	/**
	 * returns path for {@code fileSource}. If {@code fileSource} is not found, return null
	 * <p>
	 * <b>deprecated</b>
	 */
	@Deprecated
	public String getPathForFileSource(Node fileSource)
	{
		// The numeric "dataprovider" attribute selects the source type. Every branch prefixes the
		// document folder; the media-list branch first swaps the name for the media entry's
		// default local file.
		FileSourceType fileSourceType = FileSourceType.getFileSourceType(Constants.parseInt(Constants
				.attributeValue(fileSource, "dataprovider")));
		String path = Constants.attributeValue(fileSource, "path");
		if (fileSourceType == FileSourceType.File)
		{
			path = _documentPath + "/" + path;
		}
		else if (fileSourceType == FileSourceType.MediaList)
		{
			path = _document.getMedias().get(path).getFileForDefaultLocal();
			path = _documentPath + "/" + path;
		}
		else
		{
			path = _documentPath + "/" + path;
		}

		return path;
	}

	/** returns path for {@code fileSource}. If {@code fileSource} is not found, return null */
	public String getPathForFileSource(FileSource fileSource)
	{
		String path;
		if (fileSource != null && fileSource.getFileName() != null)
		{
			// When _documentPath is a file, for example "/sdcard/doc.pdf", resources resolve
			// against its parent, so "img.png" becomes "/sdcard/img.png".
			String folderPath = _documentPath;
			File folderTest = new File(folderPath);

			if (!folderTest.isDirectory())
			{
				folderPath = folderTest.getParent();
			}

			if (fileSource.getType() == FileSourceType.File)
			{
				path = folderPath + "/" + fileSource.getFileName();
			}
			else if (fileSource.getType() == FileSourceType.MediaList)
			{
				path = _document.getMedias().get(fileSource.getFileName()).getFileForDefaultLocal();

				// Media entries that hold an http or https address are returned unchanged; only
				// local names are joined to the folder.
				if (!path.startsWith("http://") && !path.startsWith("https://"))
				{
					path = folderPath + "/" + path;
				}
			}
			else if (fileSource.getType() == FileSourceType.URL
					&& (fileSource.getFileName().startsWith("http://") || fileSource.getFileName().startsWith("https://")))
				path = fileSource.getFileName();
			else
				path = folderPath + "/" + fileSource.getFileName();
		}
		else
		{
			Log.w("AVEDocController", "getPathForFileSource : trying to get file path from null" + " file source data.");
			path = null;
		}

		return path;
	}

	/** returns current document */
	public AVEDocument getCurrentDocument()
	{
		return _document;
	}

	/** sets document controller listener */
	public void setListener(AVEDocumentControllerListener listener)
	{
		_listener = listener;
	}

	public String getDocumentPath()
	{
		return _documentPath;
	}

	private final Runnable documentControllerDidParseDocument = new Runnable()
	{
		@Override
		public void run()
		{
			// The listener is read when the callback runs on the handler, not when parsing
			// started, so one set after parseDocument still receives the result.
			if (_listener != null)
			{
				_listener.documentControllerDidParseDocument();
			}
		}
	};

	private final Runnable documentControllerDidFailParsingDocument = new Runnable()
	{
		@Override
		public void run()
		{
			if (_listener != null)
			{
				_listener.documentControllerDidFailParsingDocument();
			}
		}
	};

	public DocumentPosition getIndexForPageID(String pageID)
	{
		DocumentPosition position = new DocumentPosition();
		int indexArticle = 0;
		int indexPage = 0;
		// Goes through the shared instance rather than this one; the best layout for the activity
		// picks which page list of each article is searched.
		LayoutDescription bestLayout = _documentController.getCurrentDocument().getBestLayout(_activity);
		for (Article article : _document.getArticles())
		{
			for (Page page : article.getLayout(bestLayout).getPages())
			{
				// The loop does not stop at the first match, so if a page ID repeats, the last
				// occurrence wins. For example, a match on the third page of the second article
				// gives (1, 2), because indexPage restarts at 0 for each article.
				if (page.getIndex().equals(pageID))
				{
					position.indexArticle = indexArticle;
					position.indexPage = indexPage;
				}
				indexPage++;
			}
			indexPage = 0;
			indexArticle++;
		}

		return position;
	}

}
