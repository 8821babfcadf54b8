package com.ralvavan.dp.reader.modules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The module gate in front of the bookmark items of the reader's menu.
 */
public class ModsManagerTest {

	@Test
	public void aModuleLoadsOnlyWhenKnownAndInTheApp() {
		assertTrue(ModsManager.canLoadModule("bookmarkProject"));
		assertFalse(ModsManager.canLoadModule("bookmark"));
	}
}
