/*
 * Implements IFptr as a proxy. Property setters store values in one name-keyed map. Each device
 * command copies the properties it needs from that map into a fresh request map, sends it by name
 * through FptrProxyClient.call, and merges the response map back so the getters can read the
 * results. A command returns -1 when the merged ResultCode is negative and 0 otherwise, and
 * handleMethodException turns exceptions into fixed ResultCode and description pairs.
 * put_DeviceEnabled(true) has to come first: it builds the client from the IPAddress and IPPort
 * entries of mSettings. Each command that talks to the client begins with checkClient, which fails
 * with -11 while no connected client exists.
 */
package com.obvonex.drivers.fptr;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every public member overrides IFptr. They share the client, the error handler, the three maps
 * and the lost-connection flag declared below. Properties persist across commands: a value put
 * before one command is still sent by the next command that reads the same key, until a setter or
 * a merged response replaces it.
 */
public class FptrProxy implements IFptr {
    /**
     * Log tag for every Log call here, including the per-call debug lines that echo most argument
     * values.
     */
    private static final String TAG = "FptrProxy";
    private static final int DEFAULT_TIMEOUT = 10;
    private static final int REPORT_TIMEOUT = 120;

    /**
     * Replaced by a new client on every put_DeviceEnabled(true), even when the connect fails, and
     * set to null when the device is disabled. A non-null client can still be disconnected, and
     * checkClient treats that case the same as a missing client.
     */
    private FptrProxyClient mClient = null;
    /**
     * Callback set by put_ErrorHandler and may be null. handleMethodException uses it only for
     * lost connections, passing -21.
     */
    private IFptr.ErrorHandler mErrorHandler;
    /**
     * Single store for every property, both input and output. Setters write here, commands read
     * their request fields from here, and saveParams merges whole responses in. Values keep the
     * boxed type they were stored with, and the typed getters fall back to a default when that
     * type does not match.
     */
    private Map<String, Object> mParams = new HashMap<String, Object>();
    /**
     * Written by put_DeviceSingleSetting. Every value is kept as a String, so an int 8123 and the
     * text "8123" end up identical.
     */
    private Map<String, String> mSingleSettings = new HashMap<String, String>();
    /**
     * Read by put_DeviceEnabled for IPAddress and IPPort and written by put_DeviceSettings.
     * ApplySingleSettings and ResetSingleSettings assign one map field to the other. After either
     * call, both fields name the same HashMap, so a put through one field is visible through the
     * other.
     */
    private Map<String, String> mSettings = new HashMap<String, String>();

    /**
     * Set once handleMethodException has reported a lost connection to mErrorHandler. Cleared on
     * every put_DeviceEnabled call, whether it enables or disables.
     */
    private boolean mConnectionLostWasSended = false;

    /**
     * Merges a response into mParams with putAll. Response keys overwrite same-named properties,
     * and keys missing from the response keep their earlier values. A non-Map argument throws
     * ClassCastException and a null one throws NullPointerException from putAll; the calling
     * command passes either exception to handleMethodException.
     */
    private void saveParams(Object object) {
        Map<String,Object> params = (Map<String,Object>)object;
        mParams.putAll(params);
    }

    /**
     * Precondition for every device command. When no client exists, it records the -11 disabled
     * error and throws NoConnectionException. The null test comes first so isConnected is never
     * called on a missing client.
     */
    private void checkClient() throws NoConnectionException {
        if (mClient == null) {
            initDisabledError();
            throw new NoConnectionException();
        }
        // A client whose connect failed, or whose link has dropped, lands here with the same -11
        // result as a missing client.
        if (!mClient.isConnected()) {
            initDisabledError();
            throw new NoConnectionException();
        }
    }

    /**
     * Shared catch path for the command methods. It logs the full stack trace at error level,
     * overwrites ResultCode and the description keys according to the exception type, and returns
     * -1 for the command to pass on. NoConnectionException gives -11, ConnectionLostException
     * gives -21, and ServerExchangeError or any other exception gives -1.
     */
    private int handleMethodException(Exception e) {
        // The trace is rendered into a string so it reaches the Android log rather than standard
        // error.
        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        Log.e(TAG, errors.toString());

        if (e instanceof NoConnectionException) {
            initDisabledError();
        } else
        if (e instanceof ServerExchangeError) {
            // ServerExchangeError gets the same generic -1 code as an unclassified exception, so
            // the two differ only in the logged trace.
            initCallError();
        } else
        if (e instanceof ConnectionLostException) {
            // -21 is stored before the handler runs, so a handler that calls get_ResultCode sees
            // -21.
            initConnectionLostError();

            // the handler is notified about a lost connection only once per enable
            if (mErrorHandler != null && !mConnectionLostWasSended) {
                // The flag is set before the callback runs. A handler that itself triggers a
                // failing command therefore causes no second notification.
                mConnectionLostWasSended = true;
                mErrorHandler.onErrorOccurred(-21);
            }

        } else {
            // Covers any other exception, such as a ClassCastException from a response of an
            // unexpected shape, with the generic -1 exchange error.
            initCallError();
        }
        // The return value is always -1, whatever code was stored; get_ResultCode gives the finer
        // code.
        return -1;
    }

    /**
     * Collapses the ResultCode left by the last merged response into the command return
     * convention. Any negative code gives -1, and zero, a positive code or a missing key gives 0.
     * For example, a response carrying ResultCode -3 makes the command return -1 while
     * get_ResultCode still reports -3. A ResultCode that is not an Integer throws
     * ClassCastException, which the surrounding command catches.
     */
    private int getLastMethodResult() {
        if (mParams != null && mParams.containsKey("ResultCode"))
            return ((Integer)mParams.get("ResultCode")) < 0 ? -1 : 0;
        else
            return 0;
    }

    /**
     * Stores the no-error state: ResultCode 0, BadParam 0 and the matching fixed descriptions.
     * Called after a successful connect and after disabling.
     */
    private void resetError() {
        setParam("ResultCode", 0);
        setParam("ResultDescription", "Ошибок нет");
        setParam("BadParam", 0);
        setParam("BadParamDescription", "Ошибок в параметрах нет");
    }

    /**
     * ResultCode -1 with the exchange-error text. Used for ServerExchangeError and for any
     * unclassified exception.
     */
    private void initCallError() {
        setParam("ResultCode", -1);
        setParam("ResultDescription", "Ошибка обмена с УТМ АТОЛ HUB");
        setParam("BadParam", 0);
        setParam("BadParamDescription", "Ошибок в параметрах нет");
    }

    /**
     * ResultCode -1 with the no-connection text. Only put_DeviceEnabled uses it, when connect
     * returns false.
     */
    private void initConnectError() {
        setParam("ResultCode", -1);
        setParam("ResultDescription", "Нет связи");
        setParam("BadParam", 0);
        setParam("BadParamDescription", "Ошибок в параметрах нет");
    }

    /**
     * ResultCode -21, the same number passed to mErrorHandler on the first lost connection after
     * an enable.
     */
    private void initConnectionLostError() {
        setParam("ResultCode", -21);
        setParam("ResultDescription", "Потеряно соединение с УТМ АТОЛ HUB");
        setParam("BadParam", 0);
        setParam("BadParamDescription", "Ошибок в параметрах нет");
    }

    /**
     * ResultCode -11, stored whenever a command runs without a connected client.
     */
    private void initDisabledError() {
        setParam("ResultCode", -11);
        setParam("ResultDescription", "Устройство не включено");
        setParam("BadParam", 0);
        setParam("BadParamDescription", "Ошибок в параметрах нет");
    }

    /**
     * ResultCode -12 for operations this class answers locally without the client.
     * getLastMethodResult turns it into -1.
     */
    private void initNotSupportedError() {
        setParam("ResultCode", -12);
        setParam("ResultDescription", "Не поддерживается в данной версии оборудования");
        setParam("BadParam", 0);
        setParam("BadParamDescription", "Ошибок в параметрах нет");
    }

    /**
     * Recreates the map if it is null, so writers never fail on a missing map. Overwrites any
     * earlier value, whatever its type.
     */
    private void setParam(String name, Object value) {
        if (mParams == null)
            mParams = new HashMap<String, Object>();
        mParams.put(name, value);
    }

    /**
     * Returns an empty string when the key is absent or holds a non-String value; the
     * ClassCastException is swallowed. A key that is present with a null value returns null, not
     * the empty string.
     */
    private String getStringParam(String name) {
        String val = "";
        try {
            if (mParams != null && mParams.containsKey(name))
                val = (String) mParams.get(name);
        }
        catch (Exception ex) {}

        return val;
    }

    /**
     * Returns 0 for a missing key, a null value or any value that is not a Double. An Integer
     * stored under the same key also reads as 0, because the cast needs the exact wrapper type.
     */
    private double getDoubleParam(String name) {
        double val = 0;
        try {
            if (mParams != null && mParams.containsKey(name))
                val = (Double) mParams.get(name);
        }
        catch (Exception ex) {}

        return val;
    }

    /**
     * Returns false when the key is absent, the value is null, or the value has another type. A
     * String such as "1" also reads as false.
     */
    private boolean getBoolParam(String name) {
        boolean val = false;
        try {
            if (mParams != null && mParams.containsKey(name))
                val = (Boolean) mParams.get(name);
        }
        catch (Exception ex) {}

        return val;
    }

    /**
     * Returns 0 when the key is absent, the value is null, or the value is not an Integer. A
     * String such as "30" or a Double such as 2.0 also reads as 0, because the failed cast is
     * swallowed.
     */
    private int getIntParam(String name) {
        int val = 0;
        try {
            if (mParams != null && mParams.containsKey(name))
                val = (Integer) mParams.get(name);
        }
        catch (Exception ex) {}

        return val;
    }

    /**
     * Rebuilds a Date from a stored array in day, month, year order, undoing the offsets of the
     * deprecated Date constructor whose warnings are suppressed here. The year is reduced by 1900
     * and the month by 1. A missing key, or an array of the wrong shape or element type, yields
     * new Date(0, 0, 0, 0, 0, 0).
     */
    @SuppressWarnings("deprecation")
    private Date getDateParam(String name) {
        Date val;
        try {
            if (mParams != null && mParams.containsKey(name)) {
                Object[] d = (Object[]) mParams.get(name);
                // For example, {1, 1, 1998} becomes new Date(98, 0, 1), which is midnight local
                // time on the first day of that year.
                val = new Date((Integer) d[2] - 1900, (Integer) d[1] - 1, (Integer) d[0], 0, 0, 0);
            } else
                val = new Date(0, 0, 0, 0, 0, 0);
        }
        catch (Exception ex) {
            // Unlike getTimeParam, this fallback also prints the stack trace to standard error.
            ex.printStackTrace();
            val = new Date(0, 0, 0, 0, 0, 0);
        }

        return val;
    }

    /**
     * Turns a stored hours, minutes, seconds array into a Date whose date part is the
     * constructor's year 0, month 0, day 0. Only getHours, getMinutes and getSeconds of the result
     * carry meaning.
     */
    @SuppressWarnings("deprecation")
    private Date getTimeParam(String name) {
        Date val;
        try {
            if (mParams != null && mParams.containsKey(name)) {
                Object[] d = (Object[]) mParams.get(name);
                // For example, {14, 5, 9} gives a Date with hour 14, minute 5 and second 9.
                // Missing or malformed data gives the same base date at midnight.
                val = new Date(0, 0, 0, (Integer) d[0], (Integer) d[1], (Integer) d[2]);
            } else
                val = new Date(0, 0, 0, 0, 0, 0);
        }
        catch (Exception ex) {
            val = new Date(0, 0, 0, 0, 0, 0);
        }

        return val;
    }

    /**
     * Returns the stored time array itself, not a copy, for SetTime to send. Returns {0, 0, 0}
     * when the key is absent or the value is not an Integer[].
     */
    private Object[] getTimeParamRaw(String name) {
        Object[] val;
        try {
            if (mParams != null && mParams.containsKey(name))
                val = (Integer[]) mParams.get(name);
            else
                val = new Object[] {0,0,0};
        }
        catch (Exception ex) {
            val = new Object[] {0,0,0};
        }

        return val;
    }

    /**
     * Same fallback rules as getTimeParamRaw, but for day, month, year arrays such as {1, 1,
     * 1998}. Report and SetDate send the array as stored.
     */
    private Object[] getDateParamRaw(String name)
    {
        Object[] val;
        try {
            if (mParams != null && mParams.containsKey(name))
                val = (Integer[]) mParams.get(name);
            else
                val = new Object[] {0,0,0};
        }
        catch (Exception ex) {
            val = new Object[] {0,0,0};
        }

        return val;
    }

    /**
     * Seeds properties before any device call and does not use the Context. Each value keeps the
     * type written here, so a typed getter returns it only when the stored type matches.
     */
    @Override
    public void create(Context context) throws NullPointerException {
        mSettings.put("IPAddress", "192.168.1.130");
        mSettings.put("IPPort", "8123");
        // After this call, mSettings refers to the mSingleSettings map. The connection values
        // put_DeviceEnabled reads later therefore come from what put_DeviceSingleSetting stored.
        ApplySingleSettings();

        setParam("UserPassword", "30");
        setParam("TextWrap", "1");
        setParam("ReportType", "1");
        setParam("Scale", "100");
        setParam("ClearFlag", "1");
        // Dates are stored as Integer arrays in day, month, year order, the layout that
        // getDateParam and getDateParamRaw expect.
        setParam("Date", new Integer[] {1, 1, 1998});
        setParam("DateEnd", new Integer[] {1, 1, 1998});
        setParam("PointPositionSumm", "2");
        setParam("BarcodePrintType", "0");
        setParam("BarcodeControlCode", "0");
        setParam("BottomMargin", "0");
        // Stored as a String, so get_ResultCode reads it as 0 through getIntParam.
        setParam("ResultCode", "0");
        setParam("ResultDescription", "Ошибок нет");
        setParam("BadParam", 0);
        setParam("BadParamDescription", "Ошибок в параметрах нет");
    }

    /**
     * Tears down by disabling: the client is disconnected and dropped, and the error state is
     * reset. mParams and the settings maps are left untouched.
     */
    @Override
    public void destroy() {
        put_DeviceEnabled(false);
    }

    /**
     * Answered locally with a constant 0 and no client call.
     */
    @Override
    public int get_LicenseValid() {
        Log.d(TAG, "get_LicenseValid()");
        return 0;
    }

    /**
     * Constant empty string; the client is not asked.
     */
    @Override
    public String get_LicenseExpiredDate() {
        Log.d(TAG, "get_LicenseExpiredDate()");
        return "";
    }

    /**
     * Nothing in this class sets Version. The value comes only from a merged response, and reads
     * as empty before that.
     */
    @Override
    public String get_Version() {
        Log.d(TAG, "get_Version()");
        
        return getStringParam("Version");
    }

    /**
     * Like get_Version, DriverName has no setter here and is filled only by a merged response.
     */
    @Override
    public String get_DriverName() {
        Log.d(TAG, "get_DriverName()");
        
        return getStringParam("DriverName");
    }

    /**
     * Reflects the live client state rather than the last put_DeviceEnabled argument. It turns
     * false once the connection drops, even while mClient is still set.
     */
    @Override
    public boolean get_DeviceEnabled() {
        Log.d(TAG, "get_DeviceEnabled()");
        
        return mClient == null ? false : mClient.isConnected();
    }

    /**
     * Enabling always replaces the client: any old client is disconnected, then a new one connects
     * to the IPAddress and IPPort found in mSettings. On connect failure the method stores the -1
     * no-connection error and returns -1. Disabling cannot fail and returns 0.
     */
    @Override
    public int put_DeviceEnabled(boolean enabled) {
        Log.d(TAG, "put_DeviceEnabled(" + enabled + ")");

        // Clearing the flag here lets the next lost connection notify mErrorHandler again,
        // whichever way the device is switched.
        mConnectionLostWasSended = false;
        
        if (enabled) {
            // Disconnect before dropping the reference so that an earlier connection is not left
            // open.
            if (mClient != null) mClient.disconnect();
            mClient = null;

            mClient = new FptrProxyClient();
            // parseInt throws NumberFormatException for a missing or non-numeric IPPort, and this
            // method does not catch it.
            if (!mClient.connect(mSettings.get("IPAddress"), Integer.parseInt(mSettings.get("IPPort")))) {
                // The new, unconnected client stays in mClient. get_DeviceEnabled then reports
                // false, and commands fail through checkClient with -11.
                initConnectError();
                return -1;
            }

            // Reached only after a successful connect, so an error left by an earlier failure is
            // cleared here.
            resetError();
            
            Log.d(TAG, "put_DeviceEnabled(OK)");

        } else {
            // Disabling drops the client even when it was never connected, which makes checkClient
            // fail on the null test.
            if (mClient != null) mClient.disconnect();
            mClient = null;

            resetError();
            
        }

        return 0;
    }

