package ru.obvonex.tabletpos.ui.input2;

/**
 * Shared state for the deprecated inputs in this package that are driven by key events.
 */
@Deprecated
public abstract class LegacyInputBase 
{
	/** set once the text has been edited; until then a typed character replaces the whole text */
	protected boolean dirty;  
}
