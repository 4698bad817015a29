/*
 * Holds one exported row as an ordered list of cells, appended left to right by the add methods.
 * addText and addNumber set only value and type; the addCell variants also take a style name and a
 * merge-across count, or a ready-made Cell.
 */
package ru.obvonex.tabletpos.export;

import java.util.LinkedList;
import java.util.List;

public class ReportRow {
    private List<Cell> cells;

    /**
     * Stays null until setHeader is called.
     */
    private Boolean header;

    public ReportRow() {
        cells = new LinkedList<Cell>();
    }

    public void addText(String value) {
        cells.add(new Cell(value));
    }

    public void addNumber(String value) {
        cells.add(new Cell(value, Cell.CellType.NUMBER));
    }

    public void addCell(String value, Cell.CellType type, String style) {
        cells.add(new Cell(value, type, style));
    }

    public void addCell(String value, Cell.CellType type, String style, int mergeAcross) {
        cells.add(new Cell(value, type, style, mergeAcross));
    }

    public void addCell(Cell cell) {
        cells.add(cell);
    }

    public List<Cell> getCells() {
        return cells;
    }

    public Boolean getHeader() {
        return header;
    }

    public void setHeader(Boolean header) {
        this.header = header;
    }
}
