/*
 * Converts EGAIS single-document exchange XML to and from DTOs, and reads replies whose root
 * element is "A". parseFile streams a file through a namespace-aware pull parser that descends
 * from Documents into Owner/FSRAR_ID and Document, where each recognised child of Document is
 * dispatched by its element name to a type-specific reader. toXml builds the same
 * Documents/Owner/Document skeleton as a DOM and hands the payload to a writer chosen by its
 * runtime class. describeError, parseReplyXml and readUrlAndSign parse reply strings into a DOM
 * and pick out error text, a signed bundle, or a url/sign pair. The Resources given to the
 * constructor only supply localized EgaisException messages; static parseDate needs no instance.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import android.content.res.Resources;
import android.util.Xml;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.egais.EgaisException;
import ru.obvonex.tabletpos.engine.egais.dto.ActDocument;
import ru.obvonex.tabletpos.engine.egais.dto.ActDto;
import ru.obvonex.tabletpos.engine.egais.dto.AccountParameterDto;
import ru.obvonex.tabletpos.engine.egais.dto.Document2;
import ru.obvonex.tabletpos.engine.egais.dto.EmptyAnswerDto;
import ru.obvonex.tabletpos.engine.egais.dto.EmptyRequestDto;
import ru.obvonex.tabletpos.engine.egais.dto.ItemParameterDto;
import ru.obvonex.tabletpos.engine.egais.dto.MarkActDocument;
import ru.obvonex.tabletpos.engine.egais.dto.OwnedDocument;
import ru.obvonex.tabletpos.engine.egais.dto.ParameterTypeDto;
import ru.obvonex.tabletpos.engine.egais.dto.RecordParameterDto;
import ru.obvonex.tabletpos.engine.egais.dto.TicketDocument;
import ru.obvonex.tabletpos.engine.egais.dto.TransferDocDto;
import ru.obvonex.tabletpos.engine.egais.dto.TransferDocument;
import ru.obvonex.tabletpos.engine.egais.dto.TransportWaybillDocument;
import ru.obvonex.tabletpos.engine.egais.dto.TypedWriteOffDocument;
import ru.obvonex.tabletpos.engine.egais.dto.WaybillDocument;
import ru.obvonex.tabletpos.engine.egais.dto.WaybillRequestDocument;
import ru.obvonex.tabletpos.engine.egais.dto.WriteOffDocument;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;
import ru.obvonex.tabletpos.engine.egais2.InformBXml;
import ru.obvonex.tabletpos.engine.egais2.DocumentBundle;

public class DateParser {
	/**
	 * Read only through getString to build EgaisException messages.
	 */
	private Resources res;

	/**
	 * Returns null for null input; otherwise normalises the fraction to at most three digits
	 * before parsing, e.g. "…T10:15:30" becomes "…T10:15:30.000", and "…T10:15:30.1234567" is cut
	 * to "…T10:15:30.123". A text the pattern cannot match makes DateUtils throw ParseException.
	 */
	public static Date parseDate(String text) throws ParseException {
		Date creationDate = null;
		if (text != null) {
			final String ptrn = "yyyy-MM-dd'T'HH:mm:ss.S";
			if (!text.contains(".")) {
				text = text + ".000";
			}
			// The "+4" keeps the dot plus three digits; shorter fractions pass through unchanged.
			String formattedDate = (text.indexOf(".") + 4 < text.length()) ? text.substring(0, text.indexOf(".") + 4) : text;
			creationDate = DateUtils.parseDate(formattedDate, Locale.US, ptrn);
		}
		return creationDate;
	}

	public DateParser (Resources res) {
		this.res = res;
	}

	/**
	 * Any pull-parser, IO or XmlParseException is printed, sent to Crashlytics and replaced by an
	 * EgaisException with a generic message, while EgaisExceptions from the nested parsers pass
	 * through with their specific messages. The stream is closed in finally, and a failing close
	 * is only printed.
	 */
	public OwnedDocument parseFile(String filepath) throws EgaisException {
		InputStream is = null;
		try {
			is = FileUtils.openInputStream(new File(filepath));
			XmlPullParser parser = Xml.newPullParser();
			// Every level calls require and getNamespace with the single-document namespace;
			// without namespace processing the namespace would be empty and the first require on
			// Documents would fail.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			// A null encoding lets the parser detect the encoding from the input itself.
			parser.setInput(is, null);
			// nextTag skips the prolog and whitespace so the parser rests on the root start tag
			// that parseDocuments requires.
			parser.nextTag();
			OwnedDocument result = parseDocuments(parser);
			return result;
		} catch (XmlPullParserException | IOException | XmlParseException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			throw new EgaisException(res.getString(R.string.egais_sending_error_failed_to_parse_response_data));
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The loop ends at the first END_TAG seen at this level, which is the root's end only because
	 * each handled child (parseOwner, parseDocument, skipSubTree) consumes its element up to and
	 * including its own end tag. If Owner or Document appears twice, the later one wins.
	 */
	private OwnedDocument parseDocuments(XmlPullParser parser) throws XmlParseException, EgaisException,
			IOException, XmlPullParserException {
		Document2 document = null;
		String owner = null;
		parser.require(XmlPullParser.START_TAG, "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", "Documents");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (!parser.getNamespace().equals("http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")) {
				continue;
			}
			String name = parser.getName();

			if (name.equals("Owner")) {
				owner = parseOwner(parser);

			} else if (name.equals("Document")) {
				document = parseDocument(parser);
			} else {
				// Skipping the whole subtree keeps nested end tags of unknown elements from
				// stopping the loop.
				XmlUtils.skipSubTree(parser);
			}
		}
		// Both parts are required; a file with only a Document or only an Owner is rejected.
		if (document == null || owner == null) {
			throw new EgaisException(res.getString(R.string.egais_failed_to_parse_documents_node));
		}
		return new OwnedDocument(owner, document);
	}

	/**
	 * Same loop pattern as parseDocuments; a repeated FSRAR_ID keeps the last value, and no
	 * FSRAR_ID at all raises an EgaisException.
	 */
	private String parseOwner(XmlPullParser parser) throws EgaisException, IOException, XmlPullParserException {
		String owner = null;
		parser.require(XmlPullParser.START_TAG, "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", "Owner");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (!parser.getNamespace().equals("http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")) {
				continue;
			}
			String name = parser.getName();

			if (name.equals("FSRAR_ID")) {
				owner = parseFsrarId(parser);
			} else {
				XmlUtils.skipSubTree(parser);
			}
		}

		if (owner == null) {
			throw new EgaisException(res.getString(R.string.egais_failed_to_parse_owner_node));
		}
		return owner;
	}

	/**
	 * The second require checks that reading the text left the parser on FSRAR_ID's end tag, which
	 * the caller's loop needs in order to continue with the next sibling.
	 */
	private String parseFsrarId(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", "FSRAR_ID");
		String value = XmlUtils.readText(parser);
		parser.require(XmlPullParser.END_TAG, "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", "FSRAR_ID");
		return value;
	}

	/**
	 * Each namespaced child of Document is matched by name; versioned names such as WayBill,
	 * WayBill_v2 and WayBill_v3 share one reader. If several recognised children appear, the last
	 * one's result is returned; if none are recognised, the error names the first child seen.
	 */
	private Document2 parseDocument(XmlPullParser parser) throws XmlParseException, EgaisException, XmlPullParserException, IOException {
		Document2 result = null;

		parser.require(XmlPullParser.START_TAG, "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", "Document");
		String type = null;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (!parser.getNamespace().equals("http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")) {
				continue;
			}
			String name = parser.getName();
			// type keeps only the first child name and serves solely as the argument of the error
			// message below.
			if (type == null) {
				type = name;
			}
			switch (name) {
				case "WayBill": // WayBill_v1
				case "WayBill_v2":
				case "WayBill_v3":
					result = WayBillXmlCodec.INSTANCE.parse(parser);
					break;
				case "TTNInformF2Reg":
				case "TTNInformBReg":
					result = TtnInformParser.INSTANCE.parse(parser);
					break;
				case "WayBillAct":
				case "WayBillAct_v2":
				case "WayBillAct_v3":
					result = WayBillActXml.INSTANCE.parse(parser);
					break;
				case "ConfirmTicket":
					result = TicketDocumentXml.INSTANCE.readTicketDocument(parser);
					break;
				case "Ticket":
					result = TicketParser.INSTANCE.parseTicket(parser);
					break;
				case "QueryRests":
				case "QueryRests_v2":
					result = QueryRestsMapper.INSTANCE.create();
					break;
				case "ReplyRests":
				case "ReplyRests_v2":
					result = RestsParser.INSTANCE.parse(parser);
					break;
				case "QueryClients":
				case "QueryClients_v2":
					result = QueryClientsXmlCodec.instance.parseQueryClients(parser);
					break;
				case "QueryResendDoc":
					result = QueryResendDocMapper.INSTANCE.parse(parser);
					break;
				case "ReplyClient":
					result = ReplyClientMapper.INSTANCE.parse(parser);
					break;
				case "ReplyClient_v2":
					result = ReplyClientV2Mapper.INSTANCE.parse(parser);
					break;
				case "ReplyClientVersion":
					result = ReplyClientVersionMapper.INSTANCE.parse(parser);
					break;
				case "ActWriteOff":
				case "ActWriteOff_v2":
				case "ActWriteOff_v3":
					result = ActWriteOffXml2.instance.parse(parser);
					break;
				case "ReplyAP":
				case "ReplyAP_v2":
					result = ReplyApMapper.INSTANCE.parse(parser);
					break;
				case "TransferFromShop":
					result = TransferFromShopParser.INSTANCE.parseTransfer(parser);
					break;
				case "TransferToShop":
					result = TransferToShopXml.instance.parseTransfer(parser);
					break;
				case "ActChargeOnShop_v2":
					result = ActChargeOnShopXml.INSTANCE.parse(parser);
					break;
				case "ActWriteOffShop_v2":
					result = ActWriteOffXml.INSTANCE.parseAct(parser);
					break;
				case "QueryRestsShop_v2":
					result = QueryRestsShopMapper.INSTANCE.create();
					break;
				case "ReplyRestsShop_v2":
					result = ShopRestsParser.INSTANCE.parse(parser);
					break;
				case "InfoVersionTTN":
					result = InfoVersionTtnXml.INSTANCE.readInfoVersionTtn(parser);
					break;
				case "QueryAP":
				case "QueryAP_v2":
					result = QueryApXmlCodec.instance.parseQueryAp(parser);
					break;
				case "QueryRestBCode":
					result = QueryRestBCodeMapper.INSTANCE.parse(parser);
					break;
				case "ReplyRestBCode":
					result = MarkRestsParser.INSTANCE.parse(parser);
					break;
				case "ActFixBarCode":
					result = FixBarcodeActXml.instance.parse(parser);
					break;
				case "ActUnFixBarCode":
					result = UnFixBarcodeActXml.instance.parse(parser);
					break;
				// Unrecognised document types are skipped whole, so a Document holding only such
				// elements ends with result still null.
				default:
					XmlUtils.skipSubTree(parser);
					break;
			}
		}
		// Reached with null when Document is empty (type is then null in the message) or holds no
		// recognised element.
		if (result == null) {
			throw new EgaisException(res.getString(R.string.egais_failed_to_parse_document_node, type));
		}
		return result;
	}

	/**
	 * Prefers the error text from an "A" reply body; otherwise falls back to the HTTP status line,
	 * e.g. "http/1.1, 500, Internal Server Error".
	 */
	public String describeError(Response resp, String answerString) {
		String error_description = extractErrorText(answerString);
		if (error_description != null) {
			return error_description;
		}

		return String.format(
				"%1$s, %2$s, %3$s",
				resp.protocol(),
				resp.code(),
				resp.message()
		);
	}

	/**
	 * Returns null when the answer is null or empty, does not parse, has a root other than "A", or
	 * contains no error element. getElementsByTagName searches all descendants, so the first
	 * "error" at any depth is used, trimmed.
	 */
	private String extractErrorText(String answer) {
		// This local res shadows the Resources field within this method.
		String res = null;
		if (answer == null || answer.isEmpty()) {
			return res;
		}
		try {
			Document doc = XmlUtils.parseDocument(answer);
			if (doc != null && doc.getDocumentElement().getTagName().equals("A")) {
				NodeList errors = doc.getDocumentElement().getElementsByTagName("error");
				if (errors.getLength() != 0) {
					Node error = errors.item(0);
					res = error.getTextContent().trim();
				}
			}
		} catch (ParserConfigurationException | SAXException | IOException e) {
			// parse errors are ignored
		}
		return res;
	}

	/**
	 * Every failure, whether an empty body, an unparsable body or a root other than "A", ends in
	 * the same generic EgaisException, so callers cannot tell which check failed; only a
	 * successful SignedInfoReader.parse returns.
	 */
	public DocumentBundle parseReplyXml(String xmlBodyString) throws EgaisException {
		try {
			if (xmlBodyString == null || xmlBodyString.isEmpty()) {
				throw new EgaisException(res.getString(R.string.egais_sending_error_failed_to_parse_response_data));
			}
			Document doc = XmlUtils.parseDocument(xmlBodyString);
			if (doc == null) {
				throw new EgaisException(res.getString(R.string.egais_sending_error_failed_to_parse_response_data));
			}

			Node docElement = doc.getDocumentElement();
			if (!docElement.getNodeName().equals("A")) {
				throw new EgaisException(res.getString(R.string.egais_sending_error_failed_to_parse_response_data));
			}
			return SignedInfoReader.parse(docElement);
		} catch (XmlParseException ignored) {
		} catch (ParserConfigurationException | SAXException | IOException e) {
		}
		throw new EgaisException(res.getString(R.string.egais_sending_error_failed_to_parse_response_data));
	}

	/**
	 * Returns true only when both url and sign exist under an "A" root. The url text is stored as
	 * the note before sign is looked up, so a reply with url but no sign still changes loadedDoc
	 * and returns false. Parse failures leave loadedDoc untouched and return false.
	 */
	public boolean readUrlAndSign(String answerString, InformBXml loadedDoc) {
		boolean status = false;
		if (answerString == null || answerString.isEmpty()) {
			return status;
		}
		try {
			Document doc = XmlUtils.parseDocument(answerString);
			if (doc != null && doc.getDocumentElement().getTagName().equals("A")) {
				// Reused as a scratch node for the url element and then the sign element.
				Node error;
				NodeList nodesUrl = doc.getDocumentElement().getElementsByTagName("url");
				if (nodesUrl.getLength() != 0) {
					error = nodesUrl.item(0);
					loadedDoc.setNote(error.getTextContent().trim());
					NodeList nodesSign = doc.getDocumentElement().getElementsByTagName("sign");
					if (nodesSign.getLength() != 0) {
						error = nodesSign.item(0);
						loadedDoc.setText(error.getTextContent().trim());
						status = true; // Успешная обработка
					}
				}
			}
		} catch (ParserConfigurationException | IOException | SAXException ignored) {
		}
		return status;
	}

	// сохранение документа в xml
	public String toXml(OwnedDocument loadedDoc) {
		// Returns null when the DOM cannot be built or serialized; those errors are printed and
		// sent to Crashlytics. An unsupported payload class throws UnsupportedOperationException,
		// which is not caught here, and a null payload reaches that branch and fails on toString
		// with a NullPointerException.
		String result = null;
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
			final DocumentBuilder builder = factory.newDocumentBuilder();
			final Document document = builder.newDocument();
			Element rootElement = document.createElementNS("http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", "Documents");
			// The "ns" prefix is shared with the Owner, FSRAR_ID and Document elements created
			// below, giving tags such as ns:Documents.
			rootElement.setPrefix("ns");
			document.appendChild(rootElement);
			// Элемент Owner - создание и заполнение
			Node root01Element = XmlUtils.createElementNs(document, rootElement, "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", "ns", "Owner");
			rootElement.appendChild(root01Element);
			XmlUtils.appendTextElement(document, rootElement, root01Element, "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", "ns", "FSRAR_ID", loadedDoc.getOwner());

			Node root02Element = XmlUtils.createElementNs(document, rootElement, "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", "ns", "Document");
			rootElement.appendChild(root02Element);
			// Здесь начинается индивидуальная часть
			final Document2 payload = loadedDoc.getDocument();
			String version = null;
			// The first matching instanceof branch wins, so if one payload class extends another,
			// the subclass check has to come first. Writers for versioned documents take the
			// version from the payload, while the query writers use ApiVersion.V2.
			if (payload instanceof WaybillDocument) {
				WayBillActXml.INSTANCE.writeAct(document, rootElement, root02Element, (WaybillDocument) payload, ((WaybillDocument) payload).getVersion());
			} else if (payload instanceof TransportWaybillDocument) {
				WayBillXmlCodec.INSTANCE.write(document, rootElement, root02Element, (TransportWaybillDocument) payload, ((TransportWaybillDocument) payload).getVersion());
			} else if (payload instanceof TicketDocument) {
				TicketDocumentXml.INSTANCE.writeTicketDocument(document, rootElement, root02Element, (TicketDocument) payload);
			} else if (payload instanceof EmptyRequestDto) {
				QueryRestsMapper.INSTANCE.write(document, rootElement, root02Element, ApiVersion.V2);
			} else if (payload instanceof AccountParameterDto) {
				QueryClientsXmlCodec.instance.writeQueryClients(document, rootElement, root02Element, (AccountParameterDto) payload, ApiVersion.V2);
			} else if (payload instanceof ParameterTypeDto) {
				QueryApXmlCodec.instance.writeQueryAp(document, rootElement, root02Element, (ParameterTypeDto) payload, ApiVersion.V2);
			} else if (payload instanceof RecordParameterDto) {
				QueryRestBCodeMapper.INSTANCE.write(document, rootElement, root02Element, (RecordParameterDto) payload);
			} else if (payload instanceof WriteOffDocument) {
				ActWriteOffXml2.instance.write(document, rootElement, root02Element, (WriteOffDocument) payload, ((WriteOffDocument) payload).getVersion());
			} else if (payload instanceof ItemParameterDto) {
				QueryResendDocMapper.INSTANCE.write(document, rootElement, root02Element, (ItemParameterDto) payload);
			} else if (payload instanceof TransferDocDto) {
				TransferFromShopParser.INSTANCE.writeTransferFromShop(document, rootElement, root02Element, (TransferDocDto) payload);
			} else if (payload instanceof TransferDocument) {
				TransferToShopXml.instance.writeTransfer(document, rootElement, root02Element, (TransferDocument) payload);
			} else if (payload instanceof ActDto) {
				// Only ActDto sets a version, which later becomes a Version attribute on the root
				// element.
				version = "2.0";
				ActChargeOnShopXml.INSTANCE.write(document, rootElement, root02Element, (ActDto) payload);
			} else if (payload instanceof TypedWriteOffDocument) {
				ActWriteOffXml.INSTANCE.writeAct(document, rootElement, root02Element, (TypedWriteOffDocument) payload);
			} else if (payload instanceof EmptyAnswerDto) {
				QueryRestsShopMapper.INSTANCE.write(document, rootElement, root02Element);
			} else if (payload instanceof WaybillRequestDocument) {
				InfoVersionTtnXml.INSTANCE.writeInfoVersionTtn(document, rootElement, root02Element, (WaybillRequestDocument)payload);
			} else if (payload instanceof ActDocument) {
				FixBarcodeActXml.instance.write(document, rootElement, root02Element, (ActDocument)payload);
            } else if (payload instanceof MarkActDocument) {
				UnFixBarcodeActXml.instance.write(document, rootElement, root02Element, (MarkActDocument)payload);
			} else {
				throw new UnsupportedOperationException(payload.toString());
			}
			// The attribute is created without a namespace, so it serializes as a plain
			// Version="2.0" on ns:Documents.
			if (version != null) {
				final Attr xmlns = document.createAttribute("Version");
				xmlns.setValue(version);
				rootElement.getAttributes().setNamedItem(xmlns);
			}
			result = XmlUtils.serializeDocument(document, true);

		} catch (ParserConfigurationException | TransformerException | IOException ex) {
			ex.printStackTrace();
			Crashlytics.logException(ex);
		}
		return result;
	}

}
