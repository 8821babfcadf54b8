package com.ralvavan.dp.reader.layoutelements.pdf.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * PDF page tiles as LEPDF gets them: FoxitPDFTileDataSource over PDFContainer and PdfNativeBridge,
 * with the renderer library that ReaderActivity loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FoxitPDFTileDataSourceTest {

	static final String PDF = new File("stubs/kiosk-server/data/issues/sample/issue.pdf").getAbsolutePath();

	@BeforeClass
	public static void loadRenderer() {
		// What ReaderActivity's static block does
		System.loadLibrary("nativeengine");
	}

	@Test
	public void pageTileIsDrawnAtThePageSizeOfThePdf() throws Throwable {
		FoxitPDFTileDataSource source = new FoxitPDFTileDataSource(null, PDF, 2, null);
		source.init();

		// the whole page is the source, in points, from the PDF's MediaBox
		assertEquals(new RectF(0, 0, 595, 842), source.getSrcRect());
		assertEquals(59500, source.getPageSize(2).width, 0);

		// a tile of the page at half size, away from its corner
		Bitmap tile = source.getBitmap(2, 0.5f, new Rect(100, 200, 228, 328));
		assertNotNull(tile);
		assertEquals(128, tile.getWidth());
		assertEquals(128, tile.getHeight());
		assertEquals(Color.WHITE, tile.getPixel(64, 64));

		source.allTilesLoaded();
	}

	@Test
	public void relativeSourceRectIsTurnedIntoPagePoints() throws Throwable {
		FoxitPDFTileDataSource source = new FoxitPDFTileDataSource(null, PDF, 0, new RectF(0.5f, 0.5f, 1f, 1f));
		source.init();

		assertEquals(new RectF(298, 421, 595, 842), source.getSrcRect());
		source.unbindAllRessources();
	}

	@Test
	public void fileThatIsNotAPdfGivesNoPage() throws Throwable {
		FoxitPDFTileDataSource source = new FoxitPDFTileDataSource(null,
				new File("stubs/kiosk-server/data/issues/sample/doc.xml").getAbsolutePath(), 0, null);
		source.init();

		// the container stays invalid: no source rect is set
		assertEquals(null, source.getSrcRect());
	}
}
