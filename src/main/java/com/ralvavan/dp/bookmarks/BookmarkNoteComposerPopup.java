/*
 * An arrow popup for writing, changing or deleting the current page's note through the shared
 * BookmarkManager. The constructor inflates the composer layout and wires three buttons. Add and
 * modify share one listener that saves the text, or removes the note when the text is empty, and
 * delete removes the note. refresh fills the text box and shows either add alone or delete with
 * modify, depending on whether a note exists; BookmarkManager calls it each time the popup is
 * reopened. The keyboard is requested once the appear animation ends.
 */
package com.ralvavan.dp.bookmarks;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ralvavan.bookmarks.R;
import com.ralvavan.dp.bookmarks.model.BookmarkNote;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.widgets.ArrowPopup;

public class BookmarkNoteComposerPopup extends ArrowPopup
    {
    	private Context _context;
    	private View _contentView;
    	private BookmarkManager bookManager;
    	private EditText editText;
    	Button deleteButton;
    	Button modifyButton;
    	Button addButton;
    	
    	/**
    	 * Dismisses first and then saves. Empty text counts as deletion, so clearing the box and
    	 * pressing modify acts like delete.
    	 */
    	private View.OnClickListener _addListener = new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				BookmarkNoteComposerPopup.this.dismiss(); 
            	String text = editText.getText().toString();
            	if (text == null || text.equals("")) 
            	{
					bookManager.removeCurrentBookmarkNote();
				} 
            	else 
            	{
					bookManager.createOrUpdateBookmarkNote(text);
				}
			}    		
    	};
    	
    	private View.OnClickListener _deleteListener = new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				BookmarkNoteComposerPopup.this.dismiss(); 
				bookManager.removeCurrentBookmarkNote();				
			}    		
    	};
    	
    	/**
    	 * The final refresh needs the manager to have an issue loaded, since
    	 * getCurrentBookmarkNote throws otherwise.
    	 */
    	public BookmarkNoteComposerPopup(Context context)
        {
            super(context);
            this._context = context;
            // Get the view
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);            
            _contentView = inflater.inflate(R.layout.bookmarknote_composer, null);
            bookManager = BookmarkManager.getInstance(_context);
            setContentView(_contentView);
            
            editText = (EditText)_contentView.findViewById(R.id.editText1);            
            deleteButton = (Button)_contentView.findViewById(R.id.deleteButton);
            modifyButton = (Button)_contentView.findViewById(R.id.modifyButton);
            addButton = (Button)_contentView.findViewById(R.id.addButton);
            
            deleteButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
            addButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());            
            modifyButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
            
            deleteButton.setTextColor(Color.WHITE);
            addButton.setTextColor(Color.WHITE);
            modifyButton.setTextColor(Color.WHITE);
            
            deleteButton.setOnClickListener(_deleteListener);
            addButton.setOnClickListener(_addListener);
            modifyButton.setOnClickListener(_addListener);
            
            refresh();
        }
    	
    	/**
    	 * When a note exists but its text is null or empty, neither branch runs, so the text box
    	 * and buttons keep what the previous refresh set.
    	 */
    	public void refresh(){
    		//get Bookmark Note
			BookmarkNote bookmarkNote = bookManager.getCurrentBookmarkNote();			
			if(bookmarkNote !=null){
				String noteText = bookManager.getCurrentBookmarkNote().getText();
				if (!StringUtils.isNullOrEmpty(noteText)) 
	            {
	                editText.setText(noteText);
	                deleteButton.setVisibility(View.VISIBLE);
	    			modifyButton.setVisibility(View.VISIBLE);	    			
	    			addButton.setVisibility(View.GONE);   
	            }
			}			
			else {
				editText.setText("");
				deleteButton.setVisibility(View.GONE);
    			modifyButton.setVisibility(View.GONE);    			
    			addButton.setVisibility(View.VISIBLE);    			
			}
    	}
    	
    	@Override
    	public void show(View anchor)
    	{
    		super.show(anchor);
    	}
    	
    	/**
    	 * Asks the input method manager for the keyboard on the text box only after the popup has
    	 * fully appeared.
    	 */
    	@Override
    	public void onFinishedAppear(View sender)
        {
    		super.onFinishedAppear(sender);            
            InputMethodManager mgr = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
            
            mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
