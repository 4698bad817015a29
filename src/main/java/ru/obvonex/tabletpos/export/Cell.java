/*
 * Holds one report cell: its text, a CellType, an optional style name and a column span.
 */
package ru.obvonex.tabletpos.export;

public class Cell {
	
	public enum CellType { STRING, NUMBER, SKIP }
	
	private String text;
	private CellType type;
	private String style;
	private int order;
	private int span;
	private int limit;

	public Cell(String text) {
		this(text, CellType.STRING);
	}

	public Cell(String text, CellType type) {
		this(text, type, null);
	}

	public Cell(String text, CellType type, String style) {
		this.text = text;
		this.type = type;
		this.style = style;
	}

	/**
	 * The only constructor that sets span; the others leave it 0, and no constructor sets order or
	 * limit, so their getters return 0.
	 */
	public Cell(String text, CellType type, String style, int span) {
		this.text = text;
		this.type = type;
		this.style = style;
		this.span = span;
	}

	public String getText() {
		return text;
	}
	
	public CellType getType() {
		return type;
	}

	public String getStyle() {
		return style;
	}

	public int getOrder() {
		return order;
	}

	public int getSpan() {
		return span;
	}
	
	public int getLimit() {
		return limit;
	}
}
