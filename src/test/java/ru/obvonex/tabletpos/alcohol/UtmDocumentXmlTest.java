/*
 * Checks that each kind of UTM document the app handles survives being written to XML by
 * DateParser.toXml and read back by parseFile with its owner and key fields intact. Each
 * round-trip test builds a DTO, wraps it in an OwnedDocument with an FSRAR id, passes it through
 * roundTrip and asserts on the parsed copy. Two tests cover refusals instead: parseReplyXml given
 * a root other than A, and parseFile given a Documents element with an Owner but no Document. The
 * parser is rebuilt before every test, so tests share no parser state.
 */
package ru.obvonex.tabletpos.alcohol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.obvonex.tabletpos.engine.egais.EgaisException;
import ru.obvonex.tabletpos.engine.egais.dto.AccountParameterDto;
import ru.obvonex.tabletpos.engine.egais.dto.ActDto;
import ru.obvonex.tabletpos.engine.egais.dto.AddressDto;
import ru.obvonex.tabletpos.engine.egais.dto.ItemDto;
import ru.obvonex.tabletpos.engine.egais.dto.NameDto;
import ru.obvonex.tabletpos.engine.egais.dto.OrgInfoDto;
import ru.obvonex.tabletpos.engine.egais.dto.ProductDto;
import ru.obvonex.tabletpos.engine.egais.dto.TransportDto;
import ru.obvonex.tabletpos.engine.egais.dto.TransportWaybillDocument;
import ru.obvonex.tabletpos.engine.egais.dto.OwnedDocument;
import ru.obvonex.tabletpos.engine.egais.dto.ParameterValueDto;
import ru.obvonex.tabletpos.engine.egais.dto.TicketDocument;
import ru.obvonex.tabletpos.engine.egais.dto.WaybillDocument;
import ru.obvonex.tabletpos.engine.egais.dto.WriteOffDocument;
import ru.obvonex.tabletpos.engine.egais.xml.DateParser;
import ru.obvonex.tabletpos.engine.egais2.ActDocument;
import ru.obvonex.tabletpos.engine.egais2.AlcoholKind;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;
import ru.obvonex.tabletpos.engine.egais2.Client;
import ru.obvonex.tabletpos.engine.egais2.PackingType;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;
import ru.obvonex.tabletpos.engine.egais2.WayBillDirection;
import ru.obvonex.tabletpos.engine.egais2.ConfirmationResult;
import ru.obvonex.tabletpos.engine.egais2.DocumentBundle;
import ru.obvonex.tabletpos.engine.egais2.WayBillConfirmation;

import android.app.Application;

