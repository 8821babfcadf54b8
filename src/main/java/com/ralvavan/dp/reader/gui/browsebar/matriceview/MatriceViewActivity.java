/*
 * A full-screen activity that shows every page of the current document in a grid, one cell per
 * page. The pages of each article are taken in order from the document's best layout. onCreate
 * reads the selected id from the intent, picks the cell width and cell class for phone or tablet,
 * builds the grid, fills it, and then highlights and scrolls to the selected page. Tapping a cell
 * returns that cell's grid position as the result extra and closes the activity with a fade. The
 * static WIDTH_GRID_ITEM is shared with MatricePageGridItem, which sizes its cells from it.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.controller.AVEDocumentController;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.List;

public class MatriceViewActivity extends Activity implements AdapterView.OnItemClickListener
{
    public final static String PARAM_ARTICLE_INDEX = "ArticleID";
	
    /**
     * The result extra holds the tapped cell's grid position, an int, while the incoming extra
     * under the same key is read as a String id.
     */
    public final static String INTENT_EXTRA_ARTICLE_INDEX = "ArticleID";

	/**
	 * Static so that grid items can read it; it must be assigned in onCreate before buildUI,
	 * because the column width and each cell's height both come from it.
	 */
	public static int WIDTH_GRID_ITEM = -1;
		
	private GridView _productsGridView;
	private List<Page> _dataPages;
	private AFGenAdapter<Page> _adapterPages;
	
	private String _selectedArticleID;
	
	/**
	 * The adapter creates one instance of this class for each cell.
	 */
	private Class<?> _classItem;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null)
        {
            _selectedArticleID = intent.getExtras().getString(PARAM_ARTICLE_INDEX);
        }
        
        // Phones get 160 dp columns with MatricePageGridItem, and anything else gets 220 dp
        // columns with the tablet item class.
        if (DeviceUtils.getDeviceType(this) == DeviceUtils.DeviceType.PHONE)
        {
            WIDTH_GRID_ITEM = Pixels.convertDipsToPixels(this, 160);
            _classItem = MatricePageGridItem.class;
        }
        else
        {
            WIDTH_GRID_ITEM = Pixels.convertDipsToPixels(this, 220);
            _classItem = MatricePageGridItemForTablet.class;
        }

		// The order matters: buildUI needs WIDTH_GRID_ITEM and _classItem, and setPosition
		// searches _dataPages, which update fills.
		buildUI();
		
		update();

        setPosition(_selectedArticleID);
	}
	
	protected void buildUI()
	{
	    _productsGridView = new GridView(this);		
		LinearLayout.LayoutParams paramsProductsGridView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);				
		_productsGridView.setLayoutParams(paramsProductsGridView);	
		
		BitmapDrawable drawableBackground = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.afdpreader_matrice_view_bg));
		drawableBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		_productsGridView.setBackgroundDrawable(drawableBackground);
		
		_productsGridView.setFastScrollEnabled(true);
		_productsGridView.setCacheColorHint(0);
		_productsGridView.setSelector(android.R.color.transparent);
		_productsGridView.setOnItemClickListener(this);
		
		// AUTO_FIT places as many columns of WIDTH_GRID_ITEM as fit, and STRETCH_COLUMN_WIDTH
		// spreads the leftover space; for example, a 1080 px screen with 480 px columns gets two
		// columns, each stretched to 540 px, while cell height stays 480.
		_productsGridView.setNumColumns(GridView.AUTO_FIT);
		_productsGridView.setColumnWidth(WIDTH_GRID_ITEM);				
		_productsGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);	
	    
		_dataPages = new ArrayList<Page>();
		        	
		// The adapter holds this same list instance, so update changes _dataPages in place and
		// then notifies the adapter.
		_adapterPages = new AFGenAdapter<Page>(this, _dataPages, _classItem);
		
		_productsGridView.setAdapter(_adapterPages);
		
		setContentView(_productsGridView);
	}
	
	public void update()
	{
	    // Articles are flattened in document order, and each contributes all its pages for the
	    // chosen layout.
	    List<Page> pages = new ArrayList<Page>();

        LayoutDescription bestLayout = AVEDocumentController.getDocumentController().getCurrentDocument().getBestLayout(this);
	    
	    for (Article article : AVEDocumentController.getDocumentController().getCurrentDocument().getArticles() )
        {
            for (Page page : article.getLayout(bestLayout).getPages())
            {
                pages.add(page);
            }
        }	    
		
        // Pages are appended, not replaced; onCreate calls this once, on the empty list.
        _dataPages.addAll(pages);
		
		_adapterPages.notifyDataSetChanged();		
	}

    public void setPosition(String pageID)
    {
        // Writes the static field that every cell reads, and the notify makes the visible cells
        // rebind so the highlight moves.
        MatricePageGridItem.SELECTED_ITEM = pageID;
        _adapterPages.notifyDataSetChanged();

        // Linear search by page index; if no page matches, the loop ends with position equal to
        // the page count.
        int position = 0;
        if (_dataPages.size() > 0)
        {
            for (Page currentPage : _dataPages)
            {
                if (currentPage.getIndex().equals(pageID))
                {
                    break;
                }

                position++;
            }
            _productsGridView.setSelection(position);
        }
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
        Intent intent = new Intent();
        // The position is the adapter index of the tapped page in the flattened list.
        intent.putExtra(INTENT_EXTRA_ARTICLE_INDEX, position);
        setResult(Activity.RESULT_OK, intent);
        finish();
        // Called after finish so the closing activity fades out and the one below gets no entering
        // animation; onBackPressed does the same.
        overridePendingTransition(0, android.R.anim.fade_out);
	}
	
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(0, android.R.anim.fade_out);
    }
}
