/*
 * Enum of two screen orientations, each with an integer code (PORTRAIT 1, LANDSCAPE 0) that is
 * separate from its ordinal.
 */
package ru.obvonex.tabletpos.engine.model2;

/**
 * Ориентация экрана
 */
public enum ScreenOrientation {
	PORTRAIT(1),
	LANDSCAPE(0);


	/**
	 * Moves to the next constant in declaration order and wraps at the end. PORTRAIT (ordinal 0)
	 * gives LANDSCAPE. For LANDSCAPE, 1 + 1 = 2 equals the length, so it resets to 0 and gives
	 * PORTRAIT. A null input returns null.
	 */
	public static ScreenOrientation next(ScreenOrientation screenOrientation) {
		ScreenOrientation result;

		if (null == screenOrientation) {
			result = null;
		} else {
			ScreenOrientation[] values = ScreenOrientation.values();
			int nextOrdinal = screenOrientation.ordinal() + 1;
			if (nextOrdinal == values.length)
				nextOrdinal = 0;
			result = values[nextOrdinal];
		}

		return result;
	}


	private int code;


	ScreenOrientation(int code) {
		this.code = code;
	}


	public int getCode() { return code; }

}
