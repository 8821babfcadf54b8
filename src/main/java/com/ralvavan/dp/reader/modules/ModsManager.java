package com.ralvavan.dp.reader.modules;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells which optional modules of the reader (library projects) the application holds. A module
 * can be loaded when all its classes are in the application.
 */
public class ModsManager {

	/**
	 * Classes of each module, by module name.
	 */
	private static Map<String, String[]> _modules = new HashMap<String, String[]>();

	static {
		// AFDPBookmarkModule: the bookmark manager and the resources of the library.
		_modules.put("bookmarkProject", new String[] { "com.ralvavan.dp.bookmarks.BookmarkManager", "com.ralvavan.bookmarks.R" });
	}

	/**
	 * @param moduleName name of the module, e.g. "bookmarkProject"
	 * @return true if the module is known and all its classes can be found; false otherwise.
	 */
	public static boolean canLoadModule(String moduleName) {
		String[] classNames = _modules.get(moduleName);
		if (classNames == null) {
			return false;
		}

		for (String className : classNames) {
			try {
				Class.forName(className, false, ModsManager.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				return false;
			}
		}
		return true;
	}
}
