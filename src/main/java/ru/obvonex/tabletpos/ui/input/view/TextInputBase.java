/*
 * Ties a TextView to a key-driven editing buffer and notifies Observers after each change. Gaining
 * focus reloads text from the view with spaces removed and clears dirty, so the next typed
 * character replaces the value. Losing focus calls the optional FocusLostListener. onKey and reset
 * both end in refresh, which notifies observers and then writes getText to the view.
 */
package ru.obvonex.tabletpos.ui.input.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Observable;

import org.apache.commons.lang3.StringUtils;

/** Base for text input bound to a TextView and driven by key events. */
public abstract class TextInputBase extends Observable 
{
	protected TextView view;
	/**
	 * Stays false until an edit. Subclasses use it to make the first typed character replace the
	 * text instead of appending to it.
	 */
	protected boolean dirty;
	protected String text;
	protected FocusLostListener callback;
	
	protected TextInputBase(TextView view) 
	{
		this.view = view;
		this.dirty = false;
		
		bindFocusListener();
	}
	
	private void bindFocusListener() 
	{
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View unused, boolean hasFocus) {

				if (hasFocus)
				{
					text = readText();
					dirty = false;
				}
				else
				{
					if (callback != null) callback.onFocusLost();
				}
			}
		});	
	}

	public String readText()
	{
		// Spaces are removed so that a value shown with space separators reads back without them.
		return StringUtils.remove(view.getText().toString(), ' ');
	}
	
	public final void reset()
	{
		text = "";
		dirty = false;
		
		refresh();		
	}
	
	public abstract void handleKey(KeyEvent event);
	
	public final void onKey(KeyEvent event)
	{
		handleKey(event);
		refresh();
	}
	
	protected void refresh() 
	{
		// setChanged must come before notifyObservers, or java.util.Observable skips the
		// notification.
		setChanged();
		notifyObservers();		
		view.setText(getText());
	}
	
	public abstract String getText();
	
	public void setCallback(FocusLostListener callback) 
	{
		this.callback = callback;
	}
	
	public interface FocusLostListener
	{
		public void onFocusLost();
	}

	protected TextView getView() {
		return view;
	}
}
