/*
 * Builds an XML document with a Cheque root element and keeps it in step with a set of fields.
 * Every setter except setNote and setText stores its value and also writes it as a root attribute,
 * and addBottle appends Bottle child elements. toXml serializes the current document through
 * XmlUtils. Only the ten fields travel in a parcel: the Parcel constructor replays them through
 * the setters, which rebuilds the root attributes, but Bottle elements are not written. If the DOM
 * builder cannot be configured, document stays null, every XML step does nothing, and the fields
 * still hold their values.
 */
package ru.obvonex.tabletpos.engine.egais2;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.obvonex.common.DateUtils;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class InformBXml implements Parcelable {
    private Document document;

    private String inn;
    private String kpp;
    private String name;
    private String address;
    private String kassa;
    private Long shift;
    private Long number;
    private Date date;
    private String note;
    private String text;

    /**
     * Creates the empty document with its Cheque root. The other constructors call this first so
     * that the setters have a root element to write to.
     */
    public InformBXml() {
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            document.appendChild(document.createElement("Cheque"));
        } catch (ParserConfigurationException e) {
            document = null;
        }
    }

    /**
     * Assigns through the setters rather than the fields, so each value except note and text also
     * lands on the root element.
     */
    public InformBXml(String inn, String kpp, String name, String address, String kassa, Long shift, Long number, Date date, String note, String text) {
        this();
        setInn(inn);
        setKpp(kpp);
        setName(name);
        setAddress(address);
        setKassa(kassa);
        setShift(shift);
        setNumber(number);
        setDate(date);
        setNote(note);
        setText(text);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match InformBXml(Parcel). shift and number go through writeValue so
        // that null survives, and date goes as a Serializable.
        dest.writeString(inn);
        dest.writeString(kpp);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(kassa);
        dest.writeValue(shift);
        dest.writeValue(number);
        dest.writeSerializable(date);
        dest.writeString(note);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<InformBXml> CREATOR = new Parcelable.Creator<InformBXml>() {
        public InformBXml createFromParcel(Parcel in) {
            return new InformBXml(in);
        }

        public InformBXml[] newArray(int size) {
            return new InformBXml[size];
        }
    };

    public InformBXml(Parcel in) {
        this();
        setInn(in.readString());
        setKpp(in.readString());
        setName(in.readString());
        setAddress(in.readString());
        setKassa(in.readString());
        // readValue gives back a boxed Long or null, matching writeValue.
        setShift((Long) in.readValue(Long.class.getClassLoader()));
        setNumber((Long) in.readValue(Long.class.getClassLoader()));
        setDate((Date) in.readSerializable());
        setNote(in.readString());
        setText(in.readString());
    }

    public String getInn() {
        return inn;
    }

    public void setInn(String inn) {
        this.inn = inn;
        setXmlAttribute("inn", inn);
    }

    public String getKpp() {
        return kpp;
    }

    public void setKpp(String kpp) {
        this.kpp = kpp;
        setXmlAttribute("kpp", kpp);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        setXmlAttribute("name", name);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
        setXmlAttribute("address", address);
    }

    public String getKassa() {
        return kassa;
    }

    public void setKassa(String kassa) {
        this.kassa = kassa;
        setXmlAttribute("kassa", kassa);
    }

    public Long getShift() {
        return shift;
    }

    public void setShift(Long shift) {
        this.shift = shift;
        // String.valueOf on a null Long yields the text "null", and the attribute then holds that
        // text.
        setXmlAttribute("shift", String.valueOf(shift));
    }

    public Long getNumber() {
        return number;
    }

    public void setNumber(Long number) {
        this.number = number;
        setXmlAttribute("number", String.valueOf(number));
    }

    public Date getDate() {
        return DateUtils.copyDate(date);
    }

    public void setDate(Date date) {
        this.date = DateUtils.copyDate(date);
        setXmlAttribute("datetime", DateUtils.formatDate(date, "ddMMyyHHmm"));
    }

    public String getNote() {
        return note;
    }

    /**
     * note and text are stored only as fields and never reach the XML document.
     */
    public void setNote(String note) {
        this.note = note;
    }

    public String getText() {
        return text;
    }

    // Splits the text into groups of two characters, breaking lines every addEvery characters
    public String formatText(int width) {
        // addEvery is always even, so each line break falls on an index that would otherwise get a
        // space. For width 8, addEvery is 9/3*2 = 6, and "ABCDEFGHIJ" becomes "AB CD EF\nGH IJ". A
        // width below 2 makes addEvery 0, and the modulo then throws ArithmeticException.
        int addEvery = (width + 1) / 3 * 2;
        StringBuilder sb = new StringBuilder(text);
        // Inserting from the end backwards leaves the smaller, not yet visited indices pointing at
        // the original characters. Index 0 is skipped, so no separator leads the result.
        for (int i = sb.length() - 1; i > 0; i --) {
            if (i % addEvery == 0)
                sb.insert(i, "\n");
            else if (i % 2 == 0)
                sb.insert(i, " ");
        }
        return sb.toString();
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Does nothing when the document could not be created, so the setters still work without XML.
     */
    private void setXmlAttribute(String attribute, String value) {
        if (document != null)
            document.getDocumentElement().setAttribute(attribute, value);
    }

    public void addBottle(BigDecimal price, String ean, String barcode) {
        if (document != null) {
            Element bottle = document.createElement("Bottle");
            bottle.setAttribute("price", MoneyFormatter.formatGroupedCentsAlt(price));
            bottle.setAttribute("barcode", barcode);
            bottle.setAttribute("ean", ean);
            // Each call appends a new Bottle; calling it twice with the same values gives two
            // elements.
            document.getDocumentElement().appendChild(bottle);
        }
    }

    public boolean hasBottles() {
        // Only addBottle appends child nodes to the root, and attributes are not child nodes, so
        // this is true once at least one bottle has been added.
        return document != null && document.getDocumentElement().hasChildNodes();
    }

    public String toXml() {
        String xml = null;
        try {
            // Transformer and IO failures are swallowed and reported as a null return.
            xml = XmlUtils.serializeDocument(document, true);
        } catch (TransformerException | IOException e) {
            xml = null;
        }

        return xml;
    }
}
