/*
 * Feeds hand-built byte commands to the Arcus command classes and checks what they leave in a
 * UserAuthICMP. Settags parses tag, length and value triples into rrn and terminalID. Gettags
 * builds a reply from the fields set on auth, and StoreRC records a response code.
 */
package ru.obvonex.tabletpos.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alnolix.ips.arcus.ParametersHelper;
import com.alnolix.ips.arcus.UserAuthICMP;
import com.alnolix.ips.arcus.command.Gettags;
import com.alnolix.ips.arcus.command.Settags;
import com.alnolix.ips.arcus.command.StoreRC;

import org.apache.codec.hex.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * The rules under the Arcus channel (the screen path is PaymentTerminalJobTest): the tags
 * and the response code the terminal sends fill the authorization.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IcmpTerminalCloseSessionTest {

    @Test
    public void terminalTagsFillRrnAndTerminalId() throws Exception {
        // A SETTAGS command is the text prefix followed by tags, each written as tag bytes, a
        // length byte and the value. The lengths 12 and 8 match the values written after them.
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        command.write("SETTAGS:".getBytes("CP1251"));
        command.write(new byte[]{0x1F, 0x03, 12});
        command.write("000000123456".getBytes("CP1251"));
        command.write(new byte[]{(byte) 0x9F, 0x1C, 8});
        command.write("10293847".getBytes("CP1251"));
        UserAuthICMP auth = new UserAuthICMP();
        new Settags(command.toByteArray(), auth);
        assertEquals("000000123456", auth.rrn);
        assertEquals("10293847", auth.terminalID);
    }

    @Test
    public void tagsAfterALongTagAreRead() throws Exception {
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        command.write("SETTAGS:".getBytes("CP1251"));
        // The filler holds 0x90 (144) bytes, the same number as the header's last byte. The rrn
        // tag after it is reached only if all of those bytes are skipped.
        byte[] encrypted = new byte[0x90];
        Arrays.fill(encrypted, (byte) 0x2A);
        command.write(new byte[]{(byte) 0xA1, (byte) 0xA1, (byte) 0x81, (byte) 0x90});
        command.write(encrypted);
        command.write(new byte[]{0x1F, 0x03, 12});
        command.write("000000123456".getBytes("CP1251"));
        UserAuthICMP auth = new UserAuthICMP();
        new Settags(command.toByteArray(), auth);
        assertEquals("000000123456", auth.rrn);
    }

    @Test
    public void terminalIdAndAuthCodeAreSentBackOnGettags() throws Exception {
        UserAuthICMP auth = new UserAuthICMP();
        auth.terminalID = "10293847";
        auth.authCode = "123456";
        // The reply is built from the command prefix and the fields set on auth. It is compared as
        // hex, so tag order, lengths and every zero-filled value must match exactly.
        byte[] reply = new Gettags("GETTAGS:".getBytes("CP1251"), auth).getCommandAsBuffer();
        assertEquals("9F0206000000000000" + "1F0706000000000000" + "9F1C083130323933383437"
                + "8906000000123456" + "1F2D0100", Hex.encodeHex(reply));
    }

    @Test
    public void unknownResponseCodeIsKeptAndNotConfirmed() {
        Application app = RuntimeEnvironment.getApplication();
        // Parameters are set up on the application with "ISO" before StoreRC is built.
        ParametersHelper.initParameters(app, "ISO");
        UserAuthICMP auth = new UserAuthICMP();
        new StoreRC(app, "STORERC:123".getBytes(), auth);
        // The code is stored as sent even though the operation is not confirmed.
        assertEquals("123", auth.responseCode);
        assertTrue(!auth.isOperationConfirmed());
    }
}