    /**
     * Returns the raw code from the last response or local error, such as -11, -12 or -21, unlike
     * the -1 or 0 the commands return. The map is read twice, once for the log line and once for
     * the return value.
     */
    @Override
    public int get_ResultCode() {
        Log.d(TAG, "get_ResultCode()");
        
        Log.d(TAG, "ResultCode = " + getIntParam("ResultCode"));
        return getIntParam("ResultCode");
    }

    /**
     * Returns the text paired with ResultCode, taken either from a response or from the fixed
     * texts of the init helpers.
     */
    @Override
    public String get_ResultDescription() {
        Log.d(TAG, "get_ResultDescription()");
        String res = getStringParam("ResultDescription");

        Log.d(TAG, "ResultDescription = " + getStringParam("ResultDescription"));
        return res;
    }

    /**
     * Every local error helper stores BadParam 0, so a nonzero value can only come from a merged
     * response.
     */
    @Override
    public int get_BadParam() {
        Log.d(TAG, "get_BadParam()");
        
        return getIntParam("BadParam");
    }

    /**
     * Returns the text paired with BadParam. The local helpers always store their fixed
     * no-parameter-error text here.
     */
    @Override
    public String get_BadParamDescription() {
        Log.d(TAG, "get_BadParamDescription()");
        
        return getStringParam("BadParamDescription");
    }

    /**
     * Builds the settings XML from literals alone: a version 4 settings element with IPAddress and
     * IPPort value elements, the layout put_DeviceSettings parses. The current entries of
     * mSettings do not appear in it.
     */
    @Override
    public String get_DeviceSettings() {
        Log.d(TAG, "get_DeviceSettings()");

        String settings = "";
        settings += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        settings += "<settings version=\"4\">";
        settings += "<value name=\"IPAddress\">127.0.0.1</value>";
        settings += "<value name=\"IPPort\">8123</value>";
        settings += "</settings>";

        return settings;
    }

    /**
     * Walks the XML with a pull parser and copies each value element's name attribute and text
     * into mSettings; other elements are walked but not stored. A parse or read error returns -1,
     * but entries stored before the error stay. For example, <value name="IPPort">9000</value>
     * stores IPPort as the String 9000, which the next put_DeviceEnabled(true) parses as the port.
     */
    @Override
    public int put_DeviceSettings(String value) {
        Log.d(TAG, "put_DeviceSettings(" + value + ")");
        
        try {
            // A new factory and parser are created on every call; nothing is cached between calls.
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();

            String name = "";
            String text = "";

            parser.setInput(new StringReader(value));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Reset on every start tag, so a value is stored under the name attribute
                        // of its own start tag. For any other tag the name stays empty.
                        name = "";
                        if (parser.getName().equals("value")) {
                            name = parser.getAttributeValue(null, "name");
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Keeps the latest text event, so the text inside a value element is the
                        // one present when its end tag arrives.
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // Only value end tags store an entry; the closing settings tag is ignored.
                        if (parser.getName().equals("value")) {
                            mSettings.put(name, text);
                        }
                        break;
                }
                // next() advances to the following parse event, and the loop stops at
                // END_DOCUMENT.
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException parserException) { return -1; }
        catch (IOException ioException) { return -1; }

        return 0;
    }

    /**
     * A name with no entry gives an empty string, never null.
     */
    @Override
    public String get_DeviceSingleSetting(String name) {
        Log.d(TAG, "get_DeviceSingleSetting(" + name + ")");

        String val = mSingleSettings.get(name);
        return val == null ? "" : val;
    }

    /**
     * Nothing reaches the device here. put_DeviceEnabled reads mSettings, which is this same map
     * once ApplySingleSettings has run.
     */
    @Override
    public int put_DeviceSingleSetting(String name, String value) {
        Log.d(TAG, "put_DeviceSingleSetting(" + name + ", " + value + ")");
        
        mSingleSettings.put(name, value);
        return 0;
    }

    /**
     * Stores the decimal String form, so 8123 is kept as "8123" and parses back as a port in
     * put_DeviceEnabled.
     */
    @Override
    public int put_DeviceSingleSetting(String name, int value) {
        Log.d(TAG, "put_DeviceSingleSetting(" + name + ", " + value + ")");

        mSingleSettings.put(name, String.valueOf(value));
        return 0;
    }

    /**
     * String.valueOf on a double always includes a fractional part, so 5 is stored as "5.0", which
     * parseInt in put_DeviceEnabled cannot parse as IPPort.
     */
    @Override
    public int put_DeviceSingleSetting(String name, double value) {
        Log.d(TAG, "put_DeviceSingleSetting(" + name + ", " + value + ")");

        mSingleSettings.put(name, String.valueOf(value));
        return 0;
    }

    /**
     * Returns an empty string for every name.
     */
    @Override
    public String get_DeviceSingleSettingMapping(String name) {
        Log.d(TAG, "get_DeviceSingleSettingMapping(" + name + ")");
        
        return "";
    }

    /**
     * Replaces any earlier handler. Passing null stops notifications, because
     * handleMethodException checks for null before calling.
     */
    @Override
    public int put_ErrorHandler(ErrorHandler handler) {
        Log.d(TAG, "put_ErrorHandler(" + handler + ")");
        
        mErrorHandler = handler;
        return 0;
    }

    /**
     * No properties dialog is shown; the method records -12 and returns -1.
     */
    @Override
    public int ShowProperties() {
        Log.d(TAG, "ShowProperties()");
        
        initNotSupportedError();
        return -1;
    }

    /**
     * Assigns the reference, not a copy, so mSettings and mSingleSettings become one map.
     * put_DeviceSingleSetting then writes straight into the values put_DeviceEnabled reads, and
     * put_DeviceSettings writes show up in get_DeviceSingleSetting.
     */
    @Override
    public int ApplySingleSettings() {
        Log.d(TAG, "ApplySingleSettings()");
        
        mSettings = mSingleSettings;

        return 0;
    }

    /**
     * Also assigns the reference: mSingleSettings becomes the current mSettings map, and both
     * fields share it from then on. Entries held only in the old single-settings map can no longer
     * be reached through either field.
     */
    @Override
    public int ResetSingleSettings() {
        Log.d(TAG, "ResetSingleSettings()");
        mSingleSettings = mSettings;

        return 0;
    }

    /**
     * Caption is the text input of many commands, including PrintString, OpenSession,
     * AddTextField, PrintFormattedText and SetTableField. Any response that carries Caption
     * replaces it, so read it right after the command whose output is wanted.
     */
    @Override
    public String get_Caption() {
        Log.d(TAG, "get_Caption()");
        
        return getStringParam("Caption");
    }

    /**
     * Stores the text for the next command that reads Caption. The value stays in place for later
     * commands too, so set it again before an unrelated print.
     */
    @Override
    public int put_Caption(String value) {
        Log.d(TAG, "put_Caption(" + value + ")");
        
        setParam("Caption", value);
        return 0;
    }

    /**
     * Returns the stored purpose number, or 0 when unset.
     */
    @Override
    public int get_CaptionPurpose() {
        Log.d(TAG, "get_CaptionPurpose()");
        
        return getIntParam("CaptionPurpose");
    }

    /**
     * Selects the caption slot that SetCaption writes and GetCaption reads.
     */
    @Override
    public int put_CaptionPurpose(int value) {
        Log.d(TAG, "put_CaptionPurpose(" + value + ")");
        
        setParam("CaptionPurpose", value);
        return 0;
    }

    /**
     * There is no setter here. This is true only after a response has merged a Boolean
     * CaptionIsSupported, and false otherwise.
     */
    @Override
    public boolean get_CaptionIsSupported() {
        Log.d(TAG, "get_CaptionIsSupported()");
        
        return getBoolParam("CaptionIsSupported");
    }

    /**
     * Empty until a response supplies CaptionName; there is no setter.
     */
    @Override
    public String get_CaptionName() {
        Log.d(TAG, "get_CaptionName()");
        
        return getStringParam("CaptionName");
    }

    /**
     * Returns the stored Double Value, whether put here or merged from a response. An Integer
     * under the same key reads as 0.
     */
    @Override
    public double get_Value() {
        Log.d(TAG, "get_Value()");
        
        return getDoubleParam("Value");
    }

    /**
     * Boxed as a Double, the type getDoubleParam expects. SetValue sends it together with
     * ValuePurpose.
     */
    @Override
    public int put_Value(double value) {
        Log.d(TAG, "put_Value(" + value + ")");
        
        setParam("Value", value);
        return 0;
    }

    /**
     * Returns the slot number that SetValue and GetValue send; 0 when unset.
     */
    @Override
    public int get_ValuePurpose() {
        Log.d(TAG, "get_ValuePurpose()");
        
        return getIntParam("ValuePurpose");
    }

    /**
     * Both SetValue and GetValue send this number to pick the value slot.
     */
    @Override
    public int put_ValuePurpose(int value) {
        Log.d(TAG, "put_ValuePurpose(" + value + ")");
        
        setParam("ValuePurpose", value);
        return 0;
    }

    /**
     * There is no setter; false until a merged response carries a Boolean ValueIsSupported.
     */
    @Override
    public boolean get_ValueIsSupported() {
        Log.d(TAG, "get_ValueIsSupported()");
        
        return getBoolParam("ValueIsSupported");
    }

    /**
     * Filled only from a merged response, and empty before that.
     */
    @Override
    public String get_ValueName() {
        Log.d(TAG, "get_ValueName()");
        
        return getStringParam("ValueName");
    }

    /**
     * Filled only from a merged response; this class never writes ValueMapping.
     */
    @Override
    public String get_ValueMapping() {
        Log.d(TAG, "get_ValueMapping()");
        
        return getStringParam("ValueMapping");
    }

    /**
     * There is no setter; 0 until a response supplies an Integer CharLineLength.
     */
    @Override
    public int get_CharLineLength() {
        Log.d(TAG, "get_CharLineLength()");
        
        return getIntParam("CharLineLength");
    }

    /**
     * Returns the String set by put_SerialNumber, or one merged from a response.
     */
    @Override
    public String get_SerialNumber() {
        Log.d(TAG, "get_SerialNumber()");
        
        return getStringParam("SerialNumber");
    }

    /**
     * SetSerialNumber sends this String. Storing it does not contact the device.
     */
    @Override
    public int put_SerialNumber(String value) {
        Log.d(TAG, "put_SerialNumber(" + value + ")");
        
        setParam("SerialNumber", value);
        return 0;
    }

    /**
     * Converted by getTimeParam from the stored hours, minutes, seconds array; only the time
     * fields of the returned Date mean anything.
     */
    @Override
    public Date get_Time() {
        Log.d(TAG, "get_Time()");
        
        return getTimeParam("Time");
    }

    /**
     * Keeps only the hour, minute and second of the Date, as an Integer array in that order; for
     * example, 09:30:15 becomes {9, 30, 15}. SetTime sends the array unchanged, and a null value
     * throws NullPointerException.
     */
    @Override
    public int put_Time(Date value) {
        Log.d(TAG, "put_Time(" + value + ")");
        
        setParam("Time", new Integer[] {value.getHours(), value.getMinutes(), value.getSeconds() });
        return 0;
    }

    /**
     * Converted back from the day, month, year array by getDateParam, so the time of day is always
     * midnight.
     */
    @Override
    public Date get_Date() {
        Log.d(TAG, "get_Date()");
        
        return getDateParam("Date");
    }

    /**
     * Stores the day of month, the month and the full year, adding 1 to the zero-based month and
     * 1900 to the year offset of the deprecated getters. For example, getMonth() 0 and getYear()
     * 100 are stored as month 1 and year 2000. Report and SetDate send this array, and a null
     * value throws NullPointerException.
     */
    @Override
    public int put_Date(Date value) {
        Log.d(TAG, "put_Date(" + value + ")");
        
        setParam("Date", new Integer[] {value.getDate(), value.getMonth() + 1, value.getYear() + 1900 });
        return 0;
    }

    /**
     * There is no setter; Fiscal reads false until a merged response carries a Boolean.
     */
    @Override
    public boolean get_Fiscal() {
        Log.d(TAG, "get_Fiscal()");
        
        return getBoolParam("Fiscal");
    }

    /**
     * Returns the Boolean last stored by put_TestMode or by a response; false when unset.
     */
    @Override
    public boolean get_TestMode() {
        Log.d(TAG, "get_TestMode()");
        
        return getBoolParam("TestMode");
    }

    /**
     * Boxed as a Boolean. The cash, check, registration, discount, tax and text-field commands
     * each copy it into their request.
     */
    @Override
    public int put_TestMode(boolean value) {
        Log.d(TAG, "put_TestMode(" + value + ")");
        
        setParam("TestMode", value);
        return 0;
    }

    /**
     * Returns the stored flag; false when unset.
     */
    @Override
    public boolean get_EnableCheckSumm() {
        Log.d(TAG, "get_EnableCheckSumm()");
        
        return getBoolParam("EnableCheckSumm");
    }

    /**
     * Sent only by Annulate, Return, ReturnCorrection and BuyReturnCorrection; the other
     * registration commands leave it out.
     */
    @Override
    public int put_EnableCheckSumm(boolean value) {
        Log.d(TAG, "put_EnableCheckSumm(" + value + ")");
        
        setParam("EnableCheckSumm", value);
        return 0;
    }

    /**
     * Returns the String stored by create or by put_UserPassword.
     */
    @Override
    public String get_UserPassword() {
        Log.d(TAG, "get_UserPassword()");
        
        return getStringParam("UserPassword");
    }

    /**
     * Unlike most setters, this one leaves the value out of its log line. SetMode, OpenSession and
     * NewDocument send it as a String.
     */
    @Override
    public int put_UserPassword(String value) {
        Log.d(TAG, "put_UserPassword()");
        
        setParam("UserPassword", value);
        return 0;
    }

    /**
     * Returns the mode number that SetMode and NewDocument send.
     */
    @Override
    public int get_Mode() {
        Log.d(TAG, "get_Mode()");
        
        return getIntParam("Mode");
    }

    /**
     * Stored as an Integer and sent as an int by SetMode and NewDocument.
     */
    @Override
    public int put_Mode(int value) {
        Log.d(TAG, "put_Mode(" + value + ")");
        
        setParam("Mode", value);
        return 0;
    }

    /**
     * Returns the stored alignment, or 0 when unset.
     */
    @Override
    public int get_Alignment() {
        Log.d(TAG, "get_Alignment()");
        
        return getIntParam("Alignment");
    }

    /**
     * Shared by the text, barcode and picture printing commands, each of which copies it into its
     * request.
     */
    @Override
    public int put_Alignment(int value) {
        Log.d(TAG, "put_Alignment(" + value + ")");
        
        setParam("Alignment", value);
        return 0;
    }

    /**
     * Returns 0 unless an Integer is stored under TextWrap.
     */
    @Override
    public int get_TextWrap() {
        Log.d(TAG, "get_TextWrap()");
        
        return getIntParam("TextWrap");
    }

    /**
     * Storing through this setter gives an Integer, the type getIntParam and the registration and
     * print commands read.
     */
    @Override
    public int put_TextWrap(int value) {
        Log.d(TAG, "put_TextWrap(" + value + ")");
        
        setParam("TextWrap", value);
        return 0;
    }

    /**
     * Returns the barcode text that PrintBarcode and AddBarcode send.
     */
    @Override
    public String get_Barcode() {
        Log.d(TAG, "get_Barcode()");
        
        return getStringParam("Barcode");
    }

    /**
     * The data for the next PrintBarcode or AddBarcode.
     */
    @Override
    public int put_Barcode(String value) {
        Log.d(TAG, "put_Barcode(" + value + ")");
        
        setParam("Barcode", value);
        return 0;
    }

    /**
     * Returns the stored symbology number, or 0 when unset.
     */
    @Override
    public int get_BarcodeType() {
        Log.d(TAG, "get_BarcodeType()");
        
        return getIntParam("BarcodeType");
    }

    /**
     * Sent by PrintBarcode and AddBarcode.
     */
    @Override
    public int put_BarcodeType(int value) {
        Log.d(TAG, "put_BarcodeType(" + value + ")");
        
        setParam("BarcodeType", value);
        return 0;
    }

    /**
     * Returns the stored flag, or false when unset.
     */
    @Override
    public boolean get_PrintBarcodeText() {
        Log.d(TAG, "get_PrintBarcodeText()");
        
        return getBoolParam("PrintBarcodeText");
    }

    /**
     * Sent as a Boolean by PrintBarcode and AddBarcode.
     */
    @Override
    public int put_PrintBarcodeText(boolean value) {
        Log.d(TAG, "put_PrintBarcodeText(" + value + ")");
        
        setParam("PrintBarcodeText", value);
        return 0;
    }

