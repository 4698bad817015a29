package ru.obvonex.tabletpos.export;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class ExcelXmlFormatter implements ReportFormatter {

    @Override
    public String format(List<ReportRow> rows) {
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version=\"1.0\"?>");
        builder.append("<?mso-application progid=\"Excel.Sheet\"?>");
        // The ss prefix is declared here. The serializer writes names such as "ss:Type" as plain
        // text with an empty namespace, and they resolve only because of this declaration.
        builder.append("<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">");
        builder.append("<Worksheet ss:Name=\"");
        builder.append("Sheet1");
        builder.append("\"><Table >").append("\n");
        // The inserted fragment has no XML declaration of its own, because the serializer is never
        // given startDocument.
        builder.append(buildWorksheetXml(rows));
        builder.append("\n");
        builder.append("</Table></Worksheet></Workbook>");
        return builder.toString();
    }

    protected String buildWorksheetXml(List<ReportRow> rows) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);

            for (ReportRow row : rows) {
                serializer.startTag("", "Row");

                // getHeader returns a Boolean. Null leaves the attribute out, true writes 1 and
                // false writes 0.
                if (row.getHeader() != null) {
                    serializer.attribute("", "ss:AutoFitHeight", row.getHeader() ? "1" : "0");
                }

                for (Cell cell : row.getCells()) {
                    writeCell(serializer, cell);

                }

                serializer.endTag("", "Row");
                // Flushing after each row moves the finished row into the writer. If a later row
                // hits a checked exception, the earlier rows are still in the returned text.
                serializer.flush();
            }

        } catch (RuntimeException e) {
            // Runtime exceptions propagate to the caller. Any other exception is logged, and
            // whatever was written before it is returned.
            throw e;
        } catch (Exception e) {
            Log.w("TabletPOS", "", e);
        }
        // line breaks were written as the broken bar character, turn them into cell line breaks
        return writer.toString().replaceAll("&#166;", "&#10;");
    }

    /**
     * Writes one Cell element with its Data child. A SKIP cell writes nothing at all. Order, span
     * and limit are written only when they are non-zero, and style only when it is non-null. All
     * of them must come before the Data child starts, because a serializer accepts attributes only
     * right after startTag.
     */
    private void writeCell(XmlSerializer xmlSerializer, Cell cell) throws IllegalArgumentException, IllegalStateException, IOException {
        String type = null;

        if (cell.getType() != Cell.CellType.SKIP) {
            xmlSerializer.startTag("", "Cell");

            if (cell.getOrder() != 0) {
                type = Integer.toString(cell.getOrder());
                xmlSerializer.attribute("", "ss:MergeDown", type);
            }

            if (cell.getSpan() != 0) {
                type = Integer.toString(cell.getSpan());
                xmlSerializer.attribute("", "ss:MergeAcross", type);
            }

            if (cell.getLimit() != 0) {
                type = Integer.toString(cell.getLimit());
                xmlSerializer.attribute("", "ss:Index", type);
            }

            if (cell.getStyle() != null) {
                type = cell.getStyle();
                xmlSerializer.attribute("", "ss:StyleID", type);
            }

            xmlSerializer.startTag("", "Data");

            // NUMBER maps to Number. STRING and any other cell type fall through to String.
            switch (cell.getType()) {
                case NUMBER:
                    type = "Number";
                    break;
                case STRING:
                default:
                    type = "String";
                    break;
            }
            xmlSerializer.attribute("", "ss:Type", type);

            // Null text gives an empty Data element rather than an exception.
            String data = cell.getText() == null ? "" : cell.getText();
            // buildWorksheetXml turns the serialized ¦ back into a line break, so a ¦ that was
            // already in the text also ends up as a line break.
            xmlSerializer.text(data.replaceAll("\n", "¦"));
            xmlSerializer.endTag("", "Data");
            xmlSerializer.endTag("", "Cell");
        }

    }

}
