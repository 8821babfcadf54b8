/*
 * An Activity form for the current page's note: it fills the text box from the existing note. Its
 * button closes the activity and then saves the typed text, or removes the note when the text is
 * empty.
 */
package com.ralvavan.dp.bookmarks;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.ralvavan.bookmarks.R;
import com.ralvavan.dp.bookmarks.model.BookmarkNote;

public class BookmarkNoteComposer extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		final BookmarkManager bookManager = BookmarkManager.getInstance(this);	
        // Set up the window layout
        setContentView(R.layout.bookmarknote_composer);

        // Keeps the keyboard visible and resizes the layout around it while typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | 
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        
		final Button button = (Button)findViewById(com.ruizimag.ruizi2013.R.id.button1);
		final EditText editText = (EditText)findViewById(R.id.editText1);
		BookmarkNote bookmarkNote = bookManager.getCurrentBookmarkNote();
		if(bookmarkNote != null){
			editText.setText(bookManager.getCurrentBookmarkNote().getText());
		}
		
		button.setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View v)
            {
            	// finish only schedules the close, so reading the text and saving after it still
            	// happen within this click.
            	BookmarkNoteComposer.this.finish(); 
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
        });
	}
}