    /**
     * Returns the orientation that BeginDocument sends.
     */
    @Override
    public int get_SlipDocOrientation() {
        Log.d(TAG, "get_SlipDocOrientation()");
        
        return getIntParam("SlipDocOrientation");
    }

    /**
     * BeginDocument is the only command here that sends this value.
     */
    @Override
    public int put_SlipDocOrientation(int value) {
        Log.d(TAG, "put_SlipDocOrientation(" + value + ")");
        
        setParam("SlipDocOrientation", value);
        return 0;
    }

    /**
     * Returns 0 unless a Double is stored.
     */
    @Override
    public double get_Scale() {
        Log.d(TAG, "get_Scale()");
        
        return getDoubleParam("Scale");
    }

    /**
     * Stored as a Double and sent by PrintBarcode, AddBarcode and PrintPicture.
     */
    @Override
    public int put_Scale(double value) {
        Log.d(TAG, "put_Scale(" + value + ")");
        
        setParam("Scale", value);
        return 0;
    }

    /**
     * Returns the stored height, or 0 when unset.
     */
    @Override
    public int get_Height() {
        Log.d(TAG, "get_Height()");
        
        return getIntParam("Height");
    }

    /**
     * Sent by PrintBarcode, AddBarcode and AddPicture.
     */
    @Override
    public int put_Height(int value) {
        Log.d(TAG, "put_Height(" + value + ")");
        
        setParam("Height", value);
        return 0;
    }

    /**
     * Returns the stored close type, or 0 when unset.
     */
    @Override
    public int get_TypeClose() {
        Log.d(TAG, "get_TypeClose()");
        
        return getIntParam("TypeClose");
    }

    /**
     * Sent by Payment, StornoPayment and CloseCheck, and by GetRegister for register 3.
     */
    @Override
    public int put_TypeClose(int value) {
        Log.d(TAG, "put_TypeClose(" + value + ")");
        
        setParam("TypeClose", value);
        return 0;
    }

    /**
     * Returns the stored Double Summ, which a response carrying that key also replaces.
     */
    @Override
    public double get_Summ() {
        Log.d(TAG, "get_Summ()");
        
        return getDoubleParam("Summ");
    }

    /**
     * Stored as a Double and sent by the cash, discount, charge, payment and tax commands.
     */
    @Override
    public int put_Summ(double value) {
        Log.d(TAG, "put_Summ(" + value + ")");
        
        setParam("Summ", value);
        return 0;
    }

    /**
     * Returns the check type that OpenCheck and several GetRegister cases send.
     */
    @Override
    public int get_CheckType() {
        Log.d(TAG, "get_CheckType()");
        
        return getIntParam("CheckType");
    }

    /**
     * There is no setter; the check state comes only from a merged response and reads 0 before
     * that.
     */
    @Override
    public int get_CheckState() {
        Log.d(TAG, "get_CheckState()");

        return getIntParam("CheckState");
    }

    /**
     * Sent by OpenCheck and by GetRegister for registers 1, 2, 3, 6, 7, 31, 40, 41 and 42.
     */
    @Override
    public int put_CheckType(int value) {
        Log.d(TAG, "put_CheckType(" + value + ")");
        
        setParam("CheckType", value);
        return 0;
    }

    /**
     * Returns the stored value, or the one from the latest response that carried CheckNumber.
     */
    @Override
    public int get_CheckNumber() {
        Log.d(TAG, "get_CheckNumber()");
        
        return getIntParam("CheckNumber");
    }

    /**
     * Stored in mParams as an Integer for get_CheckNumber.
     */
    @Override
    public int put_CheckNumber(int value) {
        Log.d(TAG, "put_CheckNumber(" + value + ")");
        
        setParam("CheckNumber", value);
        return 0;
    }

    /**
     * Returns the register selector used by GetRegister.
     */
    @Override
    public int get_RegisterNumber() {
        Log.d(TAG, "get_RegisterNumber()");
        
        return getIntParam("RegisterNumber");
    }

    /**
     * Selects the register in GetRegister and, through its switch, which extra fields go with the
     * request.
     */
    @Override
    public int put_RegisterNumber(int value) {
        Log.d(TAG, "put_RegisterNumber(" + value + ")");
        
        setParam("RegisterNumber", value);
        return 0;
    }

    /**
     * Returns the stored document number, or one merged from a response.
     */
    @Override
    public int get_DocNumber() {
        Log.d(TAG, "get_DocNumber()");
        
        return getIntParam("DocNumber");
    }

    /**
     * Report type 34 sends this number under the Session key.
     */
    @Override
    public int put_DocNumber(int value) {
        Log.d(TAG, "put_DocNumber(" + value + ")");
        
        setParam("DocNumber", value);
        return 0;
    }

    /**
     * There is no setter; false until a merged response carries a Boolean SessionOpened.
     */
    @Override
    public boolean get_SessionOpened() {
        Log.d(TAG, "get_SessionOpened()");
        
        return getBoolParam("SessionOpened");
    }

    /**
     * Returns the stored session number, or 0 when unset.
     */
    @Override
    public int get_Session() {
        Log.d(TAG, "get_Session()");
        
        return getIntParam("Session");
    }

    /**
     * Sent by the Report types that take a session or a session range.
     */
    @Override
    public int put_Session(int value) {
        Log.d(TAG, "put_Session(" + value + ")");
        
        setParam("Session", value);
        return 0;
    }

    /**
     * Filled only by a merged response; there is no setter.
     */
    @Override
    public boolean get_CheckPaperPresent() {
        Log.d(TAG, "get_CheckPaperPresent()");
        
        return getBoolParam("CheckPaperPresent");
    }

