package ru.obvonex.tabletpos.ui.input2;

import android.view.KeyEvent;

/**
 * Free text input driven by key events. The first typed character replaces
 * the initial text, later ones are appended; the period key is ignored.
 */
@Deprecated
public class LegacyStringInput extends LegacyInputBase 
{
	private String text;
	
	public LegacyStringInput(String initialValue)
	{
		this.text = initialValue;
		this.dirty = false;
	}
	
	public void handleKey(KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_DEL)
		{
			if (!"".equals(text)) 
			{
				text = text.substring(0, text.length() - 1);
				dirty = true;
			}
			// Delete always marks the text as edited, even on empty text, so the next character
			// appends rather than replaces.
			dirty = true;
		}
		else if (event.getKeyCode() == KeyEvent.KEYCODE_PERIOD)
		{
			dirty = true;
		}
		else
		{
			// The first typed character clears the initial text.
			if (!dirty) text = "";
			
			text = text + ((char) event.getUnicodeChar());
			dirty = true;
		}
	}
	
	public String getText()
	{
		return "".equals(text) ? "" : text;
	}
}