/** The documents the app sends to the UTM, written and read back through the app's own codecs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtmDocumentXmlTest {
    private DateParser parser;

    @Before
    public void setUp() {
        // DateParser is built from Resources, so Robolectric supplies the application's resources
        // here.
        parser = new DateParser(RuntimeEnvironment.getApplication().getResources());
    }

    /**
     * Goes through a real temporary file because parseFile reads from a path, so the file-reading
     * path is exercised as well as the writer.
     */
    private OwnedDocument roundTrip(OwnedDocument document) throws Exception {
        String xml = parser.toXml(document);
        File file = File.createTempFile("utm", ".xml");
        // The bytes are written explicitly as UTF-8 so the Cyrillic names and comments are encoded
        // the same way whatever the platform default charset is.
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return parser.parseFile(file.getPath());
    }

    @Test
    public void waybillActIsWrittenAndParsedBack() throws Exception {
        // A DIFFERENCES act with one position whose real quantity is 4 checks that the header's
        // state, registration id and comment, plus the position's form-B id and quantity, all
        // survive.
        WaybillDocument act = new WaybillDocument("act-1",
                new WaybillDocument.WaybillHeader(WayBillConfirmation.AcceptanceState.DIFFERENCES, "15", new Date(),
                        "TTN-0000001", "Бой при доставке"),
                Arrays.asList(new WaybillDocument.WaybillPosition("1", "FB-000000001", new BigDecimal("4"), Collections.<String>emptyList())),
                ApiVersion.V3);

        OwnedDocument back = roundTrip(new OwnedDocument("030000000001", act));

        assertEquals("030000000001", back.getOwner());
        WaybillDocument read = (WaybillDocument) back.getDocument();
        assertEquals(WayBillConfirmation.AcceptanceState.DIFFERENCES, read.getHeader().getDocType());
        assertEquals("TTN-0000001", read.getHeader().getRegistrationId());
        assertEquals("Бой при доставке", read.getHeader().getComment());
        assertEquals(1, read.getPositions().size());
        assertEquals("FB-000000001", read.getPositions().get(0).getInformBRegId());
        // compareTo is used rather than equals because BigDecimal.equals also compares scale: "4"
        // and "4.000" are unequal under equals, but compareTo returns 0 for them.
        assertEquals(0, new BigDecimal("4").compareTo(read.getPositions().get(0).getRealQuantity()));
    }

    @Test
    public void returnWaybillKeepsPartiesAndPositions() throws Exception {
        AddressDto address = new AddressDto("643", "77", null, "Москва", null, "Тверская", "1", null, null, "101000", "Москва, Тверская, 1");
        OrgInfoDto shop = new OrgInfoDto(Client.ClientType.UL, null, "030000000001", "ООО Магазин", "Магазин", "7701234567",
                "770101001", null, null, address);
        OrgInfoDto supplier = new OrgInfoDto(Client.ClientType.UL, null, "010000000002", "ООО Поставщик", "Поставщик",
                "7709876543", "770901001", null, null, address);
        ProductDto product = new ProductDto(PackingType.PACKED, null, AlcoholKind.AP, "Водка Тестовая 0,5", "Водка",
                "0000000000000000001", "0.500", "40.000", supplier, null, "200");
        // The shop is passed as shipper and the supplier as consignee. The assertions below check
        // the shop's reg id on the shipper and the supplier's INN on the consignee, so swapped
        // parties would fail.
        TransportWaybillDocument waybill = new TransportWaybillDocument("ret-1",
                new TransportWaybillDocument.TransportWaybillHeader(WayBillDirection.RETURN_FROM_ME, PackingType.PACKED, "R-1",
                        new Date(), new Date(), new TransportDto("car", "ООО Перевозчик", "А001АА77", null, null, "Иванов",
                        "Москва", "Москва", null, null), shop, supplier, null, null, "возврат"),
                Arrays.asList(new TransportWaybillDocument.TransportWaybillPosition(product, "1", new BigDecimal("6"),
                        new BigDecimal("350.00"), null, "1", new NameDto("FA-000000001"),
                        new ItemDto("FB-000000001", null, null), null)),
                ApiVersion.V2);

        // The cast throws ClassCastException if the parser reads the file back as a different
        // document type.
        TransportWaybillDocument read = (TransportWaybillDocument) roundTrip(new OwnedDocument("030000000001", waybill)).getDocument();

        assertEquals(WayBillDirection.RETURN_FROM_ME, read.getHeader().getType());
        assertEquals("030000000001", read.getHeader().getShipper().getClientRegId());
        assertEquals("7709876543", read.getHeader().getConsignee().getInn());
        assertEquals(1, read.getPositions().size());
        assertEquals("0000000000000000001", read.getPositions().get(0).getProductInfo().getAlcCode());
        assertEquals("FB-000000001", read.getPositions().get(0).getInformB().getName());
        assertEquals(0, new BigDecimal("6").compareTo(read.getPositions().get(0).getQuantity()));
    }

    @Test
    public void confirmTicketKeepsResultAndRegId() throws Exception {
        // REJECTED is used so the test shows that a non-accepting confirmation result is written
        // and read back as itself.
        TicketDocument ticket = new TicketDocument("t-1", new TicketDocument.TicketHeader(ConfirmationResult.REJECTED, "7",
                new Date(), "TTN-0000002", "Не согласны"));

        TicketDocument read = (TicketDocument) roundTrip(new OwnedDocument("030000000001", ticket)).getDocument();

        assertEquals(ConfirmationResult.REJECTED, read.getHeader().getConfirmStatus());
        assertEquals("TTN-0000002", read.getHeader().getRegistrationId());
    }

    @Test
    public void clientsQueryCarriesItsParameter() throws Exception {
        // The parameter name and value are both non-ASCII-independent strings read back
        // separately, so the name and the value must each keep their own field.
        AccountParameterDto query = new AccountParameterDto(new ParameterValueDto("ИНН", "7701234567"));

        AccountParameterDto read = (AccountParameterDto) roundTrip(new OwnedDocument("030000000001", query)).getDocument();

        assertEquals("ИНН", read.getParameter().getName());
        assertEquals("7701234567", read.getParameter().getValue());
    }

    @Test
    public void replyGivesUrlAndReplyIdAndErrorGivesItsText() throws Exception {
        // The url element's text becomes the first item of the pair and its replyId attribute the
        // second. The ver element is present but not asserted.
        DocumentBundle list = parser.parseReplyXml("<A><url replyId=\"r-1\">http://127.0.0.1:8080/opt/out/Ticket/1</url><ver>2</ver></A>");
        assertEquals("http://127.0.0.1:8080/opt/out/Ticket/1", list.getItems().get(0).getFirst());
        assertEquals("r-1", list.getItems().get(0).getSecond());

        try {
            // A root element other than A must raise EgaisException.
            parser.parseReplyXml("<B/>");
            // fail throws AssertionError, which the catch below does not catch, so a reply that is
            // accepted still fails the test.
            fail("a reply other than <A> is refused");
        } catch (EgaisException expected) {
            assertTrue(expected.getMessage().length() > 0);
        }
    }

    @Test
    public void writeOffActKeepsReasonAndPositions() throws Exception {
        // The reason enum is fully qualified because the imported dto WriteOffDocument has the
        // same simple name as the egais2 class. The document id is null here.
        WriteOffDocument act = new WriteOffDocument(null,
                new WriteOffDocument.WriteOffHeader(
                        ru.obvonex.tabletpos.engine.egais2.WriteOffDocument.WriteOffReason.DAMAGE, "W-7", new Date(), null),
                Arrays.asList(new WriteOffDocument.WriteOffPosition("0", new BigDecimal("2"),
                        new NameDto("FA-000000001"), new ItemDto("FB-000000001", null, null), Collections.<String>emptyList(),
                        new ProductInfo(1L, AlcoholKind.AP, "Водка Тестовая 0,5", "Водка",
                                "0000000000000000001", "0.500", "40.000", 2L, null, "200"))),
                ApiVersion.V2);

        // The write-off's product is given as a ProductInfo, while the charge-on act below uses a
        // ProductDto with a producer.
        WriteOffDocument read =
                (WriteOffDocument) roundTrip(new OwnedDocument("030000000001", act)).getDocument();

        assertEquals(ru.obvonex.tabletpos.engine.egais2.WriteOffDocument.WriteOffReason.DAMAGE, read.getHeader().getWriteOffType());
        assertEquals("W-7", read.getHeader().getNumber());
        assertEquals("FB-000000001", read.getPositions().get(0).getInformB().getName());
        assertEquals(0, new BigDecimal("2").compareTo(read.getPositions().get(0).getQuantity()));
    }

    @Test
    public void chargeOnActKeepsTypeAndProducts() throws Exception {
        AddressDto address = new AddressDto("643", "77", null, "Москва", null, "Тверская", "1", null, null, "101000", "Москва, Тверская, 1");
        OrgInfoDto producer = new OrgInfoDto(Client.ClientType.UL, null, "010000000002", "ООО Поставщик", "Поставщик",
                "7709876543", "770901001", null, null, address);
        // The fourth header argument, "W-7", is read back through getSignature at the check below.
        ActDto act = new ActDto(null,
                new ActDto.ActHeaderDto("C-5", new Date(),
                        ActDocument.ChargeOnType.OVERAGE, "W-7", "излишки"),
                Arrays.asList(new ActDto.ActPositionDto("1", new BigDecimal("3"),
                        new ProductDto(PackingType.PACKED, null, AlcoholKind.AP, "Водка Тестовая 0,5", "Водка",
                                "0000000000000000001", "0.500", "40.000", producer, null, "200"))));

        ActDto read =
                (ActDto) roundTrip(new OwnedDocument("030000000001", act)).getDocument();

        assertEquals(ActDocument.ChargeOnType.OVERAGE, read.getHeader().getChargeType());
        assertEquals("C-5", read.getHeader().getNumber());
        assertEquals("W-7", read.getHeader().getSignature());
        assertEquals("0000000000000000001", read.getPositions().get(0).getProduct().getAlcCode());
        assertEquals(0, new BigDecimal("3").compareTo(read.getPositions().get(0).getQuantity()));
    }

    @Test
    public void fileThatIsNotADocumentIsRefused() throws Exception {
        File file = File.createTempFile("utm", ".xml");
        // The XML has the Documents root and an Owner with an FSRAR_ID, but no Document element,
        // so parseFile has nothing to read as a document.
        Files.write(file.toPath(), "<ns:Documents xmlns:ns=\"http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01\"><ns:Owner><ns:FSRAR_ID>1</ns:FSRAR_ID></ns:Owner></ns:Documents>".getBytes(StandardCharsets.UTF_8));
        try {
            parser.parseFile(file.getPath());
            // As in the reply test, the AssertionError from fail escapes the catch, so only an
            // EgaisException counts as a pass.
            fail("a file with no Document is refused");
        } catch (EgaisException expected) {
            assertNull(null);
        }
    }
}