    /**
     * Like get_CheckPaperPresent, this is filled only from responses.
     */
    @Override
    public boolean get_ControlPaperPresent() {
        Log.d(TAG, "get_ControlPaperPresent()");
        
        return getBoolParam("ControlPaperPresent");
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_PLUNumber() {
        Log.d(TAG, "get_PLUNumber()");
        
        return getIntParam("PLUNumber");
    }

    /**
     * Kept in mParams for get_PLUNumber.
     */
    @Override
    public int put_PLUNumber(int value) {
        Log.d(TAG, "put_PLUNumber(" + value + ")");
        
        setParam("PLUNumber", value);
        return 0;
    }

    /**
     * Returns the item name used by the registration commands.
     */
    @Override
    public String get_Name() {
        Log.d(TAG, "get_Name()");
        
        return getStringParam("Name");
    }

    /**
     * Sent by Registration, Annulate, Return, the Buy commands, Storno and the Correction
     * commands.
     */
    @Override
    public int put_Name(String value) {
        Log.d(TAG, "put_Name(" + value + ")");
        
        setParam("Name", value);
        return 0;
    }

    /**
     * Returns 0 unless a Double is stored.
     */
    @Override
    public double get_Price() {
        Log.d(TAG, "get_Price()");
        
        return getDoubleParam("Price");
    }

    /**
     * Stored as a Double and sent with Quantity by the registration commands; for example,
     * Quantity 2.5 and Price 10.0.
     */
    @Override
    public int put_Price(double value) {
        Log.d(TAG, "put_Price(" + value + ")");
        
        setParam("Price", value);
        return 0;
    }

    /**
     * Returns 0 unless a Double is stored.
     */
    @Override
    public double get_Quantity() {
        Log.d(TAG, "get_Quantity()");
        
        return getDoubleParam("Quantity");
    }

    /**
     * Stored as a Double for the registration commands. An Integer would read back as 0.
     */
    @Override
    public int put_Quantity(double value) {
        Log.d(TAG, "put_Quantity(" + value + ")");
        
        setParam("Quantity", value);
        return 0;
    }

    /**
     * Returns the stored department number, or 0 when unset.
     */
    @Override
    public int get_Department() {
        Log.d(TAG, "get_Department()");
        
        return getIntParam("Department");
    }

    /**
     * Sent by the registration commands and by GetRegister for register 41.
     */
    @Override
    public int put_Department(int value) {
        Log.d(TAG, "put_Department(" + value + ")");
        
        setParam("Department", value);
        return 0;
    }

    /**
     * Returns the stored type, or 0 when unset.
     */
    @Override
    public int get_DiscountType() {
        Log.d(TAG, "get_DiscountType()");
        
        return getIntParam("DiscountType");
    }

    /**
     * Sent by Discount and Charge together with Summ and Destination.
     */
    @Override
    public int put_DiscountType(int value) {
        Log.d(TAG, "put_DiscountType(" + value + ")");
        
        setParam("DiscountType", value);
        return 0;
    }

    /**
     * Returns 0 unless an Integer is stored.
     */
    @Override
    public int get_ReportType() {
        Log.d(TAG, "get_ReportType()");
        
        return getIntParam("ReportType");
    }

    /**
     * Selects the branch of the Report switch and is also sent by BeginReport.
     */
    @Override
    public int put_ReportType(int value) {
        Log.d(TAG, "put_ReportType(" + value + ")");
        
        setParam("ReportType", value);
        return 0;
    }

    /**
     * Returns a constant empty string without reading mParams.
     */
    @Override
    public String get_InfoLine() {
        Log.d(TAG, "get_InfoLine()");
        
        return "";
    }

    /**
     * There is no setter; the model number comes only from a merged response.
     */
    @Override
    public int get_Model() {
        Log.d(TAG, "get_Model()");
        
        return getIntParam("Model");
    }

    /**
     * Returns false unless a Boolean is stored.
     */
    @Override
    public boolean get_ClearFlag() {
        Log.d(TAG, "get_ClearFlag()");
        
        return getBoolParam("ClearFlag");
    }

    /**
     * Sent as a Boolean by Report types 35 and 36.
     */
    @Override
    public int put_ClearFlag(boolean value) {
        Log.d(TAG, "put_ClearFlag(" + value + ")");
        
        setParam("ClearFlag", value);
        return 0;
    }

    /**
     * Returns the stored file name, or an empty string when unset.
     */
    @Override
    public String get_FileName() {
        Log.d(TAG, "get_FileName()");
        
        return getStringParam("FileName");
    }

    /**
     * Read by ReadDirectory, OpenFile, DeleteFileFromSD, PrintPicture and AddPictureFromFile.
     */
    @Override
    public int put_FileName(String value) {
        Log.d(TAG, "put_FileName(" + value + ")");
        
        setParam("FileName", value);
        return 0;
    }

    /**
     * Returns the stored String, or an empty string when unset.
     */
    @Override
    public String get_INN() {
        Log.d(TAG, "get_INN()");
        
        return getStringParam("INN");
    }

    /**
     * Fiscalization sends it together with MachineNumber and TaxPassword.
     */
    @Override
    public int put_INN(String value) {
        Log.d(TAG, "put_INN(" + value + ")");
        
        setParam("INN", value);
        return 0;
    }

    /**
     * Returns the stored String, or an empty string when unset.
     */
    @Override
    public String get_MachineNumber() {
        Log.d(TAG, "get_MachineNumber()");
        
        return getStringParam("MachineNumber");
    }

    /**
     * Sent by Fiscalization.
     */
    @Override
    public int put_MachineNumber(String value) {
        Log.d(TAG, "put_MachineNumber(" + value + ")");
        
        setParam("MachineNumber", value);
        return 0;
    }

    /**
     * Returns the stored license String, or an empty string when unset.
     */
    @Override
    public String get_License() {
        Log.d(TAG, "get_License()");
        
        return getStringParam("License");
    }

    /**
     * The value is left out of the log line. SetLicense sends it together with LicenseNumber.
     */
    @Override
    public int put_License(String value) {
        Log.d(TAG, "put_License()");
        
        setParam("License", value);
        return 0;
    }

    /**
     * Returns the stored license number, or 0 when unset.
     */
    @Override
    public int get_LicenseNumber() {
        Log.d(TAG, "get_LicenseNumber()");
        
        return getIntParam("LicenseNumber");
    }

    /**
     * Sent by GetLicense and SetLicense.
     */
    @Override
    public int put_LicenseNumber(int value) {
        Log.d(TAG, "put_LicenseNumber(" + value + ")");
        
        setParam("LicenseNumber", value);
        return 0;
    }

    /**
     * Returns the stored table number, or 0 when unset.
     */
    @Override
    public int get_Table() {
        Log.d(TAG, "get_Table()");
        
        return getIntParam("Table");
    }

    /**
     * Table, Row and Field address one cell for SetTableField and GetTableField.
     */
    @Override
    public int put_Table(int value) {
        Log.d(TAG, "put_Table(" + value + ")");
        
        setParam("Table", value);
        return 0;
    }

    /**
     * Returns the stored row, or 0 when unset.
     */
    @Override
    public int get_Row() {
        Log.d(TAG, "get_Row()");
        
        return getIntParam("Row");
    }

    /**
     * The second coordinate of the table cell.
     */
    @Override
    public int put_Row(int value) {
        Log.d(TAG, "put_Row(" + value + ")");
        
        setParam("Row", value);
        return 0;
    }

    /**
     * Returns the stored field index, or 0 when unset.
     */
    @Override
    public int get_Field() {
        Log.d(TAG, "get_Field()");
        
        return getIntParam("Field");
    }

    /**
     * The third coordinate of the table cell.
     */
    @Override
    public int put_Field(int value) {
        Log.d(TAG, "put_Field(" + value + ")");
        
        setParam("Field", value);
        return 0;
    }

    /**
     * Returns the stored field type, or 0 when unset.
     */
    @Override
    public int get_FieldType() {
        Log.d(TAG, "get_FieldType()");
        
        return getIntParam("FieldType");
    }

    /**
     * Sent with the cell coordinates by both table commands.
     */
    @Override
    public int put_FieldType(int value) {
        Log.d(TAG, "put_FieldType(" + value + ")");
        
        setParam("FieldType", value);
        return 0;
    }

    /**
     * Returns the stored buffer String, which a response carrying the key also replaces.
     */
    @Override
    public String get_CommandBuffer() {
        Log.d(TAG, "get_CommandBuffer()");
        
        return getStringParam("CommandBuffer");
    }

    /**
     * Sent by RunCommand, RunFNCommand, WriteData, WritePinPad and WriteModem.
     */
    @Override
    public int put_CommandBuffer(String value) {
        Log.d(TAG, "put_CommandBuffer(" + value + ")");
        
        setParam("CommandBuffer", value);
        return 0;
    }

    /**
     * There is no setter; the answer comes only from a merged response.
     */
    @Override
    public String get_AnswerBuffer() {
        Log.d(TAG, "get_AnswerBuffer()");
        
        return getStringParam("AnswerBuffer");
    }

    /**
     * Same layout and conversion as get_Date.
     */
    @Override
    public Date get_DateEnd() {
        Log.d(TAG, "get_DateEnd()");
        
        return getDateParam("DateEnd");
    }

    /**
     * Same storage as put_Date. Only the date-range Report types send it.
     */
    @Override
    public int put_DateEnd(Date value) {
        Log.d(TAG, "put_DateEnd(" + value + ")");
        
        setParam("DateEnd", new Integer[] {value.getDate(), value.getMonth() + 1, value.getYear() + 1900 });
        return 0;
    }

    /**
     * Returns the stored last session of a range, or 0 when unset.
     */
    @Override
    public int get_SessionEnd() {
        Log.d(TAG, "get_SessionEnd()");
        
        return getIntParam("SessionEnd");
    }

    /**
     * Sent with Session by the session-range Report types.
     */
    @Override
    public int put_SessionEnd(int value) {
        Log.d(TAG, "put_SessionEnd(" + value + ")");
        
        setParam("SessionEnd", value);
        return 0;
    }

    /**
     * There is no setter; 0 until a response supplies the flags.
     */
    @Override
    public int get_EKLZFlags() {
        Log.d(TAG, "get_EKLZFlags()");
        
        return getIntParam("EKLZFlags");
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_EKLZKPKNumber() {
        Log.d(TAG, "get_EKLZKPKNumber()");
        
        return getIntParam("EKLZKPKNumber");
    }

    /**
     * Sent by EKLZGetKPK, and by Report type 25 under the Session key.
     */
    @Override
    public int put_EKLZKPKNumber(int value) {
        Log.d(TAG, "put_EKLZKPKNumber(" + value + ")");
        
        setParam("EKLZKPKNumber", value);
        return 0;
    }

    /**
     * Returns the stored unit type, or 0 when unset.
     */
    @Override
    public int get_UnitType() {
        Log.d(TAG, "get_UnitType()");
        
        return getIntParam("UnitType");
    }

    /**
     * Sent with ReportType by BeginReport.
     */
    @Override
    public int put_UnitType(int value) {
        Log.d(TAG, "put_UnitType(" + value + ")");
        
        setParam("UnitType", value);
        return 0;
    }

    /**
     * Returns the stored picture number, or 0 when unset.
     */
    @Override
    public int get_PictureNumber() {
        Log.d(TAG, "get_PictureNumber()");
        
        return getIntParam("PictureNumber");
    }

    /**
     * Sent by GetPictureStatus, PrintPictureByNumber and GetPicture.
     */
    @Override
    public int put_PictureNumber(int value) {
        Log.d(TAG, "put_PictureNumber(" + value + ")");
        
        setParam("PictureNumber", value);
        return 0;
    }

    /**
     * Returns the stored margin, or 0 when unset.
     */
    @Override
    public int get_LeftMargin() {
        Log.d(TAG, "get_LeftMargin()");
        
        return getIntParam("LeftMargin");
    }

    /**
     * Sent by PrintBarcode, AddBarcode and PrintPicture.
     */
    @Override
    public int put_LeftMargin(int value) {
        Log.d(TAG, "put_LeftMargin(" + value + ")");
        
        setParam("LeftMargin", value);
        return 0;
    }

    /**
     * There is no setter; filled only from a response.
     */
    @Override
    public int get_Memory() {
        Log.d(TAG, "get_Memory()");
        
        return getIntParam("Memory");
    }

    /**
     * There is no setter; filled only from a response.
     */
    @Override
    public int get_PictureState() {
        Log.d(TAG, "get_PictureState()");
        
        return getIntParam("PictureState");
    }

    /**
     * Returns the stored width, or 0 when unset.
     */
    @Override
    public int get_Width() {
        Log.d(TAG, "get_Width()");
        
        return getIntParam("Width");
    }

    /**
     * Sent with Height and Caption by AddPicture.
     */
    @Override
    public int put_Width(int value) {
        Log.d(TAG, "put_Width(" + value + ")");
        
        setParam("Width", value);
        return 0;
    }

    /**
     * Returns the stored operator number, or 0 when unset.
     */
    @Override
    public int get_Operator() {
        Log.d(TAG, "get_Operator()");
        
        return getIntParam("Operator");
    }

    /**
     * Kept in mParams for get_Operator.
     */
    @Override
    public int put_Operator(int value) {
        Log.d(TAG, "put_Operator(" + value + ")");
        
        setParam("Operator", value);
        return 0;
    }

    /**
     * Sent as a Boolean by AddTextField and PrintFormattedText.
     */
    @Override
    public int put_FontBold(boolean value) {
        Log.d(TAG, "put_FontBold(" + value + ")");
        
        setParam("FontBold", value);
        return 0;
    }

    /**
     * Returns false unless a Boolean is stored.
     */
    @Override
    public boolean get_FontBold() {
        Log.d(TAG, "get_FontBold()");
        
        return getBoolParam("FontBold");
    }

    /**
     * Kept for get_FontItalic.
     */
    @Override
    public int put_FontItalic(boolean value) {
        Log.d(TAG, "put_FontItalic(" + value + ")");
        
        setParam("FontItalic", value);
        return 0;
    }

    /**
     * Returns false unless a Boolean is stored.
     */
    @Override
    public boolean get_FontItalic() {
        Log.d(TAG, "get_FontItalic()");
        
        return getBoolParam("FontItalic");
    }

    /**
     * Sent by AddTextField and PrintFormattedText.
     */
    @Override
    public int put_FontNegative(boolean value) {
        Log.d(TAG, "put_FontNegative(" + value + ")");
        
        setParam("FontNegative", value);
        return 0;
    }

    /**
     * Returns false unless a Boolean is stored.
     */
    @Override
    public boolean get_FontNegative() {
        Log.d(TAG, "get_FontNegative()");
        
        return getBoolParam("FontNegative");
    }

    /**
     * Sent by AddTextField and PrintFormattedText.
     */
    @Override
    public int put_FontUnderline(boolean value) {
        Log.d(TAG, "put_FontUnderline(" + value + ")");
        
        setParam("FontUnderline", value);
        return 0;
    }

    /**
     * Returns false unless a Boolean is stored.
     */
    @Override
    public boolean get_FontUnderline() {
        Log.d(TAG, "get_FontUnderline()");
        
        return getBoolParam("FontUnderline");
    }

    /**
     * Kept for get_FontDblHeight.
     */
    @Override
    public int put_FontDblHeight(boolean value) {
        Log.d(TAG, "put_FontDblHeight(" + value + ")");
        
        setParam("FontDblHeight", value);
        return 0;
    }

    /**
     * Returns false unless a Boolean is stored.
     */
    @Override
    public boolean get_FontDblHeight() {
        Log.d(TAG, "get_FontDblHeight()");
        
        return getBoolParam("FontDblHeight");
    }

    /**
     * Kept for get_FontDblWidth.
     */
    @Override
    public int put_FontDblWidth(boolean value) {
        Log.d(TAG, "put_FontDblWidth(" + value + ")");
        
        setParam("FontDblWidth", value);
        return 0;
    }

    /**
     * Returns false unless a Boolean is stored.
     */
    @Override
    public boolean get_FontDblWidth() {
        Log.d(TAG, "get_FontDblWidth()");
        
        return getBoolParam("FontDblWidth");
    }

    /**
     * Sent by PrintFormattedText and PrintBarcodeByNumber.
     */
    @Override
    public int put_PrintPurpose(int value) {
        Log.d(TAG, "put_PrintPurpose(" + value + ")");
        
        setParam("PrintPurpose", value);
        return 0;
    }

    /**
     * Returns the stored purpose, or 0 when unset.
     */
    @Override
    public int get_PrintPurpose() {
        Log.d(TAG, "get_PrintPurpose()");
        
        return getIntParam("PrintPurpose");
    }

    /**
     * This and the other receipt and journal font settings are all sent by PrintFormattedText.
     */
    @Override
    public int put_ReceiptFont(int value) {
        Log.d(TAG, "put_ReceiptFont(" + value + ")");
        
        setParam("ReceiptFont", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_ReceiptFont() {
        Log.d(TAG, "get_ReceiptFont()");
        
        return getIntParam("ReceiptFont");
    }

    /**
     * Sent by PrintFormattedText.
     */
    @Override
    public int put_ReceiptFontHeight(int value) {
        Log.d(TAG, "put_ReceiptFontHeight(" + value + ")");
        
        setParam("ReceiptFontHeight", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_ReceiptFontHeight() {
        Log.d(TAG, "get_ReceiptFontHeight()");
        
        return getIntParam("ReceiptFontHeight");
    }

    /**
     * Sent by PrintFormattedText.
     */
    @Override
    public int put_ReceiptBrightness(int value) {
        Log.d(TAG, "put_ReceiptBrightness(" + value + ")");
        
        setParam("ReceiptBrightness", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_ReceiptBrightness() {
        Log.d(TAG, "get_ReceiptBrightness()");
        
        return getIntParam("ReceiptBrightness");
    }

    /**
     * Sent by PrintFormattedText.
     */
    @Override
    public int put_ReceiptLinespacing(int value) {
        Log.d(TAG, "put_ReceiptLinespacing(" + value + ")");
        
        setParam("ReceiptLinespacing", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_ReceiptLinespacing() {
        Log.d(TAG, "get_ReceiptLinespacing()");
        
        return getIntParam("ReceiptLinespacing");
    }

    /**
     * Journal counterpart of ReceiptFont, also sent by PrintFormattedText.
     */
    @Override
    public int put_JournalFont(int value) {
        Log.d(TAG, "put_JournalFont(" + value + ")");
        
        setParam("JournalFont", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_JournalFont() {
        Log.d(TAG, "get_JournalFont()");
        
        return getIntParam("JournalFont");
    }

    /**
     * Sent by PrintFormattedText.
     */
    @Override
    public int put_JournalFontHeight(int value) {
        Log.d(TAG, "put_JournalFontHeight(" + value + ")");
        
        setParam("JournalFontHeight", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_JournalFontHeight() {
        Log.d(TAG, "get_JournalFontHeight()");
        
        return getIntParam("JournalFontHeight");
    }

    /**
     * Sent by PrintFormattedText.
     */
    @Override
    public int put_JournalBrightness(int value) {
        Log.d(TAG, "put_JournalBrightness(" + value + ")");
        
        setParam("JournalBrightness", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_JournalBrightness() {
        Log.d(TAG, "get_JournalBrightness()");
        
        return getIntParam("JournalBrightness");
    }

    /**
     * Sent by PrintFormattedText.
     */
    @Override
    public int put_JournalLinespacing(int value) {
        Log.d(TAG, "put_JournalLinespacing(" + value + ")");
        
        setParam("JournalLinespacing", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_JournalLinespacing() {
        Log.d(TAG, "get_JournalLinespacing()");
        
        return getIntParam("JournalLinespacing");
    }

    /**
     * SetPointPosition sends this Integer under the same key.
     */
    @Override
    public int put_SummPointPosition(int value) {
        Log.d(TAG, "put_SummPointPosition(" + value + ")");
        
        setParam("SummPointPosition", value);
        return 0;
    }

    /**
     * Returns 0 unless an Integer is stored under SummPointPosition.
     */
    @Override
    public int get_SummPointPosition() {
        Log.d(TAG, "get_SummPointPosition()");
        
        return getIntParam("SummPointPosition");
    }

    /**
     * Sent by SummTax and StornoTax, and by GetRegister for register 31.
     */
    @Override
    public int put_TaxNumber(int value) {
        Log.d(TAG, "put_TaxNumber(" + value + ")");
        
        setParam("TaxNumber", value);
        return 0;
    }

    /**
     * Returns the stored tax number, or 0 when unset.
     */
    @Override
    public int get_TaxNumber() {
        Log.d(TAG, "get_TaxNumber()");
        
        return getIntParam("TaxNumber");
    }

    /**
     * Sent by PrintBarcode and AddBarcode. An Integer stored here replaces the String seeded by
     * create.
     */
    @Override
    public int put_BarcodePrintType(int value) {
        Log.d(TAG, "put_BarcodePrintType(" + value + ")");
        
        setParam("BarcodePrintType", value);
        return 0;
    }

    /**
     * Returns 0 unless an Integer is stored.
     */
    @Override
    public int get_BarcodePrintType() {
        Log.d(TAG, "get_BarcodePrintType()");
        
        return getIntParam("BarcodePrintType");
    }

    /**
     * Stored as a Boolean, the type PrintBarcode and AddBarcode read through getBoolParam.
     */
    @Override
    public int put_BarcodeControlCode(boolean value) {
        Log.d(TAG, "put_BarcodeControlCode(" + value + ")");
        
        setParam("BarcodeControlCode", value);
        return 0;
    }

    /**
     * Returns false unless a Boolean is stored.
     */
    @Override
    public boolean get_BarcodeControlCode() {
        Log.d(TAG, "get_BarcodeControlCode()");
        
        return getBoolParam("BarcodeControlCode");
    }

    /**
     * This and the barcode settings that follow are all copied into the PrintBarcode and
     * AddBarcode requests.
     */
    @Override
    public int put_BarcodeCorrection(int value) {
        Log.d(TAG, "put_BarcodeCorrection(" + value + ")");
        
        setParam("BarcodeCorrection", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_BarcodeCorrection() {
        Log.d(TAG, "get_BarcodeCorrection()");
        
        return getIntParam("BarcodeCorrection");
    }

    /**
     * Sent by PrintBarcode and AddBarcode.
     */
    @Override
    public int put_BarcodeEncoding(int value) {
        Log.d(TAG, "put_BarcodeEncoding(" + value + ")");
        
        setParam("BarcodeEncoding", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_BarcodeEncoding() {
        Log.d(TAG, "get_BarcodeEncoding()");
        
        return getIntParam("BarcodeEncoding");
    }

    /**
     * Sent by PrintBarcode and AddBarcode.
     */
    @Override
    public int put_BarcodeEncodingMode(int value) {
        Log.d(TAG, "put_BarcodeEncodingMode(" + value + ")");
        
        setParam("BarcodeEncodingMode", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_BarcodeEncodingMode() {
        Log.d(TAG, "get_BarcodeEncodingMode()");
        
        return getIntParam("BarcodeEncodingMode");
    }

    /**
     * Kept in mParams for get_FeedValue.
     */
    @Override
    public int put_FeedValue(int value) {
        Log.d(TAG, "put_FeedValue(" + value + ")");
        
        setParam("FeedValue", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_FeedValue() {
        Log.d(TAG, "get_FeedValue()");
        
        return getIntParam("FeedValue");
    }

    /**
     * Constant 0; this proxy keeps no native pointer.
     */
    @Override
    public long get_ClsPtr() {
        Log.d(TAG, "get_ClsPtr()");
        
        return 0;
    }

    /**
     * There is no setter; filled only from a response.
     */
    @Override
    public int get_PixelLineLength() {
        Log.d(TAG, "get_PixelLineLength()");
        
        return getIntParam("PixelLineLength");
    }

    /**
     * Filled only from a response; 0 before that.
     */
    @Override
    public int get_RcpPixelLineLength() {
        Log.d(TAG, "get_RcpPixelLineLength()");
        
        return getIntParam("RcpPixelLineLength");
    }

    /**
     * Filled only from a response; 0 before that.
     */
    @Override
    public int get_JrnPixelLineLength() {
        Log.d(TAG, "get_JrnPixelLineLength()");
        
        return getIntParam("JrnPixelLineLength");
    }

    /**
     * Filled only from a response; 0 before that.
     */
    @Override
    public int get_SlipPixelLineLength() {
        Log.d(TAG, "get_SlipPixelLineLength()");
        
        return getIntParam("SlipPixelLineLength");
    }

    /**
     * Filled only from a response; 0 before that.
     */
    @Override
    public int get_RcpCharLineLength() {
        Log.d(TAG, "get_RcpCharLineLength()");
        
        return getIntParam("RcpCharLineLength");
    }

    /**
     * Filled only from a response; 0 before that.
     */
    @Override
    public int get_JrnCharLineLength() {
        Log.d(TAG, "get_JrnCharLineLength()");
        
        return getIntParam("JrnCharLineLength");
    }

    /**
     * Filled only from a response; 0 before that.
     */
    @Override
    public int get_SlipCharLineLength() {
        Log.d(TAG, "get_SlipCharLineLength()");
        
        return getIntParam("SlipCharLineLength");
    }

    /**
     * Kept in mParams for get_Count.
     */
    @Override
    public int put_Count(int value) {
        Log.d(TAG, "put_Count(" + value + ")");
        
        setParam("Count", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_Count() {
        Log.d(TAG, "get_Count()");
        
        return getIntParam("Count");
    }

    /**
     * Sent by TestConnector and WriteData.
     */
    @Override
    public int put_SlotNumber(int value) {
        Log.d(TAG, "put_SlotNumber(" + value + ")");
        
        setParam("SlotNumber", value);
        return 0;
    }

    /**
     * Returns the stored slot number, or 0 when unset.
     */
    @Override
    public int get_SlotNumber() {
        Log.d(TAG, "get_SlotNumber()");
        
        return getIntParam("SlotNumber");
    }

    /**
     * There is no setter; false until a response carries a Boolean.
     */
    @Override
    public boolean get_DrawerOpened() {
        Log.d(TAG, "get_DrawerOpened()");
        
        return getBoolParam("DrawerOpened");
    }

    /**
     * There is no setter; false until a response carries a Boolean.
     */
    @Override
    public boolean get_CoverOpened() {
        Log.d(TAG, "get_CoverOpened()");
        
        return getBoolParam("CoverOpened");
    }

    /**
     * There is no setter; false until a response carries a Boolean.
     */
    @Override
    public boolean get_BatteryLow() {
        Log.d(TAG, "get_BatteryLow()");
        
        return getBoolParam("BatteryLow");
    }

    /**
     * Filled only from a response; empty before that.
     */
    @Override
    public String get_VerHi() {
        Log.d(TAG, "get_VerHi()");
        
        return getStringParam("VerHi");
    }

    /**
     * Filled only from a response; empty before that.
     */
    @Override
    public String get_VerLo() {
        Log.d(TAG, "get_VerLo()");
        
        return getStringParam("VerLo");
    }

    /**
     * Filled only from a response; empty before that.
     */
    @Override
    public String get_Build() {
        Log.d(TAG, "get_Build()");
        
        return getStringParam("Build");
    }

    /**
     * Filled only from a response; 0 before that.
     */
    @Override
    public int get_Codepage() {
        Log.d(TAG, "get_Codepage()");
        
        return getIntParam("Codepage");
    }

    /**
     * Filled only from a response, and read as 0 unless it is a Double.
     */
    @Override
    public double get_Remainder() {
        Log.d(TAG, "get_Remainder()");
        
        return getDoubleParam("Remainder");
    }

    /**
     * Filled only from a response, and read as 0 unless it is a Double.
     */
    @Override
    public double get_Change() {
        Log.d(TAG, "get_Change()");
        
        return getDoubleParam("Change");
    }

    /**
     * Returns the stored number, or 0 when unset.
     */
    @Override
    public int get_LogicalNumber() {
        Log.d(TAG, "get_LogicalNumber()");
        
        return getIntParam("LogicalNumber");
    }

    /**
     * Sent by OpenSession.
     */
    @Override
    public int put_LogicalNumber(int value) {
        Log.d(TAG, "put_LogicalNumber(" + value + ")");
        
        setParam("LogicalNumber", value);
        return 0;
    }

    /**
     * Returns the stored type, or 0 when unset.
     */
    @Override
    public int get_OperationType() {
        Log.d(TAG, "get_OperationType()");
        
        return getIntParam("OperationType");
    }

    /**
     * Sent by GetRegister for registers 12, 13, 14 and 30.
     */
    @Override
    public int put_OperationType(int value) {
        Log.d(TAG, "put_OperationType(" + value + ")");
        
        setParam("OperationType", value);
        return 0;
    }

    /**
     * Sent by GetRegister for register 32.
     */
    @Override
    public int put_DiscountNumber(int value) {
        Log.d(TAG, "put_DiscountNumber(" + value + ")");
        
        setParam("DiscountNumber", value);
        return 0;
    }

    /**
     * Returns the stored number, or 0 when unset.
     */
    @Override
    public int get_DiscountNumber() {
        Log.d(TAG, "get_DiscountNumber()");
        
        return getIntParam("DiscountNumber");
    }

    /**
     * Sent by GetRegister for registers 33, 34 and 35.
     */
    @Override
    public int put_CounterType(int value) {
        Log.d(TAG, "put_CounterType(" + value + ")");
        
        setParam("CounterType", value);
        return 0;
    }

    /**
     * Returns the stored counter type, or 0 when unset.
     */
    @Override
    public int get_CounterType() {
        Log.d(TAG, "get_CounterType()");
        
        return getIntParam("CounterType");
    }

    /**
     * Filled only from a response; read as 0 unless it is a Double.
     */
    @Override
    public double get_PowerSupplyValue() {
        Log.d(TAG, "get_PowerSupplyValue()");
        
        return getDoubleParam("PowerSupplyValue");
    }

    /**
     * Filled only from a response; 0 before that.
     */
    @Override
    public int get_PowerSupplyState() {
        Log.d(TAG, "get_PowerSupplyState()");
        
        return getIntParam("PowerSupplyState");
    }

    /**
     * Sent by GetRegister for register 38.
     */
    @Override
    public int put_PowerSupplyType(int value) {
        Log.d(TAG, "put_PowerSupplyType(" + value + ")");
        
        setParam("PowerSupplyType", value);
        return 0;
    }

    /**
     * Returns the stored type, or 0 when unset.
     */
    @Override
    public int get_PowerSupplyType() {
        Log.d(TAG, "get_PowerSupplyType()");
        
        return getIntParam("PowerSupplyType");
    }

    /**
     * Kept in mParams for get_StepCounterType.
     */
    @Override
    public int put_StepCounterType(int value) {
        Log.d(TAG, "put_StepCounterType(" + value + ")");
        
        setParam("StepCounterType", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_StepCounterType() {
        Log.d(TAG, "get_StepCounterType()");
        
        return getIntParam("StepCounterType");
    }

    /**
     * Sent by Discount, Charge and SummTax.
     */
    @Override
    public int put_Destination(int value) {
        Log.d(TAG, "put_Destination(" + value + ")");
        
        setParam("Destination", value);
        return 0;
    }

    /**
     * Returns the stored destination, or 0 when unset.
     */
    @Override
    public int get_Destination() {
        Log.d(TAG, "get_Destination()");
        
        return getIntParam("Destination");
    }

    /**
     * Sent by PrintBarcode and AddBarcode.
     */
    @Override
    public int put_BarcodePixelProportions(int value) {
        Log.d(TAG, "put_BarcodePixelProportions(" + value + ")");
        
        setParam("BarcodePixelProportions", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_BarcodePixelProportions() {
        Log.d(TAG, "get_BarcodePixelProportions()");
        
        return getIntParam("BarcodePixelProportions");
    }

    /**
     * Sent by PrintBarcode and AddBarcode.
     */
    @Override
    public int put_BarcodeProportions(int value) {
        Log.d(TAG, "put_BarcodeProportions(" + value + ")");
        
        setParam("BarcodeProportions", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_BarcodeProportions() {
        Log.d(TAG, "get_BarcodeProportions()");
        
        return getIntParam("BarcodeProportions");
    }

    /**
     * Sent by PrintBarcode and AddBarcode.
     */
    @Override
    public int put_BarcodeColumns(int value) {
        Log.d(TAG, "put_BarcodeColumns(" + value + ")");
        
        setParam("BarcodeColumns", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_BarcodeColumns() {
        Log.d(TAG, "get_BarcodeColumns()");
        
        return getIntParam("BarcodeColumns");
    }

    /**
     * Sent by PrintBarcode and AddBarcode.
     */
    @Override
    public int put_BarcodeRows(int value) {
        Log.d(TAG, "put_BarcodeRows(" + value + ")");
        
        setParam("BarcodeRows", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_BarcodeRows() {
        Log.d(TAG, "get_BarcodeRows()");
        
        return getIntParam("BarcodeRows");
    }

    /**
     * Sent by PrintBarcode and AddBarcode.
     */
    @Override
    public int put_BarcodePackingMode(int value) {
        Log.d(TAG, "put_BarcodePackingMode(" + value + ")");
        
        setParam("BarcodePackingMode", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_BarcodePackingMode() {
        Log.d(TAG, "get_BarcodePackingMode()");
        
        return getIntParam("BarcodePackingMode");
    }

    /**
     * This and the other BarcodeUse flags are sent as Booleans by PrintBarcode and AddBarcode.
     */
    @Override
    public int put_BarcodeUseProportions(boolean value) {
        Log.d(TAG, "put_BarcodeUseProportions(" + value + ")");
        
        setParam("BarcodeUseProportions", value);
        return 0;
    }

    /**
     * Returns false unless a Boolean is stored.
     */
    @Override
    public boolean get_BarcodeUseProportions() {
        Log.d(TAG, "get_BarcodeUseProportions()");
        
        return getBoolParam("BarcodeUseProportions");
    }

    /**
     * Sent by PrintBarcode and AddBarcode.
     */
    @Override
    public int put_BarcodeUseRows(boolean value) {
        Log.d(TAG, "put_BarcodeUseRows(" + value + ")");
        
        setParam("BarcodeUseRows", value);
        return 0;
    }

    /**
     * Returns false unless a Boolean is stored.
     */
    @Override
    public boolean get_BarcodeUseRows() {
        Log.d(TAG, "get_BarcodeUseRows()");
        
        return getBoolParam("BarcodeUseRows");
    }

    /**
     * Sent by PrintBarcode and AddBarcode.
     */
    @Override
    public int put_BarcodeUseColumns(boolean value) {
        Log.d(TAG, "put_BarcodeUseColumns(" + value + ")");
        
        setParam("BarcodeUseColumns", value);
        return 0;
    }

    /**
     * Returns false unless a Boolean is stored.
     */
    @Override
    public boolean get_BarcodeUseColumns() {
        Log.d(TAG, "get_BarcodeUseColumns()");
        
        return getBoolParam("BarcodeUseColumns");
    }

    /**
     * Sent by PrintBarcode and AddBarcode.
     */
    @Override
    public int put_BarcodeUseCorrection(boolean value) {
        Log.d(TAG, "put_BarcodeUseCorrection(" + value + ")");
        
        setParam("BarcodeUseCorrection", value);
        return 0;
    }

    /**
     * Returns false unless a Boolean is stored.
     */
    @Override
    public boolean get_BarcodeUseCorrection() {
        Log.d(TAG, "get_BarcodeUseCorrection()");
        
        return getBoolParam("BarcodeUseCorrection");
    }

    /**
     * Kept for get_BarcodeUseCodeWords.
     */
    @Override
    public int put_BarcodeUseCodeWords(boolean value) {
        Log.d(TAG, "put_BarcodeUseCodeWords(" + value + ")");
        
        setParam("BarcodeUseCodeWords", value);
        return 0;
    }

    /**
     * Returns false unless a Boolean is stored.
     */
    @Override
    public boolean get_BarcodeUseCodeWords() {
        Log.d(TAG, "get_BarcodeUseCodeWords()");
        
        return getBoolParam("BarcodeUseCodeWords");
    }

    /**
     * Sent by PrintBarcode and AddBarcode.
     */
    @Override
    public int put_BarcodeInvert(boolean value) {
        Log.d(TAG, "put_BarcodeInvert(" + value + ")");
        
        setParam("BarcodeInvert", value);
        return 0;
    }

    /**
     * Returns false unless a Boolean is stored.
     */
    @Override
    public boolean get_BarcodeInvert() {
        Log.d(TAG, "get_BarcodeInvert()");
        
        return getBoolParam("BarcodeInvert");
    }

    /**
     * Sent by PrintBarcode and AddBarcode.
     */
    @Override
    public int put_BarcodeDeferredPrint(boolean value) {
        Log.d(TAG, "put_BarcodeDeferredPrint(" + value + ")");
        
        setParam("BarcodeDeferredPrint", value);
        return 0;
    }

    /**
     * Returns false unless a Boolean is stored.
     */
    @Override
    public boolean get_BarcodeDeferredPrint() {
        Log.d(TAG, "get_BarcodeDeferredPrint()");
        
        return getBoolParam("BarcodeDeferredPrint");
    }

    /**
     * Sent by GetBarcode, PrintBarcodeByNumber and DeleteLastBarcode.
     */
    @Override
    public int put_BarcodeNumber(int value) {
        Log.d(TAG, "put_BarcodeNumber(" + value + ")");
        
        setParam("BarcodeNumber", value);
        return 0;
    }

    /**
     * Returns the stored number, or 0 when unset.
     */
    @Override
    public int get_BarcodeNumber() {
        Log.d(TAG, "get_BarcodeNumber()");
        
        return getIntParam("BarcodeNumber");
    }

    /**
     * The three drawer settings travel together in the AdvancedOpenDrawer request.
     */
    @Override
    public int put_DrawerOnTimeout(int value) {
        Log.d(TAG, "put_DrawerOnTimeout(" + value + ")");
        
        setParam("DrawerOnTimeout", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_DrawerOnTimeout() {
        Log.d(TAG, "get_DrawerOnTimeout()");
        
        return getIntParam("DrawerOnTimeout");
    }

    /**
     * Sent by AdvancedOpenDrawer.
     */
    @Override
    public int put_DrawerOffTimeout(int value) {
        Log.d(TAG, "put_DrawerOffTimeout(" + value + ")");
        
        setParam("DrawerOffTimeout", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_DrawerOffTimeout() {
        Log.d(TAG, "get_DrawerOffTimeout()");
        
        return getIntParam("DrawerOffTimeout");
    }

    /**
     * Sent by AdvancedOpenDrawer.
     */
    @Override
    public int put_DrawerOnQuantity(int value) {
        Log.d(TAG, "put_DrawerOnQuantity(" + value + ")");
        
        setParam("DrawerOnQuantity", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_DrawerOnQuantity() {
        Log.d(TAG, "get_DrawerOnQuantity()");
        
        return getIntParam("DrawerOnQuantity");
    }

    /**
     * Sent with Duration by Sound.
     */
    @Override
    public int put_Frequency(int value) {
        Log.d(TAG, "put_Frequency(" + value + ")");
        
        setParam("Frequency", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_Frequency() {
        Log.d(TAG, "get_Frequency()");
        
        return getIntParam("Frequency");
    }

    /**
     * Sent with Frequency by Sound.
     */
    @Override
    public int put_Duration(int value) {
        Log.d(TAG, "put_Duration(" + value + ")");
        
        setParam("Duration", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_Duration() {
        Log.d(TAG, "get_Duration()");
        
        return getIntParam("Duration");
    }

    /**
     * Sent by OpenDirectory.
     */
    @Override
    public int put_Directory(String value) {
        Log.d(TAG, "put_Directory(" + value + ")");
        
        setParam("Directory", value);
        return 0;
    }

    /**
     * Returns the stored String, or an empty string when unset.
     */
    @Override
    public String get_Directory() {
        Log.d(TAG, "get_Directory()");
        
        return getStringParam("Directory");
    }

    /**
     * Sent with FileName by ReadDirectory.
     */
    @Override
    public int put_FileSize(int value) {
        Log.d(TAG, "put_FileSize(" + value + ")");
        
        setParam("FileSize", value);
        return 0;
    }

    /**
     * Returns the stored size, or one merged from a response.
     */
    @Override
    public int get_FileSize() {
        Log.d(TAG, "get_FileSize()");
        
        return getIntParam("FileSize");
    }

    /**
     * Sent by OpenFile.
     */
    @Override
    public int put_FileOpenType(int value) {
        Log.d(TAG, "put_FileOpenType(" + value + ")");
        
        setParam("FileOpenType", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_FileOpenType() {
        Log.d(TAG, "get_FileOpenType()");
        
        return getIntParam("FileOpenType");
    }

    /**
     * Sent by OpenFile.
     */
    @Override
    public int put_FileOpenMode(int value) {
        Log.d(TAG, "put_FileOpenMode(" + value + ")");
        
        setParam("FileOpenMode", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_FileOpenMode() {
        Log.d(TAG, "get_FileOpenMode()");
        
        return getIntParam("FileOpenMode");
    }

    /**
     * Sent by WriteFileToSD and ReadFile.
     */
    @Override
    public int put_FileOffset(int value) {
        Log.d(TAG, "put_FileOffset(" + value + ")");
        
        setParam("FileOffset", value);
        return 0;
    }

    /**
     * Returns the stored offset, or 0 when unset.
     */
    @Override
    public int get_FileOffset() {
        Log.d(TAG, "get_FileOffset()");
        
        return getIntParam("FileOffset");
    }

    /**
     * Sent with FileOffset by ReadFile.
     */
    @Override
    public int put_FileReadSize(int value) {
        Log.d(TAG, "put_FileReadSize(" + value + ")");
        
        setParam("FileReadSize", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_FileReadSize() {
        Log.d(TAG, "get_FileReadSize()");
        
        return getIntParam("FileReadSize");
    }

    /**
     * The shape every client command below repeats: check the client, copy the needed properties
     * into a fresh request map, call by command name, merge the response into mParams, and return
     * -1 or 0 from the merged ResultCode. Any exception, including the one from checkClient, goes
     * to handleMethodException and yields -1. Here UserPassword goes as a String and Mode as an
     * int.
     */
    @Override
    public int SetMode() {
        Log.d(TAG, "SetMode()");
        
        try {
            // Throws before any request is built while disabled, so nothing is sent and ResultCode
            // becomes -11.
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("UserPassword", getStringParam("UserPassword"));
            params.put("Mode", getIntParam("Mode"));
            // The merge happens before the result is read. getLastMethodResult therefore sees this
            // response's ResultCode, or the previous one if the response lacks the key.
            saveParams(mClient.call("SetMode", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends an empty request, so the outcome rests entirely on the merged response.
     */
    @Override
    public int ResetMode() {
        Log.d(TAG, "ResetMode()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("ResetMode", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request; the result comes from the response's ResultCode.
     */
    @Override
    public int Beep() {
        Log.d(TAG, "Beep()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("Beep", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends Frequency and Duration as ints; both read as 0 when unset.
     */
    @Override
    public int Sound() {
        Log.d(TAG, "Sound()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("Frequency", getIntParam("Frequency"));
            params.put("Duration", getIntParam("Duration"));
            saveParams(mClient.call("Sound", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request; compare AdvancedOpenDrawer, which sends timing fields.
     */
    @Override
    public int OpenDrawer() {
        Log.d(TAG, "OpenDrawer()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("OpenDrawer", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends the three drawer timing values, each 0 when unset.
     */
    @Override
    public int AdvancedOpenDrawer() {
        Log.d(TAG, "AdvancedOpenDrawer()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("DrawerOnTimeout", getIntParam("DrawerOnTimeout"));
            params.put("DrawerOffTimeout", getIntParam("DrawerOffTimeout"));
            params.put("DrawerOnQuantity", getIntParam("DrawerOnQuantity"));
            saveParams(mClient.call("AdvancedOpenDrawer", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request, like PartialCut.
     */
    @Override
    public int FullCut() {
        Log.d(TAG, "FullCut()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("FullCut", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request; the result comes from the merged ResultCode.
     */
    @Override
    public int PartialCut() {
        Log.d(TAG, "PartialCut()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("PartialCut", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends the Directory String, which is empty when unset.
     */
    @Override
    public int OpenDirectory() {
        Log.d(TAG, "OpenDirectory()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("Directory", getStringParam("Directory"));
            saveParams(mClient.call("OpenDirectory", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends FileName and FileSize as held in mParams when the call is made.
     */
    @Override
    public int ReadDirectory() {
        Log.d(TAG, "ReadDirectory()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("FileName", getStringParam("FileName"));
            params.put("FileSize", getIntParam("FileSize"));
            saveParams(mClient.call("ReadDirectory", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int CloseDirectory() {
        Log.d(TAG, "CloseDirectory()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("CloseDirectory", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends FileName together with FileOpenMode and FileOpenType.
     */
    @Override
    public int OpenFile() {
        Log.d(TAG, "OpenFile()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("FileName", getStringParam("FileName"));
            params.put("FileOpenMode", getIntParam("FileOpenMode"));
            params.put("FileOpenType", getIntParam("FileOpenType"));
            saveParams(mClient.call("OpenFile", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int CloseFile() {
        Log.d(TAG, "CloseFile()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("CloseFile", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends only FileName.
     */
    @Override
    public int DeleteFileFromSD() {
        Log.d(TAG, "DeleteFileFromSD()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("FileName", getStringParam("FileName"));
            saveParams(mClient.call("DeleteFileFromSD", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends FileOffset together with the current Caption text.
     */
    @Override
    public int WriteFileToSD() {
        Log.d(TAG, "WriteFileToSD()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("FileOffset", getIntParam("FileOffset"));
            params.put("Caption", getStringParam("Caption"));
            saveParams(mClient.call("WriteFileToSD", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends FileOffset and FileReadSize; the response is merged for the getters.
     */
    @Override
    public int ReadFile() {
        Log.d(TAG, "ReadFile()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("FileOffset", getIntParam("FileOffset"));
            params.put("FileReadSize", getIntParam("FileReadSize"));
            saveParams(mClient.call("ReadFile", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request. State getters such as get_CheckState and get_SessionOpened have no setters
     * here, so merged responses like this one are their only source.
     */
    @Override
    public int GetStatus() {
        Log.d(TAG, "GetStatus()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("GetStatus", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Always sends RegisterNumber, then the extra fields that register needs. For example,
     * register 3 adds CheckType and TypeClose, register 31 adds CheckType and TaxNumber, and a
     * number with no case, such as 5, sends RegisterNumber alone.
     */
    @Override
    public int GetRegister() {
        Log.d(TAG, "GetRegister()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            int regId = getIntParam("RegisterNumber");
            params.put("RegisterNumber", regId);

            // each register needs its own set of extra parameters
            switch (regId) {
                // These registers take only the check type.
                case 1:
                case 2:
                case 6:
                case 7:
                case 40:
                case 42:
                    params.put("CheckType", getIntParam("CheckType"));
                    break;

                // Register 3 also needs the close type.
                case 3:
                    params.put("CheckType", getIntParam("CheckType"));
                    params.put("TypeClose", getIntParam("TypeClose"));
                    break;

                // These registers are selected further by the operation type.
                case 12:
                case 13:
                case 14:
                case 30:
                    params.put("OperationType", getIntParam("OperationType"));
                    break;

                // Register 31 pairs a check type with a tax number.
                case 31:
                    params.put("CheckType", getIntParam("CheckType"));
                    params.put("TaxNumber", getIntParam("TaxNumber"));
                    break;

                // Register 32 takes the discount number.
                case 32:
                    params.put("DiscountNumber", getIntParam("DiscountNumber"));
                    break;

                // Registers 33 to 35 take the counter type.
                case 33:
                case 34:
                case 35:
                    params.put("CounterType", getIntParam("CounterType"));
                    break;

                // Register 38 takes the power supply type.
                case 38:
                    params.put("PowerSupplyType", getIntParam("PowerSupplyType"));
                    break;

                // Register 41 pairs a check type with a department.
                case 41:
                    params.put("CheckType", getIntParam("CheckType"));
                    params.put("Department", getIntParam("Department"));
                    break;

                // Any other register number sends RegisterNumber alone.
                default:
                    break;
            }

            saveParams(mClient.call("GetRegister", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request; results arrive through the merge.
     */
    @Override
    public int GetRange() {
        Log.d(TAG, "GetRange()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("GetRange", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request; results arrive through the merge.
     */
    @Override
    public int GetSumm() {
        Log.d(TAG, "GetSumm()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("GetSumm", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends TestMode, Caption, LogicalNumber and UserPassword. Caption is the shared text
     * property, so set it for this call.
     */
    @Override
    public int OpenSession() {
        Log.d(TAG, "OpenSession()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("Caption", getStringParam("Caption"));
            params.put("LogicalNumber", getIntParam("LogicalNumber"));
            params.put("UserPassword", getStringParam("UserPassword"));
            saveParams(mClient.call("OpenSession", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends TestMode and Summ; a Summ stored as anything but a Double goes out as 0.
     */
    @Override
    public int CashIncome() {
        Log.d(TAG, "CashIncome()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("Summ", getDoubleParam("Summ"));
            saveParams(mClient.call("CashIncome", params));

            return getLastMethodResult();
        }
        catch (Exception e) {
            return handleMethodException(e);
        }
    }

    /**
     * Same request fields as CashIncome under a different command name.
     */
    @Override
    public int CashOutcome() {
        Log.d(TAG, "CashOutcome()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("Summ", getDoubleParam("Summ"));
            saveParams(mClient.call("CashOutcome", params));

            return getLastMethodResult();
        }
        catch (Exception e) {
            return handleMethodException(e);
        }
    }

    /**
     * Always sends ReportType, then the fields that report type needs. For example, type 4 sends
     * Session and SessionEnd, type 3 sends both date arrays, and a type with no case sends
     * ReportType alone.
     */
    @Override
    public int Report() {
        Log.d(TAG, "Report()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            int reportType = getIntParam("ReportType");
            params.put("ReportType", reportType);

            // each report type needs its own set of extra parameters
            switch (reportType) {
                // Date-range reports send both dates as raw day, month, year arrays.
                case 3:
                case 5:
                case 26:
                case 27:
                case 28:
                case 29:
                    params.put("Date", getDateParamRaw("Date"));
                    params.put("DateEnd", getDateParamRaw("DateEnd"));
                    break;

                // Session-range reports send the first and last session numbers.
                case 4:
                case 6:
                case 30:
                case 31:
                case 32:
                case 33:
                    params.put("Session", getIntParam("Session"));
                    params.put("SessionEnd", getIntParam("SessionEnd"));
                    break;

                // These types take a single session number.
                case 23:
                case 24:
                    params.put("Session", getIntParam("Session"));
                    break;

                // Sends the EKLZKPKNumber property under the Session key.
                case 25:
                    params.put("Session", getIntParam("EKLZKPKNumber"));
                    break;

                // Sends the DocNumber property under the Session key.
                case 34:
                    params.put("Session", getIntParam("DocNumber"));
                    break;

                // These types send the ClearFlag Boolean.
                case 35:
                case 36:
                    params.put("ClearFlag", getBoolParam("ClearFlag"));
                    break;

                // Any other type sends ReportType alone.
                default:
                    break;
            }

            saveParams(mClient.call("Report", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends Mode and UserPassword, the same pair as SetMode.
     */
    @Override
    public int NewDocument() {
        Log.d(TAG, "NewDocument()");

        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("Mode", getIntParam("Mode"));
            params.put("UserPassword", getStringParam("UserPassword"));

            saveParams(mClient.call("NewDocument", params));

            return getLastMethodResult();
        } catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends TestMode, CheckType and PrintCheck. PrintCheck reads false unless put_PrintCheck
     * stored a Boolean.
     */
    @Override
    public int OpenCheck() {
        Log.d(TAG, "OpenCheck()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("CheckType", getIntParam("CheckType"));
            params.put("PrintCheck", getBoolParam("PrintCheck"));
            saveParams(mClient.call("OpenCheck", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends the item fields TestMode, TextWrap, Quantity, Price, Department and Name. The Buy,
     * Storno and Correction commands send the same set.
     */
    @Override
    public int Registration() {
        Log.d(TAG, "Registration()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("TextWrap", getIntParam("TextWrap"));
            params.put("Quantity", getDoubleParam("Quantity"));
            params.put("Price", getDoubleParam("Price"));
            params.put("Department", getIntParam("Department"));
            params.put("Name", getStringParam("Name"));
            saveParams(mClient.call("Registration", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Same fields as Registration plus EnableCheckSumm.
     */
    @Override
    public int Annulate() {
        Log.d(TAG, "Annulate()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("TextWrap", getIntParam("TextWrap"));
            params.put("Quantity", getDoubleParam("Quantity"));
            params.put("Price", getDoubleParam("Price"));
            params.put("Department", getIntParam("Department"));
            params.put("EnableCheckSumm", getBoolParam("EnableCheckSumm"));
            params.put("Name", getStringParam("Name"));
            saveParams(mClient.call("Annulate", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Same fields as Annulate, including EnableCheckSumm.
     */
    @Override
    public int Return() {
        Log.d(TAG, "Return()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("TextWrap", getIntParam("TextWrap"));
            params.put("Quantity", getDoubleParam("Quantity"));
            params.put("Price", getDoubleParam("Price"));
            params.put("Department", getIntParam("Department"));
            params.put("EnableCheckSumm", getBoolParam("EnableCheckSumm"));
            params.put("Name", getStringParam("Name"));
            saveParams(mClient.call("Return", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Same fields as Registration, without EnableCheckSumm.
     */
    @Override
    public int Buy() {
        Log.d(TAG, "Buy()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("TextWrap", getIntParam("TextWrap"));
            params.put("Quantity", getDoubleParam("Quantity"));
            params.put("Price", getDoubleParam("Price"));
            params.put("Department", getIntParam("Department"));
            params.put("Name", getStringParam("Name"));
            saveParams(mClient.call("Buy", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Same item fields as Buy.
     */
    @Override
    public int BuyReturn() {
        Log.d(TAG, "BuyReturn()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("TextWrap", getIntParam("TextWrap"));
            params.put("Quantity", getDoubleParam("Quantity"));
            params.put("Price", getDoubleParam("Price"));
            params.put("Department", getIntParam("Department"));
            params.put("Name", getStringParam("Name"));
            saveParams(mClient.call("BuyReturn", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Same item fields as Buy.
     */
    @Override
    public int BuyAnnulate() {
        Log.d(TAG, "BuyAnnulate()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("TextWrap", getIntParam("TextWrap"));
            params.put("Quantity", getDoubleParam("Quantity"));
            params.put("Price", getDoubleParam("Price"));
            params.put("Department", getIntParam("Department"));
            params.put("Name", getStringParam("Name"));
            saveParams(mClient.call("BuyAnnulate", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Same item fields as Registration.
     */
    @Override
    public int Storno() {
        Log.d(TAG, "Storno()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("TextWrap", getIntParam("TextWrap"));
            params.put("Quantity", getDoubleParam("Quantity"));
            params.put("Price", getDoubleParam("Price"));
            params.put("Department", getIntParam("Department"));
            params.put("Name", getStringParam("Name"));
            saveParams(mClient.call("Storno", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends TestMode, Summ, Destination and DiscountType.
     */
    @Override
    public int Discount() {
        Log.d(TAG, "Discount()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("Summ", getDoubleParam("Summ"));
            params.put("Destination", getIntParam("Destination"));
            params.put("DiscountType", getIntParam("DiscountType"));
            saveParams(mClient.call("Discount", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Same request fields as Discount under another command name.
     */
    @Override
    public int Charge() {
        Log.d(TAG, "Charge()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("Summ", getDoubleParam("Summ"));
            params.put("Destination", getIntParam("Destination"));
            params.put("DiscountType", getIntParam("DiscountType"));
            saveParams(mClient.call("Charge", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int ResetChargeDiscount() {
        Log.d(TAG, "ResetChargeDiscount()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("ResetChargeDiscount", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends TestMode, Summ and TypeClose.
     */
    @Override
    public int Payment() {
        Log.d(TAG, "Payment()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("Summ", getDoubleParam("Summ"));
            params.put("TypeClose", getIntParam("TypeClose"));
            saveParams(mClient.call("Payment", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Same request fields as Payment.
     */
    @Override
    public int StornoPayment() {
        Log.d(TAG, "StornoPayment()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("Summ", getDoubleParam("Summ"));
            params.put("TypeClose", getIntParam("TypeClose"));
            saveParams(mClient.call("StornoPayment", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int CancelCheck() {
        Log.d(TAG, "CancelCheck()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("CancelCheck", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends TestMode and TypeClose.
     */
    @Override
    public int CloseCheck() {
        Log.d(TAG, "CloseCheck()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("TypeClose", getIntParam("TypeClose"));
            saveParams(mClient.call("CloseCheck", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends TestMode, Destination, TaxNumber and Summ.
     */
    @Override
    public int SummTax() {
        Log.d(TAG, "SummTax()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("Destination", getIntParam("Destination"));
            params.put("TaxNumber", getIntParam("TaxNumber"));
            params.put("Summ", getDoubleParam("Summ"));
            saveParams(mClient.call("SummTax", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Like SummTax but without Destination.
     */
    @Override
    public int StornoTax() {
        Log.d(TAG, "StornoTax()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("TaxNumber", getIntParam("TaxNumber"));
            params.put("Summ", getDoubleParam("Summ"));
            saveParams(mClient.call("StornoTax", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends TextWrap, Caption and Alignment. The printed text is whatever Caption holds, including
     * text left by an earlier command or response.
     */
    @Override
    public int PrintString() {
        Log.d(TAG, "PrintString()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TextWrap", getIntParam("TextWrap"));
            params.put("Caption", getStringParam("Caption"));
            params.put("Alignment", getIntParam("Alignment"));
            saveParams(mClient.call("PrintString", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends Caption with the three font flags used here: negative, underline and bold.
     */
    @Override
    public int AddTextField() {
        Log.d(TAG, "AddTextField()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("Caption", getStringParam("Caption"));
            params.put("FontNegative", getBoolParam("FontNegative"));
            params.put("FontUnderline", getBoolParam("FontUnderline"));
            params.put("FontBold", getBoolParam("FontBold"));
            saveParams(mClient.call("AddTextField", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends Caption with alignment, wrap, print purpose, eight receipt and journal font settings,
     * and three font flags, each read at call time.
     */
    @Override
    public int PrintFormattedText() {
        Log.d(TAG, "PrintFormattedText()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("Caption", getStringParam("Caption"));
            params.put("Alignment", getIntParam("Alignment"));
            params.put("TextWrap", getIntParam("TextWrap"));
            params.put("PrintPurpose", getIntParam("PrintPurpose"));
            params.put("ReceiptFont", getIntParam("ReceiptFont"));
            params.put("ReceiptFontHeight", getIntParam("ReceiptFontHeight"));
            params.put("ReceiptLinespacing", getIntParam("ReceiptLinespacing"));
            params.put("ReceiptBrightness", getIntParam("ReceiptBrightness"));
            params.put("JournalFont", getIntParam("JournalFont"));
            params.put("JournalFontHeight", getIntParam("JournalFontHeight"));
            params.put("JournalLinespacing", getIntParam("JournalLinespacing"));
            params.put("JournalBrightness", getIntParam("JournalBrightness"));
            params.put("FontNegative", getBoolParam("FontNegative"));
            params.put("FontUnderline", getBoolParam("FontUnderline"));
            params.put("FontBold", getBoolParam("FontBold"));
            saveParams(mClient.call("PrintFormattedText", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int PrintHeader() {
        Log.d(TAG, "PrintHeader()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("PrintHeader", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int PrintFooter() {
        Log.d(TAG, "PrintFooter()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("PrintFooter", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends only SlipDocOrientation.
     */
    @Override
    public int BeginDocument() {
        Log.d(TAG, "BeginDocument()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("SlipDocOrientation", getIntParam("SlipDocOrientation"));
            saveParams(mClient.call("BeginDocument", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int EndDocument() {
        Log.d(TAG, "EndDocument()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("EndDocument", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int PrintLastCheckCopy() {
        Log.d(TAG, "PrintLastCheckCopy()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("PrintLastCheckCopy", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Copies the full barcode property set, from Barcode and layout fields to every BarcodeUse
     * flag and BarcodeVersion. AddBarcode sends the same set.
     */
    @Override
    public int PrintBarcode() {
        Log.d(TAG, "PrintBarcode()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("Barcode", getStringParam("Barcode"));
            params.put("Alignment", getIntParam("Alignment"));
            params.put("Height", getIntParam("Height"));
            params.put("BottomMargin", getIntParam("BottomMargin"));
            params.put("LeftMargin", getIntParam("LeftMargin"));
            params.put("BarcodeType", getIntParam("BarcodeType"));
            params.put("Scale", getDoubleParam("Scale"));
            params.put("PrintBarcodeText", getBoolParam("PrintBarcodeText"));
            params.put("BarcodePrintType", getIntParam("BarcodePrintType"));
            params.put("BarcodeControlCode", getBoolParam("BarcodeControlCode"));
            params.put("BarcodeCorrection", getIntParam("BarcodeCorrection"));
            params.put("BarcodeEncoding", getIntParam("BarcodeEncoding"));
            params.put("BarcodeEncodingMode", getIntParam("BarcodeEncodingMode"));
            params.put("BarcodePixelProportions", getIntParam("BarcodePixelProportions"));
            params.put("BarcodeProportions", getIntParam("BarcodeProportions"));
            params.put("BarcodeColumns", getIntParam("BarcodeColumns"));
            params.put("BarcodeRows", getIntParam("BarcodeRows"));
            params.put("BarcodePackingMode", getIntParam("BarcodePackingMode"));
            params.put("BarcodeUseProportions", getBoolParam("BarcodeUseProportions"));
            params.put("BarcodeUseRows", getBoolParam("BarcodeUseRows"));
            params.put("BarcodeUseColumns", getBoolParam("BarcodeUseColumns"));
            params.put("BarcodeUseCorrection", getBoolParam("BarcodeUseCorrection"));
            params.put("BarcodeInvert", getBoolParam("BarcodeInvert"));
            params.put("BarcodeDeferredPrint", getBoolParam("BarcodeDeferredPrint"));
            params.put("BarcodeVersion", getIntParam("BarcodeVersion"));
            saveParams(mClient.call("PrintBarcode", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends FileName, Scale, LeftMargin and Alignment.
     */
    @Override
    public int PrintPicture() {
        Log.d(TAG, "PrintPicture()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("FileName", getStringParam("FileName"));
            params.put("Scale", getDoubleParam("Scale"));
            params.put("LeftMargin", getIntParam("LeftMargin"));
            params.put("Alignment", getIntParam("Alignment"));
            saveParams(mClient.call("PrintPicture", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int GetPictureArrayStatus() {
        Log.d(TAG, "GetPictureArrayStatus()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("GetPictureArrayStatus", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends PictureNumber.
     */
    @Override
    public int GetPictureStatus() {
        Log.d(TAG, "GetPictureStatus()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("PictureNumber", getIntParam("PictureNumber"));
            saveParams(mClient.call("GetPictureStatus", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends PictureNumber and Alignment.
     */
    @Override
    public int PrintPictureByNumber() {
        Log.d(TAG, "PrintPictureByNumber()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("PictureNumber", getIntParam("PictureNumber"));
            params.put("Alignment", getIntParam("Alignment"));
            saveParams(mClient.call("PrintPictureByNumber", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends Caption, Height and Width.
     */
    @Override
    public int AddPicture() {
        Log.d(TAG, "AddPicture()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("Caption", getStringParam("Caption"));
            params.put("Height", getIntParam("Height"));
            params.put("Width", getIntParam("Width"));
            saveParams(mClient.call("AddPicture", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends only FileName.
     */
    @Override
    public int AddPictureFromFile() {
        Log.d(TAG, "AddPictureFromFile()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("FileName", getStringParam("FileName"));
            saveParams(mClient.call("AddPictureFromFile", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int DeleteLastPicture() {
        Log.d(TAG, "DeleteLastPicture()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("DeleteLastPicture", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int ClearPictureArray() {
        Log.d(TAG, "ClearPictureArray()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("ClearPictureArray", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends PictureNumber.
     */
    @Override
    public int GetPicture() {
        Log.d(TAG, "GetPicture()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("PictureNumber", getIntParam("PictureNumber"));
            saveParams(mClient.call("GetPicture", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int ClearBarcodeArray() {
        Log.d(TAG, "ClearBarcodeArray()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("ClearBarcodeArray", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends BarcodeNumber.
     */
    @Override
    public int GetBarcode() {
        Log.d(TAG, "GetBarcode()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("BarcodeNumber", getIntParam("BarcodeNumber"));
            saveParams(mClient.call("GetBarcode", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends BarcodeNumber and PrintPurpose.
     */
    @Override
    public int PrintBarcodeByNumber() {
        Log.d(TAG, "PrintBarcodeByNumber()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("BarcodeNumber", getIntParam("BarcodeNumber"));
            params.put("PrintPurpose", getIntParam("PrintPurpose"));
            saveParams(mClient.call("PrintBarcodeByNumber", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends BarcodeNumber.
     */
    @Override
    public int DeleteLastBarcode() {
        Log.d(TAG, "DeleteLastBarcode()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("BarcodeNumber", getIntParam("BarcodeNumber"));
            saveParams(mClient.call("DeleteLastBarcode", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends ReportType and UnitType.
     */
    @Override
    public int BeginReport() {
        Log.d(TAG, "BeginReport()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("ReportType", getIntParam("ReportType"));
            params.put("UnitType", getIntParam("UnitType"));
            saveParams(mClient.call("BeginReport", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int GetRecord() {
        Log.d(TAG, "GetRecord()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("GetRecord", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int EndReport() {
        Log.d(TAG, "EndReport()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("EndReport", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Answered without the client: records -12, and getLastMethodResult turns that into -1.
     */
    @Override
    public int BeginAdd() {
        Log.d(TAG, "BeginAdd()");
        
        try {
            initNotSupportedError();
            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Answered locally with -12 and a return of -1, like BeginAdd.
     */
    @Override
    public int SetRecord() {
        Log.d(TAG, "SetRecord()");
        
        try {
            initNotSupportedError();
            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Answered locally with -12 and a return of -1.
     */
    @Override
    public int EndAdd() {
        Log.d(TAG, "EndAdd()");
        
        try {
            initNotSupportedError();
            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends CaptionPurpose and Caption.
     */
    @Override
    public int SetCaption() {
        Log.d(TAG, "SetCaption()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("CaptionPurpose", getIntParam("CaptionPurpose"));
            params.put("Caption", getStringParam("Caption"));
            saveParams(mClient.call("SetCaption", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends CaptionPurpose; the response merge can replace Caption.
     */
    @Override
    public int GetCaption() {
        Log.d(TAG, "GetCaption()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("CaptionPurpose", getIntParam("CaptionPurpose"));
            saveParams(mClient.call("GetCaption", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends ValuePurpose and the Double Value.
     */
    @Override
    public int SetValue() {
        Log.d(TAG, "SetValue()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("ValuePurpose", getIntParam("ValuePurpose"));
            params.put("Value", getDoubleParam("Value"));
            saveParams(mClient.call("SetValue", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends ValuePurpose; a Value in the response replaces the stored one.
     */
    @Override
    public int GetValue() {
        Log.d(TAG, "GetValue()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("ValuePurpose", getIntParam("ValuePurpose"));
            saveParams(mClient.call("GetValue", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends the cell coordinates, FieldType and Caption as the content.
     */
    @Override
    public int SetTableField() {
        Log.d(TAG, "SetTableField()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("Table", getIntParam("Table"));
            params.put("Row", getIntParam("Row"));
            params.put("Field", getIntParam("Field"));
            params.put("FieldType", getIntParam("FieldType"));
            params.put("Caption", getStringParam("Caption"));
            saveParams(mClient.call("SetTableField", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends the cell coordinates and FieldType.
     */
    @Override
    public int GetTableField() {
        Log.d(TAG, "GetTableField()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("Table", getIntParam("Table"));
            params.put("Row", getIntParam("Row"));
            params.put("Field", getIntParam("Field"));
            params.put("FieldType", getIntParam("FieldType"));
            saveParams(mClient.call("GetTableField", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends MachineNumber, INN and TaxPassword as Strings.
     */
    @Override
    public int Fiscalization() {
        Log.d(TAG, "Fiscalization()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("MachineNumber", getStringParam("MachineNumber"));
            params.put("INN", getStringParam("INN"));
            params.put("TaxPassword", getStringParam("TaxPassword"));
            saveParams(mClient.call("Fiscalization", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int ResetSummary() {
        Log.d(TAG, "ResetSummary()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("ResetSummary", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends the stored Date array, or {0, 0, 0} when it is missing.
     */
    @Override
    public int SetDate() {
        Log.d(TAG, "SetDate()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("Date", getDateParamRaw("Date"));
            saveParams(mClient.call("SetDate", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends the stored Time array, or {0, 0, 0} when it is missing.
     */
    @Override
    public int SetTime() {
        Log.d(TAG, "SetTime()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("Time", getTimeParamRaw("Time"));
            saveParams(mClient.call("SetTime", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends LicenseNumber.
     */
    @Override
    public int GetLicense() {
        Log.d(TAG, "GetLicense()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("LicenseNumber", getIntParam("LicenseNumber"));
            saveParams(mClient.call("GetLicense", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends LicenseNumber and the License String.
     */
    @Override
    public int SetLicense() {
        Log.d(TAG, "SetLicense()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("LicenseNumber", getIntParam("LicenseNumber"));
            params.put("License", getStringParam("License"));
            saveParams(mClient.call("GetLicense", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends SummPointPosition.
     */
    @Override
    public int SetPointPosition() {
        Log.d(TAG, "SetPointPosition()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("SummPointPosition", getIntParam("SummPointPosition"));
            saveParams(mClient.call("SetPointPosition", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends SerialNumber as a String.
     */
    @Override
    public int SetSerialNumber() {
        Log.d(TAG, "SetSerialNumber()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("SerialNumber", getStringParam("SerialNumber"));
            saveParams(mClient.call("SetSerialNumber", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int InitTables() {
        Log.d(TAG, "InitTables()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("InitTables", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int TechZero() {
        Log.d(TAG, "TechZero()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("TechZero", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends CommandBuffer, NeedResultFlag, TimeoutACK and TimeoutENQ.
     */
    @Override
    public int RunCommand() {
        Log.d(TAG, "RunCommand()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("CommandBuffer", getStringParam("CommandBuffer"));
            params.put("NeedResultFlag", getBoolParam("NeedResultFlag"));
            params.put("TimeoutACK", getIntParam("TimeoutACK"));
            params.put("TimeoutENQ", getIntParam("TimeoutENQ"));
            saveParams(mClient.call("RunCommand", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends SlotNumber.
     */
    @Override
    public int TestConnector() {
        Log.d(TAG, "TestConnector()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("SlotNumber", getIntParam("SlotNumber"));
            saveParams(mClient.call("TestConnector", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int DemoPrint() {
        Log.d(TAG, "DemoPrint()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("DemoPrint", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int PowerOff() {
        Log.d(TAG, "PowerOff()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("PowerOff", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Answered locally with -12 and a return of -1.
     */
    @Override
    public int ClearOutput() {
        Log.d(TAG, "ClearOutput()");
        
        try {
            initNotSupportedError();
            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends CommandBuffer and SlotNumber.
     */
    @Override
    public int WriteData() {
        Log.d(TAG, "WriteData()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("CommandBuffer", getStringParam("CommandBuffer"));
            params.put("SlotNumber", getIntParam("SlotNumber"));
            saveParams(mClient.call("WriteData", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int EKLZActivate() {
        Log.d(TAG, "EKLZActivate()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("EKLZActivate", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int EKLZCloseArchive() {
        Log.d(TAG, "EKLZCloseArchive()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("EKLZCloseArchive", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int EKLZGetStatus() {
        Log.d(TAG, "EKLZGetStatus()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("EKLZGetStatus", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    @Override
    public int put_ScannerEventHandler(ScannerHandler handler) {
        Log.d(TAG, "put_ScannerEventHandler(" + handler + ")");
        
        return 0;
    }

    @Override
    public long get_ScannerPortHandler() {
        Log.d(TAG, "get_ScannerPortHandler()");
        
        return 0;
    }

    @Override
    public int put_ScannerMode(int value) {
        Log.d(TAG, "put_ScannerMode(" + value + ")");
        
        return 0;
    }

    @Override
    public int get_ScannerMode() {
        Log.d(TAG, "get_ScannerMode()");
        
        return getIntParam("ScannerMode");
    }

    /**
     * Kept in mParams for get_PinPadMode.
     */
    @Override
    public int put_PinPadMode(int value) {
        Log.d(TAG, "put_PinPadMode(" + value + ")");
        
        setParam("PinPadMode", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_PinPadMode() {
        Log.d(TAG, "get_PinPadMode()");
        
        return getIntParam("PinPadMode");
    }

    /**
     * Empty request.
     */
    @Override
    public int PowerOnPinPad() {
        Log.d(TAG, "PowerOnPinPad()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("PowerOnPinPad", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int PowerOffPinPad() {
        Log.d(TAG, "PowerOffPinPad()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("PowerOffPinPad", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends CommandBuffer.
     */
    @Override
    public int WritePinPad() {
        Log.d(TAG, "WritePinPad()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("CommandBuffer", getStringParam("CommandBuffer"));
            saveParams(mClient.call("WritePinPad", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    @Override
    public int ReadPinPad() {
        Log.d(TAG, "ReadPinPad()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("ReadSize", getStringParam("ReadSize"));
            saveParams(mClient.call("ReadPinPad", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Constant 0 without a client call.
     */
    @Override
    public long get_PinPadDevice() {
        Log.d(TAG, "get_PinPadDevice()");
        
        return 0;
    }

    /**
     * Sent in the request built by OpenPinPad, together with the other modem fields.
     */
    @Override
    public int put_ModemMode(int value) {
        Log.d(TAG, "put_ModemMode(" + value + ")");
        
        setParam("ModemMode", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_ModemMode() {
        Log.d(TAG, "get_ModemMode()");
        
        return getIntParam("ModemMode");
    }

    /**
     * Empty request.
     */
    @Override
    public int PowerOnModem() {
        Log.d(TAG, "PowerOnModem()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("PowerOnModem", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int PowerOffModem() {
        Log.d(TAG, "PowerOffModem()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("PowerOffModem", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends CommandBuffer.
     */
    @Override
    public int WriteModem() {
        Log.d(TAG, "WriteModem()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("CommandBuffer", getStringParam("CommandBuffer"));
            saveParams(mClient.call("WriteModem", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    @Override
    public int ReadModem() {
        Log.d(TAG, "ReadModem()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("ReadSize", getStringParam("ReadSize"));
            saveParams(mClient.call("ReadModem", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Constant 0 without a client call.
     */
    @Override
    public long get_ModemDevice() {
        Log.d(TAG, "get_ModemDevice()");
        
        return 0;
    }

    /**
     * Stored as an Integer for get_ReadSize.
     */
    @Override
    public int put_ReadSize(int value) {
        Log.d(TAG, "put_ReadSize(" + value + ")");
        
        setParam("ReadSize", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_ReadSize() {
        Log.d(TAG, "get_ReadSize()");
        
        return getIntParam("ReadSize");
    }

    /**
     * Sent by RunCommand and RunFNCommand.
     */
    @Override
    public int put_NeedResultFlag(boolean value) {
        Log.d(TAG, "put_NeedResultFlag(" + value + ")");
        
        setParam("NeedResultFlag", value);
        return 0;
    }

    /**
     * Returns false unless a Boolean is stored.
     */
    @Override
    public boolean get_NeedResultFlag() {
        Log.d(TAG, "get_NeedResultFlag()");
        
        return getBoolParam("NeedResultFlag");
    }

    @Override
    public int OpenPinPad() {
        Log.d(TAG, "OpenPinPad()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("ModemAddress", getStringParam("ModemAddress"));
            params.put("ModemMode", getIntParam("ModemMode"));
            params.put("ModemPort", getIntParam("ModemPort"));
            params.put("ModemConnectionType", getIntParam("ModemConnectionType"));
            saveParams(mClient.call("OpenModem", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int ClosePinPad() {
        Log.d(TAG, "ClosePinPad()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("ClosePinPad", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    @Override
    public int OpenModem() {
        Log.d(TAG, "OpenModem()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("CloseModem", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int CloseModem() {
        Log.d(TAG, "CloseModem()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("CloseModem", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sent by OpenPinPad.
     */
    @Override
    public int put_ModemConnectionType(int value) {
        Log.d(TAG, "put_ModemConnectionType(" + value + ")");
        
        setParam("ModemConnectionType", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_ModemConnectionType() {
        Log.d(TAG, "get_ModemConnectionType()");
        
        return getIntParam("ModemConnectionType");
    }

    /**
     * Sent by OpenPinPad.
     */
    @Override
    public int put_ModemAddress(String value) {
        Log.d(TAG, "put_ModemAddress(" + value + ")");
        
        setParam("ModemAddress", value);
        return 0;
    }

    /**
     * Returns the stored String, or an empty string when unset.
     */
    @Override
    public String get_ModemAddress() {
        Log.d(TAG, "get_ModemAddress()");
        
        return getStringParam("ModemAddress");
    }

    /**
     * Sent by OpenPinPad.
     */
    @Override
    public int put_ModemPort(int value) {
        Log.d(TAG, "put_ModemPort(" + value + ")");
        
        setParam("ModemPort", value);
        return 0;
    }

    /**
     * Returns the stored port, or 0 when unset.
     */
    @Override
    public int get_ModemPort() {
        Log.d(TAG, "get_ModemPort()");
        
        return getIntParam("ModemPort");
    }

    /**
     * Empty request; modem status getters read what it merges.
     */
    @Override
    public int GetModemStatus() {
        Log.d(TAG, "GetModemStatus()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("GetModemStatus", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int GetPinPadStatus() {
        Log.d(TAG, "GetPinPadStatus()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("GetPinPadStatus", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * There is no setter; filled only from a response.
     */
    @Override
    public int get_WriteSize() {
        Log.d(TAG, "get_WriteSize()");
        
        return getIntParam("WriteSize");
    }

    /**
     * Filled only from a response; 0 before that.
     */
    @Override
    public int get_ModemStatus() {
        Log.d(TAG, "get_ModemStatus()");
        
        return getIntParam("ModemStatus");
    }

    /**
     * Filled only from a response; 0 before that.
     */
    @Override
    public int get_ModemSignal() {
        Log.d(TAG, "get_ModemSignal()");
        
        return getIntParam("ModemSignal");
    }

    /**
     * Filled only from a response; empty before that.
     */
    @Override
    public String get_ModemOperator() {
        Log.d(TAG, "get_ModemOperator()");
        
        return getStringParam("ModemOperator");
    }

    /**
     * Filled only from a response; empty before that.
     */
    @Override
    public String get_ModemError() {
        Log.d(TAG, "get_ModemError()");
        
        return getStringParam("ModemError");
    }

    /**
     * Empty request.
     */
    @Override
    public int GetDeviceMetrics() {
        Log.d(TAG, "GetDeviceMetrics()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("GetDeviceMetrics", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * There is no setter; filled only from a response.
     */
    @Override
    public String get_DeviceDescription() {
        Log.d(TAG, "get_DeviceDescription()");
        
        return getStringParam("DeviceDescription");
    }

    /**
     * Empty request.
     */
    @Override
    public int GetCurrentMode() {
        Log.d(TAG, "GetCurrentMode()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("GetCurrentMode", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * There is no setter; false until a response carries a Boolean.
     */
    @Override
    public boolean get_OutOfPaper() {
        Log.d(TAG, "get_OutOfPaper()");
        
        return getBoolParam("OutOfPaper");
    }

    /**
     * Filled only from a response.
     */
    @Override
    public boolean get_PrinterConnectionFailed() {
        Log.d(TAG, "get_PrinterConnectionFailed()");
        
        return getBoolParam("PrinterConnectionFailed");
    }

    /**
     * Filled only from a response.
     */
    @Override
    public boolean get_PrinterMechanismError() {
        Log.d(TAG, "get_PrinterMechanismError()");
        
        return getBoolParam("PrinterMechanismError");
    }

    /**
     * Filled only from a response.
     */
    @Override
    public boolean get_PrinterCutMechanismError() {
        Log.d(TAG, "get_PrinterCutMechanismError()");
        
        return getBoolParam("PrinterCutMechanismError");
    }

    /**
     * Filled only from a response.
     */
    @Override
    public boolean get_PrinterOverheatError() {
        Log.d(TAG, "get_PrinterOverheatError()");
        
        return getBoolParam("PrinterOverheatError");
    }

    /**
     * Empty request; the printer condition getters above read what responses merge.
     */
    @Override
    public int GetCurrentStatus() {
        Log.d(TAG, "GetCurrentStatus()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("GetCurrentStatus", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int GetLastSummary() {
        Log.d(TAG, "GetLastSummary()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("GetLastSummary", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * There is no setter; filled only from a response.
     */
    @Override
    public int get_AdvancedMode() {
        Log.d(TAG, "get_AdvancedMode()");
        
        return getIntParam("AdvancedMode");
    }

    /**
     * Sent by PrintBarcode and AddBarcode. An Integer here replaces the String seeded by create.
     */
    @Override
    public int put_BottomMargin(int value) {
        Log.d(TAG, "put_BottomMargin(" + value + ")");
        
        setParam("BottomMargin", value);
        return 0;
    }

    /**
     * Returns 0 unless an Integer is stored.
     */
    @Override
    public int get_BottomMargin() {
        Log.d(TAG, "get_BottomMargin()");
        
        return getIntParam("BottomMargin");
    }

    /**
     * Sends EKLZKPKNumber; the response may fill EKLZKPK.
     */
    @Override
    public int EKLZGetKPK() {
        Log.d(TAG, "EKLZGetKPK()");
        
        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("EKLZKPKNumber", getIntParam("EKLZKPKNumber"));
            saveParams(mClient.call("EKLZGetKPK", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * There is no setter; filled only from a response.
     */
    @Override
    public int get_EKLZKPK() {
        Log.d(TAG, "get_EKLZKPK()");
        
        return getIntParam("EKLZKPK");
    }

    /**
     * Returns 0 without contacting the client or changing ResultCode.
     */
    @Override
    public int Feed() {
        Log.d(TAG, "Feed()");
        return 0;
    }

    /**
     * Sent by PrintBarcode and AddBarcode.
     */
    @Override
    public int put_BarcodeVersion(int value) {
        Log.d(TAG, "put_BarcodeVersion(" + value + ")");

        setParam("BarcodeVersion", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_BarcodeVersion() {
        Log.d(TAG, "get_BarcodeVersion()");

        return getIntParam("BarcodeVersion");
    }

    /**
     * The value is left out of the log line. Fiscalization sends it.
     */
    @Override
    public int put_TaxPassword(String value) {
        Log.d(TAG, "put_TaxPassword()");

        setParam("TaxPassword", value);
        return 0;
    }

    /**
     * Returns the stored String, or an empty string when unset.
     */
    @Override
    public String get_TaxPassword() {
        Log.d(TAG, "get_TaxPassword()");

        return getStringParam("TaxPassword");
    }

    /**
     * Kept in mParams for get_Classifier.
     */
    @Override
    public int put_Classifier(String value) {
        Log.d(TAG, "put_Classifier()");

        setParam("Classifier", value);
        return 0;
    }

    /**
     * Returns the stored String, or an empty string when unset.
     */
    @Override
    public String get_Classifier(){
        Log.d(TAG, "get_Classifier()");

        return getStringParam("Classifier");
    }

    /**
     * Sent by WriteFiscalProperty and ReadFiscalProperty.
     */
    @Override
    public int put_FiscalPropertyNumber(int value) {
        Log.d(TAG, "put_FiscalPropertyNumber()");

        setParam("FiscalPropertyNumber", value);
        return 0;
    }

    /**
     * Returns the stored number, or 0 when unset.
     */
    @Override
    public int get_FiscalPropertyNumber(){
        Log.d(TAG, "get_FiscalPropertyNumber()");

        return getIntParam("FiscalPropertyNumber");
    }

    /**
     * Sent by WriteFiscalProperty; a response may replace it.
     */
    @Override
    public int put_FiscalPropertyValue(String value) {
        Log.d(TAG, "put_FiscalPropertyValue()");

        setParam("FiscalPropertyValue", value);
        return 0;
    }

    /**
     * Returns the stored String, or an empty string when unset.
     */
    @Override
    public String get_FiscalPropertyValue(){
        Log.d(TAG, "get_FiscalPropertyValue()");

        return getStringParam("FiscalPropertyValue");
    }

    /**
     * Sent by WriteFiscalProperty.
     */
    @Override
    public int put_FiscalPropertyType(int value) {
        Log.d(TAG, "put_FiscalPropertyType()");

        setParam("FiscalPropertyType", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_FiscalPropertyType(){
        Log.d(TAG, "get_FiscalPropertyType()");

        return getIntParam("FiscalPropertyType");
    }

    /**
     * Sent by WriteFiscalProperty.
     */
    @Override
    public int put_FiscalPropertyPrint(boolean value) {
        Log.d(TAG, "put_FiscalPropertyPrint()");

        setParam("FiscalPropertyPrint", value);
        return 0;
    }

    /**
     * Returns false unless a Boolean is stored.
     */
    @Override
    public boolean get_FiscalPropertyPrint(){
        Log.d(TAG, "get_FiscalPropertyPrint()");

        return getBoolParam("FiscalPropertyPrint");
    }

    /**
     * Sends the property number, type, String value and print flag.
     */
    @Override
    public int WriteFiscalProperty() {
        Log.d(TAG, "WriteFiscalProperty()");

        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("FiscalPropertyNumber", getIntParam("FiscalPropertyNumber"));
            params.put("FiscalPropertyType", getIntParam("FiscalPropertyType"));
            params.put("FiscalPropertyValue", getStringParam("FiscalPropertyValue"));
            params.put("FiscalPropertyPrint", getBoolParam("FiscalPropertyPrint"));
            saveParams(mClient.call("WriteFiscalProperty", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Sends only FiscalPropertyNumber; a value in the response is merged for
     * get_FiscalPropertyValue.
     */
    @Override
    public int ReadFiscalProperty() {
        Log.d(TAG, "ReadFiscalProperty()");

        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("FiscalPropertyNumber", getIntParam("FiscalPropertyNumber"));
            saveParams(mClient.call("ReadFiscalProperty", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * There is no setter; filled only from a response.
     */
    @Override
    public boolean get_HasNotSendedDocs(){
        Log.d(TAG, "get_HasNotSendedDocs()");

        return getBoolParam("HasNotSendedDocs");
    }

    /**
     * Sends CommandBuffer and NeedResultFlag.
     */
    @Override
    public int RunFNCommand() {
        Log.d(TAG, "RunFNCommand()");

        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("CommandBuffer", getStringParam("CommandBuffer"));
            params.put("NeedResultFlag", getBoolParam("NeedResultFlag"));
            saveParams(mClient.call("RunFNCommand", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_CounterDimension(){
        Log.d(TAG, "get_CounterDimension()");

        return getIntParam("CounterDimension");
    }


    /**
     * Kept in mParams for get_CounterDimension.
     */
    @Override
    public int put_CounterDimension(int value) {
        Log.d(TAG, "put_CounterDimension()");

        setParam("CounterDimension", value);
        return 0;
    }

    /**
     * Filled only from a response; read as 0 unless it is a Double.
     */
    @Override
    public double get_DiscountInSession() {
        Log.d(TAG, "get_DiscountInSession()");

        return getDoubleParam("DiscountInSession");
    }


    /**
     * Filled only from a response; read as 0 unless it is a Double.
     */
    @Override
    public double get_ChargeInSession() {
        Log.d(TAG, "get_ChargeInSession()");

        return getDoubleParam("ChargeInSession");
    }


    /**
     * Filled only from a response; 0 before that.
     */
    @Override
    public int get_NetworkError() {
        Log.d(TAG, "get_NetworkError()");

        return getIntParam("NetworkError");
    }


    /**
     * Filled only from a response; 0 before that.
     */
    @Override
    public int get_OFDError() {
        Log.d(TAG, "get_OFDError()");

        return getIntParam("OFDError");
    }
    /**
     * Filled only from a response; 0 before that.
     */
    @Override
    public int get_FNError() {
        Log.d(TAG, "get_FNError()");

        return getIntParam("FNError");
    }


    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_TimeoutACK(){
        Log.d(TAG, "get_TimeoutACK()");

        return getIntParam("TimeoutACK");
    }


    /**
     * Sent by RunCommand.
     */
    @Override
    public int put_TimeoutACK(int value) {
        Log.d(TAG, "put_TimeoutACK()");

        setParam("TimeoutACK", value);
        return 0;
    }

    /**
     * Returns the stored Integer, or 0 when unset.
     */
    @Override
    public int get_TimeoutENQ(){
        Log.d(TAG, "get_TimeoutENQ()");

        return getIntParam("TimeoutENQ");
    }


    /**
     * Sent by RunCommand.
     */
    @Override
    public int put_TimeoutENQ(int value) {
        Log.d(TAG, "put_TimeoutENQ()");

        setParam("TimeoutENQ", value);
        return 0;
    }


    /**
     * Sends the same barcode property set as PrintBarcode under the AddBarcode command name.
     */
    @Override
    public int AddBarcode() {
        Log.d(TAG, "AddBarcode()");

        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("Barcode", getStringParam("Barcode"));
            params.put("Alignment", getIntParam("Alignment"));
            params.put("Height", getIntParam("Height"));
            params.put("BottomMargin", getIntParam("BottomMargin"));
            params.put("LeftMargin", getIntParam("LeftMargin"));
            params.put("BarcodeType", getIntParam("BarcodeType"));
            params.put("Scale", getDoubleParam("Scale"));
            params.put("PrintBarcodeText", getBoolParam("PrintBarcodeText"));
            params.put("BarcodePrintType", getIntParam("BarcodePrintType"));
            params.put("BarcodeControlCode", getBoolParam("BarcodeControlCode"));
            params.put("BarcodeCorrection", getIntParam("BarcodeCorrection"));
            params.put("BarcodeEncoding", getIntParam("BarcodeEncoding"));
            params.put("BarcodeEncodingMode", getIntParam("BarcodeEncodingMode"));
            params.put("BarcodePixelProportions", getIntParam("BarcodePixelProportions"));
            params.put("BarcodeProportions", getIntParam("BarcodeProportions"));
            params.put("BarcodeColumns", getIntParam("BarcodeColumns"));
            params.put("BarcodeRows", getIntParam("BarcodeRows"));
            params.put("BarcodePackingMode", getIntParam("BarcodePackingMode"));
            params.put("BarcodeUseProportions", getBoolParam("BarcodeUseProportions"));
            params.put("BarcodeUseRows", getBoolParam("BarcodeUseRows"));
            params.put("BarcodeUseColumns", getBoolParam("BarcodeUseColumns"));
            params.put("BarcodeUseCorrection", getBoolParam("BarcodeUseCorrection"));
            params.put("BarcodeInvert", getBoolParam("BarcodeInvert"));
            params.put("BarcodeDeferredPrint", getBoolParam("BarcodeDeferredPrint"));
            params.put("BarcodeVersion", getIntParam("BarcodeVersion"));
            saveParams(mClient.call("AddBarcode", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Empty request.
     */
    @Override
    public int GetBarcodeArrayStatus() {
        Log.d(TAG, "GetBarcodeArrayStatus()");

        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            saveParams(mClient.call("GetBarcodeArrayStatus", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }

    /**
     * Same item fields as Registration.
     */
    @Override
    public int Correction() {
        Log.d(TAG, "Correction()");

        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("TextWrap", getIntParam("TextWrap"));
            params.put("Quantity", getDoubleParam("Quantity"));
            params.put("Price", getDoubleParam("Price"));
            params.put("Department", getIntParam("Department"));
            params.put("Name", getStringParam("Name"));
            saveParams(mClient.call("Correction", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }


    /**
     * Same item fields as Return, including EnableCheckSumm.
     */
    @Override
    public int ReturnCorrection() {
        Log.d(TAG, "ReturnCorrection()");

        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("TextWrap", getIntParam("TextWrap"));
            params.put("Quantity", getDoubleParam("Quantity"));
            params.put("Price", getDoubleParam("Price"));
            params.put("Department", getIntParam("Department"));
            params.put("EnableCheckSumm", getBoolParam("EnableCheckSumm"));
            params.put("Name", getStringParam("Name"));
            saveParams(mClient.call("ReturnCorrection", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }


    /**
     * Same item fields as Buy.
     */
    @Override
    public int BuyCorrection() {
        Log.d(TAG, "BuyCorrection()");

        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("TextWrap", getIntParam("TextWrap"));
            params.put("Quantity", getDoubleParam("Quantity"));
            params.put("Price", getDoubleParam("Price"));
            params.put("Department", getIntParam("Department"));
            params.put("Name", getStringParam("Name"));
            saveParams(mClient.call("BuyCorrection", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }


    /**
     * Same item fields as BuyReturn plus EnableCheckSumm.
     */
    @Override
    public int BuyReturnCorrection() {
        Log.d(TAG, "BuyReturnCorrection()");

        try {
            checkClient();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TestMode", getBoolParam("TestMode"));
            params.put("TextWrap", getIntParam("TextWrap"));
            params.put("Quantity", getDoubleParam("Quantity"));
            params.put("Price", getDoubleParam("Price"));
            params.put("Department", getIntParam("Department"));
            params.put("EnableCheckSumm", getBoolParam("EnableCheckSumm"));
            params.put("Name", getStringParam("Name"));
            saveParams(mClient.call("BuyReturnCorrection", params));

            return getLastMethodResult();
        }
        catch (Exception exception) {
            return handleMethodException(exception);
        }
    }


    /**
     * Sent as a Boolean by OpenCheck.
     */
    @Override
    public int put_PrintCheck(boolean value) {
        Log.d(TAG, "put_PrintCheck()");

        setParam("PrintCheck", value);
        return 0;
    }

    /**
     * Returns false unless a Boolean is stored.
     */
    @Override
    public boolean get_PrintCheck(){
        Log.d(TAG, "get_PrintCheck()");

        return getBoolParam("PrintCheck");
    }


    /**
     * There is no setter; filled only from a response.
     */
    @Override
    public int get_FNState(){
        Log.d(TAG, "get_FNState()");

        return getIntParam("FNState");
    }
}
