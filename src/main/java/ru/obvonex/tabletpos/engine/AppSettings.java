/*
 * Keeps the point-of-sale application's settings as string key/value pairs in memory, backed by a
 * SettingsSource that must be attached before anything is written. attachStorage loads every entry
 * into the values map, and copies entries whose key carries the named-param prefix into a second
 * map keyed by the rest of the key. Typed getters parse the cached string and fall back to a
 * default when the key is missing or unparsable. Setters go through the write helpers, which take
 * Locks.primaryLock, skip values equal to the cached one and pass changed ones to storage.matches.
 * The single instance is created eagerly and shared through getInstance.
 */
package ru.obvonex.tabletpos.engine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.engine.device.printer.PaperSize;
import ru.obvonex.tabletpos.engine.egais.AlcoholControlType;
import ru.obvonex.tabletpos.engine.exchange.DecimalSeparator;
import ru.obvonex.tabletpos.engine.exchange.ExportRange;
import ru.obvonex.tabletpos.engine.fiscal.FprintModel;
import ru.obvonex.tabletpos.engine.fiscal.UsageType;
import ru.obvonex.tabletpos.engine.goods.GoodsGroup;
import ru.obvonex.tabletpos.engine.model.setting.KeyValuePair;
import ru.obvonex.tabletpos.engine.model2.ScreenOrientation;
import ru.obvonex.tabletpos.engine.model2.StorageLife;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.engine.payment.PaymentConnectionType;
import ru.obvonex.tabletpos.engine.payment.PaymentModel;
import ru.obvonex.tabletpos.engine.payment.PaymentProtocol;
import ru.obvonex.tabletpos.engine.settings.SettingsSource;

public class AppSettings {
    /**
     * Fallback values used by getters when a key is absent or cannot be parsed; the enum ones are
     * also written by setters when they are given null.
     */
    private static final ScreenOrientation defaultScreenOrientation = ScreenOrientation.PORTRAIT;
    private static final int defaultDocumentsJournalDepth = StorageLife.MONTH.getDays();
    private static final int defaultLogDepth = StorageLife.MONTH.getDays();
    private static final ExportRange defaultExportRange = ExportRange.LAST_SESSION;
    private static final BigDecimal defaultMaxPositionDiscount = new BigDecimal("50.0");
    private static final BigDecimal defaultMaxTotalDiscount = new BigDecimal("50.0");
    private static final BigDecimal defaultGroup1Discount = new BigDecimal("3.0");
    private static final BigDecimal defaultGroup2Discount = new BigDecimal("5.0");
    private static final BigDecimal defaultGroup3Discount = new BigDecimal("10.0");
    private static final Long defaultFreePriceTaxGroupId = -1l;
    private static final FprintModel defaultFprintModel = FprintModel.FPRINT_11;
    private static final PaymentModel defaultPaymentSystemModel = PaymentModel.EMULATOR;
    private static final PaymentProtocol defaultPaymentProtocolType = PaymentProtocol.SBERBANK;
    private static final PaymentConnectionType defaultPaymentConnectionType = PaymentConnectionType.PHONE;
    private static final ru.obvonex.tabletpos.engine.device.printer.UsageType defaultPricePrinterUsageType = ru.obvonex.tabletpos.engine.device.printer.UsageType.KKM;
    private static final PaperSize defaultPricePaperSize = PaperSize.SMALL;
    private static final ExchangeSystemType defaultExchangeSystemType = ExchangeSystemType.MS;
    private static final DecimalSeparator defaultDecimalFormatType = DecimalSeparator.COMMA;
    private static final AlcoholControlType defaultAlcoholControlType = AlcoholControlType.USE_UTM;
    private static final BigDecimal defaultPaycardOperationSum = BigDecimal.ZERO;


    /**
     * Created when the class initialises, so getInstance never returns null, but it has no storage
     * until attachStorage is called.
     */
    private static AppSettings instance = new AppSettings();

    public static AppSettings getInstance() {
        return instance;
    }

    
    /**
     * Volatile so hasStorage sees attach and detach done by other threads; every write helper and
     * setNamedParam calls into it and needs it to be non-null.
     */
    private volatile SettingsSource storage;
    /**
     * Cache of every stored entry by its full key; all typed getters read only from here and never
     * go back to storage.
     */
    private HashMap<String, String> values = new HashMap<String, String>();
    /**
     * Named parameters keyed without their prefix; filled by loadValues and updated by
     * setNamedParam, which does not touch the values map.
     */
    private HashMap<String, String> namedParams = new HashMap<String, String>();

    
    /**
     * Private so the eager instance above is the only one.
     */
    private AppSettings() {
    }

    public boolean hasStorage() {
        return storage != null;
    }
    
    /**
     * Holds the primary lock across the swap and the reload, so writers that take the same lock
     * never run against a half-loaded cache.
     */
    public void attachStorage(SettingsSource storage) {
        Locks.primaryLock.lock();
        try {
            this.storage = storage;
            loadValues();
        } finally {
            Locks.primaryLock.unlock();
        }
    }
    
    /**
     * Only clears the reference; both caches keep their contents, so getters still answer from the
     * last load.
     */
    public void detachStorage() {
        Locks.primaryLock.lock();
        try {
            this.storage = null;
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Both maps are cleared first, so keys that are gone from the new storage do not survive a
     * reattach.
     */
    private void loadValues() {
        values.clear();
        namedParams.clear();
        
        List<KeyValuePair> pairs;
        Locks.primaryLock.lock();
        try {
            pairs = storage.getEntries();
        } finally {
            Locks.primaryLock.unlock();
        }
        
        // A later pair with the same key replaces an earlier one, so for duplicate keys the last
        // entry wins.
        for (KeyValuePair pair : pairs) {
            values.put(pair.key, pair.value);
        }

        // Named entries also stay in values under their full key; e.g. key "named_param_x" with
        // value "1" ends up as x -> "1" in namedParams.
        for (KeyValuePair pair : pairs) {
            final String prefix = "named_param_";
            if (pair.key.startsWith(prefix)) {
                String name = pair.key.substring(prefix.length());
                this.namedParams.put(name, pair.value);
            }
        }
    }

    /**
     * Accepts only "true" or "false" in any case; e.g. stored "TRUE" gives true, while "yes" or
     * "1" leaves the default in place.
     */
    private boolean readBoolean(String name, boolean defaultValue) {
        boolean value = defaultValue;
        if (values.containsKey(name)) {
            String valueStr = values.get(name);
            if (String.valueOf(false).equalsIgnoreCase(valueStr)) {
                value = false;
            } else if (String.valueOf(true).equalsIgnoreCase(valueStr)) {
                value = true;
            }
        }
        return value;
    }
    
    /**
     * The equality check is case-insensitive, so a stored "TRUE" counts as equal to true and
     * nothing is written.
     */
    private void writeBoolean(String name, boolean newValue) {
        Locks.primaryLock.lock();
        try {
            if (values.containsKey(name)) {
                String oldValue = values.get(name);
                if (String.valueOf(newValue).equalsIgnoreCase(oldValue)) {
                    return;
                }
            }
            
            String targetValue = String.valueOf(newValue);
            values.put(name, targetValue);
            // Called only when the value differs or the key was absent, and always after the cache
            // is updated.
            storage.matches(name, targetValue);
        } finally {
            Locks.primaryLock.unlock();
        }
    }
    
    /**
     * A stored value that Integer.parseInt rejects, such as "abc" or "3.5", leaves the default in
     * place.
     */
    private int readInt(String name, int defaultValue) {
        int value = defaultValue;
        try {
            if (values.containsKey(name)) {
                String valueStr = values.get(name);
                value = Integer.parseInt(valueStr);
            }
        } catch (NumberFormatException e) {
        }
        return value;
    }

    /**
     * A cached value that cannot be parsed never counts as equal; e.g. stored "abc" and a new 5
     * leads to writing "5".
     */
    private void writeInt(String name, int newValue) {
        Locks.primaryLock.lock();
        try {
            if (values.containsKey(name)) {
                Integer oldValue;
                try {
                    oldValue = Integer.parseInt(values.get(name));
                } catch (NumberFormatException e) {
                    oldValue = null;
                }
                // oldValue is unboxed for the comparison, so numeric values are compared rather
                // than object identity.
                if (oldValue != null && oldValue == newValue) {
                    return;
                }
            }

            String targetValue = String.valueOf(newValue);
            values.put(name, targetValue);
            storage.matches(name, targetValue);
        } finally {
            Locks.primaryLock.unlock();
        }
    }    
    
    /**
     * Same fallback as readInt, using Long.parseLong; e.g. stored "12" gives 12 and stored ""
     * gives the default.
     */
    private long readLong(String name, long defaultValue) {
        long value = defaultValue;
        try {
            if (values.containsKey(name)) {
                String valueStr = values.get(name);
                value = Long.parseLong(valueStr);
            }
        } catch (NumberFormatException e) {}
        return value;
    }

    /**
     * Follows writeInt's rules with long values; an unparsable cached value is always overwritten.
     */
    private void writeLong(String name, long newValue) {
        Locks.primaryLock.lock();
        try {
            if (values.containsKey(name)) {
                Long oldValue;
                try {
                    oldValue = Long.parseLong(values.get(name));
                } catch (NumberFormatException e) {
                    oldValue = null;
                }
                // Long is unboxed against the primitive newValue, so this is a numeric comparison.
                if (oldValue != null && oldValue == newValue) {
                    return;
                }
            }

            String targetValue = String.valueOf(newValue);
            values.put(name, targetValue);
            storage.matches(name, targetValue);
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Anything the BigDecimal constructor rejects leaves the default; e.g. "10,5" falls back,
     * "10.5" parses.
     */
    private BigDecimal readDecimal(String name, BigDecimal defaultValue) {
        BigDecimal value = defaultValue;
        try {
            if (values.containsKey(name)) {
                String valueStr = values.get(name);
                value = new BigDecimal(valueStr);
            }
        } catch (NumberFormatException e) {
        }
        return value;
    }
    
    /**
     * newValue must be non-null, since both compareTo and toPlainString are called on it.
     */
    private void writeDecimal(String name, BigDecimal newValue) {
        Locks.primaryLock.lock();
        try {
            if (values.containsKey(name)) {
                BigDecimal oldValue;
                try {
                    oldValue = new BigDecimal(values.get(name));
                } catch (NumberFormatException e) {
                    oldValue = null;
                }
                // compareTo ignores scale, so a cached "3.0" and a new 3.00 count as equal and no
                // write happens.
                if (oldValue != null && oldValue.compareTo(newValue) == 0) {
                    return;
                }
            }

            // toPlainString keeps exponent notation out of storage; e.g. 1E+1 is stored as "10".
            String targetValue = newValue.toPlainString();
            values.put(name, targetValue);
            storage.matches(name, targetValue);
        } finally {
            Locks.primaryLock.unlock();
        }
    }
    
    /**
     * Missing keys give an empty string; enum getters rely on valueOf rejecting it, which sends
     * them to their defaults.
     */
    private String readString(String name) {
        return readStringOrDefault(name, "");
    }

    /**
     * The default is used only when the key is absent; a stored empty string is returned
     * unchanged.
     */
    private String readStringOrDefault(String name, String defaultValue) {
        String value = defaultValue;
        if (values.containsKey(name)) {
            value = values.get(name);
        }
        return value;
    }

    /**
     * Unlike the other write helpers, the new string is stored as given, with no conversion.
     */
    private void writeString(String name, String newValue) {
        Locks.primaryLock.lock();
        try {
            if (values.containsKey(name)) {
                String oldValue = values.get(name);
                // Comparison is exact and case-sensitive, so "a" replacing "A" is written.
                if (oldValue.compareTo(newValue) == 0) {
                    return;
                }
            }

            values.put(name, newValue);
            storage.matches(name, newValue);
        } finally {
            Locks.primaryLock.unlock();
        }
    }

	
	/**
	 * An unset key reads as an empty string and a stored name that matches no constant is rejected
	 * too; either one makes valueOf throw, giving the default.
	 */
	public ScreenOrientation getScreenOrientation() {
		try {
			return ScreenOrientation.valueOf(readString("screenOrientation"));
		} catch (IllegalArgumentException ex) {
			return defaultScreenOrientation;
		}
	}
	public void setScreenOrientation(ScreenOrientation value) {
		// Null is replaced by the default's name, so storage always holds a constant's name for
		// this key; the other enum setters follow the same pattern.
		writeString("screenOrientation", (value != null) ? value.name() : defaultScreenOrientation.name());
	}
	
	public boolean isIdenticalBarcodeEnabled() {
		return readBoolean("identicalBarcodeEnabled", false);
	}
	public void setIdenticalBarcodeEnabled(boolean value) {
		writeBoolean("identicalBarcodeEnabled", value);
	}
	
	public boolean isNegativeBalanceAllow() {
		return readBoolean("negativeBalanceAllow", true);
	}
	public void setNegativeBalanceAllow(boolean value) {
		writeBoolean("negativeBalanceAllow", value);
	}
	
	public boolean isCashlessPaybackBySumEnabled() {
		return readBoolean("cashlessPaybackBySumEnabled", true);
	}
	public void setCashlessPaybackBySumEnabled(boolean value) {
		writeBoolean("cashlessPaybackBySumEnabled", value);
	}
	
	public boolean isBluetoothSwitchoffEnabled() {
		return readBoolean("bluetoothSwitchoffEnabled", false);
	}
	public void setBluetoothSwitchoffEnabled(boolean value) {
		writeBoolean("bluetoothSwitchoffEnabled", value);
	}
	
	public boolean isClearDocumentsJournalEnabled() {
		return readBoolean("clearDocumentsJournalEnabled", false);
	}
	public void setClearDocumentsJournalEnabled(boolean value) {
		writeBoolean("clearDocumentsJournalEnabled", value);
	}
	
	/**
	 * The default comes from StorageLife.MONTH.getDays(); the stored value is returned as is, with
	 * no range check.
	 */
	public int getDocumentsJournalDepth() {
		return readInt("documentsJournalDepth", defaultDocumentsJournalDepth);
	}
	public void setDocumentsJournalDepth(int value) {
		writeInt("documentsJournalDepth", value);
	}
	
	public boolean isLogEnabled() {
		return readBoolean("logEnabled", true);
	}
	public void setLogEnabled(boolean value) {
		writeBoolean("logEnabled", value);
	}
	
	public boolean isClearLogEnabled() {
		return readBoolean("clearLogEnabled", true);
	}
	public void setClearLogEnabled(boolean value) {
		writeBoolean("clearLogEnabled", value);
	}
	
	public int getLogDepth() {
		return readInt("logDepth", defaultLogDepth);
	}
	public void setLogDepth(int value) {
		writeInt("logDepth", value);
	}
	
	public String getExternalServiceHeader() {
		return readString("externalServiceHeader");
	}
	public void setExternalServiceHeader(String value) {
		writeString("externalServiceHeader", value);
	}
	
	public String getExternalServiceUrl() {
		return readString("externalServiceUrl");
	}
	public void setExternalServiceUrl(String value) {
		writeString("externalServiceUrl", value);
	}
	
	public boolean isOpenHardwareSessionWithSoftwareSession() {
		return readBoolean("openHardwareSessionWithSoftwareSession", false);
	}
	public void setOpenHardwareSessionWithSoftwareSession(boolean value) {
		writeBoolean("openHardwareSessionWithSoftwareSession", value);
	}
	
	public boolean isPrintXReportBeforeClosingSoftwareSession() {
		return readBoolean("printXReportBeforeClosingSoftwareSession", false);
	}
	public void setPrintXReportBeforeClosingSoftwareSession(boolean value) {
		writeBoolean("printXReportBeforeClosingSoftwareSession", value);
	}
	
	public boolean isPrintZReportBeforeClosingSoftwareSession() {
		return readBoolean("printZReportBeforeClosingSoftwareSession", false);
	}
	public void setPrintZReportBeforeClosingSoftwareSession(boolean value) {
		writeBoolean("printZReportBeforeClosingSoftwareSession", value);
	}

	public boolean isCloseSessionInPaymentTerminalBeforeClosingSoftwareSession() {
		return readBoolean("closeSessionInPaymentTerminalBeforeClosingSoftwareSession", false);
	}
	public void setCloseSessionInPaymentTerminalBeforeClosingSoftwareSession(boolean value) {
		writeBoolean("closeSessionInPaymentTerminalBeforeClosingSoftwareSession", value);
	}
	
	public boolean isExportDocumentsAfterClosingSoftwareSession() {
		return readBoolean("exportDocumentsAfterClosingSoftwareSession", false);
	}
	public void setExportDocumentsAfterClosingSoftwareSession(boolean value) {
		writeBoolean("exportDocumentsAfterClosingSoftwareSession", value);
	}
	
	public ExportRange getClosingSoftwareSessionExportRange() {
		try {
			return ExportRange.valueOf(readString("closingSoftwareSessionExportRange"));
		} catch (IllegalArgumentException ex) {
			return defaultExportRange;
		}
	}
	public void setClosingSoftwareSessionExportRange(ExportRange value) {
		writeString("closingSoftwareSessionExportRange", (value != null) ? value.name() : defaultExportRange.name());
	}
	
	/**
	 * Used with the default of 50.0 until a value is stored; the percent reading is suggested only
	 * by the names.
	 */
	public BigDecimal getMaxPositionDiscount() {
		return readDecimal("maxPositionDiscount", defaultMaxPositionDiscount);
	}
	public void setMaxPositionDiscount(BigDecimal value) {
		writeDecimal("maxPositionDiscount", value);
	}
	
	public BigDecimal getMaxTotalDiscount() {
		return readDecimal("maxTotalDiscount", defaultMaxTotalDiscount);
	}
	public void setMaxTotalDiscount(BigDecimal value) {
		writeDecimal("maxTotalDiscount", value);
	}
	
	public BigDecimal getGroup1Discount() {
		return readDecimal("group1Discount", defaultGroup1Discount);
	}
	public void setGroup1Discount(BigDecimal value) {
		writeDecimal("group1Discount", value);
	}
	
	public BigDecimal getGroup2Discount() {
		return readDecimal("group2Discount", defaultGroup2Discount);
	}
	public void setGroup2Discount(BigDecimal value) {
		writeDecimal("group2Discount", value);
	}
	
	public BigDecimal getGroup3Discount() {
		return readDecimal("group3Discount", defaultGroup3Discount);
	}
	public void setGroup3Discount(BigDecimal value) {
		writeDecimal("group3Discount", value);
	}
	
	public String getReceiptHeaderFirstLine() {
		return readString("receiptHeaderFirstLine");
	}
	public void setReceiptHeaderFirstLine(String value) {
		writeString("receiptHeaderFirstLine", value);
	}
	
	public String getReceiptHeaderSecondLine() {
		return readString("receiptHeaderSecondLine");
	}
	public void setReceiptHeaderSecondLine(String value) {
		writeString("receiptHeaderSecondLine", value);
	}
	
	public String getReceiptFooterFirstLine() {
		return readString("receiptFooterFirstLine");
	}
	public void setReceiptFooterFirstLine(String value) {
		writeString("receiptFooterFirstLine", value);
	}
	
	public String getReceiptFooterSecondLine() {
		return readString("receiptFooterSecondLine");
	}
	public void setReceiptFooterSecondLine(String value) {
		writeString("receiptFooterSecondLine", value);
	}
	
	/**
	 * The stored flag is overridden by isNewOrderTaxes; e.g. stored true with newOrderTaxes true
	 * gives false.
	 */
	public boolean isPrintTaxRatesEnabled() {
		return readBoolean("printTaxRatesEnabled", false) && !isNewOrderTaxes();
	}
	public void setPrintTaxRatesEnabled(boolean value) {
		writeBoolean("printTaxRatesEnabled", value);
	}
	
	public boolean isNewOrderTaxes() {
		return readBoolean("newOrderTaxes", false);
	}
	public void setNewOrderTaxes(boolean value) {
		writeBoolean("newOrderTaxes", value);
	}

	/**
	 * An unset or unparsable id gives -1, which is passed on to TaxDictionary.findTaxGroup like
	 * any other id.
	 */
	public GoodsGroup getFreePriceTaxGroup() {
		Long id = readLong("freePriceTaxGroupId", defaultFreePriceTaxGroupId);
		GoodsGroup group = TaxDictionary.findTaxGroup(id, false);
		return group;
	}
	public void setFreePriceTaxGroup(GoodsGroup value) {
		// Null is stored as -1, the same value the getter uses when the key is missing.
		if (value == null) {
			writeLong("freePriceTaxGroupId", defaultFreePriceTaxGroupId);
		} else {
			writeLong("freePriceTaxGroupId", value.getId());
		}
	}
	
	/**
	 * Read-only here: no setter exists in this class, so only storage entries can change it.
	 */
	public boolean isInformationReceiptEnabled() {
		return readBoolean("informationReceiptEnabled", false);
	}
	
	/**
	 * The fallback comes from DeviceDefaults.defaultMode rather than a constant in this class.
	 */
	public UsageType getFprintUsageType() {
		try {
			return UsageType.valueOf(readString("fprintUsageType"));
		} catch (IllegalArgumentException ex) {
			return DeviceDefaults.defaultMode;
		}
	}
	public void setFprintUsageType(UsageType value) {
		writeString("fprintUsageType", (value != null) ? value.name() : DeviceDefaults.defaultMode.name());
	}
	
	public FprintModel getFprintModel() {
		try {
			return FprintModel.valueOf(readString("fprintModel"));
		} catch (IllegalArgumentException ex) {
			return defaultFprintModel;
		}
	}
	public void setFprintModel(FprintModel value) {
		writeString("fprintModel", (value != null) ? value.name() : defaultFprintModel.name());
	}
	
	public String getFprintBluetoothAddress() {
		return readString("fprintBluetoothAddress");
	}
	public void setFprintBluetoothAddress(String value) {
		writeString("fprintBluetoothAddress", value);
	}
	
	public String getFprintBluetoothName() {
		return readString("fprintBluetoothName");
	}
	public void setFprintBluetoothName(String value) {
		writeString("fprintBluetoothName", value);
	}
	
	public String getFprintWiFiAddress() {
		return readStringOrDefault("fprintWiFiAddress", "127.0.0.1");
	}
	public void setFprintWiFiAddress(String value) {
		writeString("fprintWiFiAddress", value);
	}
	
	public String getFprintRemoteDriverHost() {
		return readStringOrDefault("fprintRemoteDriverHost", "localhost");
	}
	public void setFprintRemoteDriverHost(String value) {
		writeString("fprintRemoteDriverHost", value);
	}
	
	public int getFprintRemoteDriverPort() {
		return readInt("fprintRemoteDriverPort", 8123);
	}
	public void setFprintRemoteDriverPort(int value) {
		writeInt("fprintRemoteDriverPort", value);
	}
	
	/**
	 * -1 is the value returned until a model number has been stored.
	 */
	public int getFprintRealModel() {
		return readInt("fprintRealModel", -1);
	}
	public void setFprintRealModel(int value) {
		writeInt("fprintRealModel", value);
	}
	
	public String getFprintSN() {
		return readString("fprintSN");
	}
	public void setFprintSN(String value) {
		writeString("fprintSN", value);
	}
	
	public PaymentModel getPaymentSystemModel() {
		try {
			return PaymentModel.valueOf(readString("paymentSystemModel"));
		} catch (IllegalArgumentException ex) {
			return defaultPaymentSystemModel;
		}
	}
	public void setPaymentSystemModel(PaymentModel value) {
		writeString("paymentSystemModel", (value != null) ? value.name() : defaultPaymentSystemModel.name());
	}
	
	public PaymentProtocol getPaymentSystemIpp320ProtocolType() {
		try {
			return PaymentProtocol.valueOf(readString("paymentSystemIpp320ProtocolType"));
		} catch (IllegalArgumentException ex) {
			return defaultPaymentProtocolType;
		}
	}
	public void setPaymentSystemIpp320ProtocolType(PaymentProtocol value) {
		writeString("paymentSystemIpp320ProtocolType", (value != null) ? value.name() : defaultPaymentProtocolType.name());
	}
	
	public String getIcmpPaymentTerminalAddress() {
		return readString("icmpPaymentTerminalAddress");
	}
	public void setIcmpPaymentTerminalAddress(String value) {
		writeString("icmpPaymentTerminalAddress", value);
	}
	
	public String getIcmpPaymentTerminalName() {
		return readString("icmpPaymentTerminalName");
	}
	public void setIcmpPaymentTerminalName(String value) {
		writeString("icmpPaymentTerminalName", value);
	}
	
	public PaymentConnectionType getPaymentTerminalInternetConnectionType() {
		try {
			return PaymentConnectionType.valueOf(readString("paymentTerminalInternetConnectionType"));
		} catch (IllegalArgumentException ex) {
			return defaultPaymentConnectionType;
		}
	}
	public void setPaymentTerminalInternetConnectionType(PaymentConnectionType value) {
		writeString("paymentTerminalInternetConnectionType", (value != null) ? value.name() : defaultPaymentConnectionType.name());
	}
	
	public String getPaymentTerminalIPAddress() {
		return readStringOrDefault("paymentTerminalIPAddress", "localhost");
	}
	public void setPaymentTerminalIPAddress(String value) {
		writeString("paymentTerminalIPAddress", value);
	}
	
	public int getPaymentTerminalIPPort() {
		return readInt("paymentTerminalIPPort", 8888);
	}
	public void setPaymentTerminalIPPort(int value) {
		writeInt("paymentTerminalIPPort", value);
	}
	
	/**
	 * The key is spelled "paymentTermianlSlipCount" and matches the setter below; changing either
	 * spelling alone would lose stored values.
	 */
	public int getPaymentTerminalSlipCount() {
		return readInt("paymentTermianlSlipCount", 2);
	}
	public void setPaymentTerminalSlipCount(int value) {
		writeInt("paymentTermianlSlipCount", value);
	}
	
	public String getBluetoothBarcodeScannerAddress() {
		return readString("bluetoothBarcodeScannerAddress");
	}
	public void setBluetoothBarcodeScannerAddress(String value) {
		writeString("bluetoothBarcodeScannerAddress", value);
	}
	
	public String getBluetoothBarcodeScannerName() {
		return readString("bluetoothBarcodeScannerName");
	}
	public void setBluetoothBarcodeScannerName(String value) {
		writeString("bluetoothBarcodeScannerName", value);
	}
	
	public boolean isBluetoothBarcodeScannerEnabled() {
		return readBoolean("bluetoothBarcodeScannerEnabled", false);
	}
	public void setBluetoothBarcodeScannerEnabled(boolean value) {
		writeBoolean("bluetoothBarcodeScannerEnabled", value);
	}
	
	public String getTcpBarcodeScannerHost() {
		return readStringOrDefault("tcpBarcodeScannerHost", "localhost");
	}
	public void setTcpBarcodeScannerHost(String value) {
		writeString("tcpBarcodeScannerHost", value);
	}
	
	public int getTcpBarcodeScannerPort() {
		return readInt("tcpBarcodeScannerPort", 9999);
	}
	public void setTcpBarcodeScannerPort(int value) {
		writeInt("tcpBarcodeScannerPort", value);
	}
	
	public boolean isTcpBarcodeScannerEnabled() {
		return readBoolean("tcpBarcodeScannerEnabled", false);
	}
	public void setTcpBarcodeScannerEnabled(boolean value) {
		writeBoolean("tcpBarcodeScannerEnabled", value);
	}
	
	public ru.obvonex.tabletpos.engine.device.printer.UsageType getPricePrinterUsageType() {
		try {
			return ru.obvonex.tabletpos.engine.device.printer.UsageType.valueOf(readString("pricePrinterUsageType"));
		} catch (IllegalArgumentException ex) {
			return defaultPricePrinterUsageType;
		}
	}
	public void setPricePrinterUsageType(ru.obvonex.tabletpos.engine.device.printer.UsageType value) {
		writeString("pricePrinterUsageType", (value != null) ? value.name() : defaultPricePrinterUsageType.name());
	}
	
	public String getPricePrinterBluetoothAddress() {
		return readString("pricePrinterBluetoothAddress");
	}
	public void setPricePrinterBluetoothAddress(String value) {
		writeString("pricePrinterBluetoothAddress", value);
	}
	
	public String getPricePrinterBluetoothName() {
		return readString("pricePrinterBluetoothName");
	}
	public void setPricePrinterBluetoothName(String value) {
		writeString("pricePrinterBluetoothName", value);
	}
	
	public PaperSize getPricePrinterPaperSize() {
		try {
			return PaperSize.valueOf(readString("pricePrinterPaperSize"));
		} catch (IllegalArgumentException ex) {
			return defaultPricePaperSize;
		}
	}
	public void setPricePrinterPaperSize(PaperSize value) {
		writeString("pricePrinterPaperSize", (value != null) ? value.name() : defaultPricePaperSize.name());
	}
	
	public ExchangeSystemType getExchangeSystemType() {
		try {
			return ExchangeSystemType.valueOf(readString("exchangeSystemType"));
		} catch (IllegalArgumentException ex) {
			return defaultExchangeSystemType;
		}
	}
	public void setExchangeSystemType(ExchangeSystemType value) {
		writeString("exchangeSystemType", (value != null) ? value.name() : defaultExchangeSystemType.name());
	}
	/**
	 * Возвращает эффективный тип обмена. Пока есть ограничение, что, если не настроен Y-клиентс на обмен, то обмен вообще отключается.
	 * @return текущий тип обмена с внешней ПО.
	 */
	public ExchangeSystemType getEffectiveExchangeSystemType() {
		// The stored exchangeSystemType is not consulted: the result depends only on
		// isYclientsConfigured, giving YCLIENTS when it holds and null otherwise.
		if (isYclientsConfigured()) {
			return ru.obvonex.tabletpos.engine.channel.ExchangeSystemType.YCLIENTS;
		} else {
			return null;
		}
	}
	
	public boolean isAutoExchangeEnabled() {
		return readBoolean("autoExchangeEnabled", false);
	}
	public void setAutoExchangeEnabled(boolean value) {
		writeBoolean("autoExchangeEnabled", value);
	}
	
	public String getAstuExchangeDateFormat() {
		return readStringOrDefault("astuExchangeDateFormat", "dd.MM.yy");
	}
	public void setAstuExchangeDateFormat(String value) {
		writeString("astuExchangeDateFormat", value);
	}
	
	public DecimalSeparator getAstuExchangeDecimalFormat() {
		try {
			return DecimalSeparator.valueOf(readString("astuExchangeDecimalFormat"));
		} catch (IllegalArgumentException ex) {
			return defaultDecimalFormatType;
		}
	}
	public void setAstuExchangeDecimalFormat(DecimalSeparator value) {
		writeString("astuExchangeDecimalFormat", (value != null) ? value.name() : defaultDecimalFormatType.name());
	}
	
	public int getAstuUnitNumber() {
		return readInt("astuUnitNumber", 1);
	}
	public void setAstuUnitNumber(int value) {
		writeInt("astuUnitNumber", value);
	}
	
	public int getAstuPosNumber() {
		return readInt("astuPosNumber", 1);
	}
	public void setAstuPosNumber(int value) {
		writeInt("astuPosNumber", value);
	}
	
	public int getMsExchangeScheduleTime() {
		return readInt("msExchangeScheduleTime", 0);
	}
	public void setMsExchangeScheduleTime(int value) {
		writeInt("msExchangeScheduleTime", value);
	}
	
	public String getMsLogin() {
		return readString("msLogin");
	}
	public String getMsAuthKey() {
		return readString("msAuthKey");
	}
	/**
	 * Each key is compared and written separately, so one may be skipped as unchanged while the
	 * other is written.
	 */
	public void setMsCredentials(String login, String authKey) {
		writeString("msLogin", login);
		writeString("msAuthKey", authKey);
	}
	
	public long getMsPointId() {
		return readLong("msPointId", -1);
	}
	public void setMsPointId(long value) {
		writeLong("msPointId", value);
	}
	
	public String getMsPointName() {
		return readString("msPointName");
	}
	public void setMsPointName(String value) {
		writeString("msPointName", value);
	}
	
	public int getYclientsExchangeScheduleTime() {
		return readInt("yclientsExchangeScheduleTime", 0);
	}
	public void setYclientsExchangeScheduleTime(int value) {
		writeInt("yclientsExchangeScheduleTime", value);
	}
	
	/**
	 * All three checks must pass; e.g. a login and token with the company id still at -1 gives
	 * false.
	 */
	public boolean isYclientsConfigured() {
		return hasYclientsLogin() && hasYclientsUserToken() && hasYclientsCompanyId();
	}
	
	/**
	 * trim().isEmpty() already rejects the empty string, so e.g. "  " and "" both give false.
	 */
	public boolean hasYclientsLogin() {
		String login = getYclientsLogin();
		boolean result = (login != null && !login.trim().isEmpty() && !login.equals(""));
		return result;
	}
	
	public String getYclientsLogin() {
		return readString("yclientsLogin");
	}
	
	public boolean hasYclientsUserToken() {
		String token = getYclientsUserToken();
		boolean result = (token != null && !token.trim().isEmpty() && !token.equals(""));
		return result;
	}
	
	public String getYclientsUserToken() {
		return readString("yclientsUserToken");
	}
	
	public void setYclientsCredentials(String yclientsLogin, String yclientsUserToken) {
		writeString("yclientsLogin", yclientsLogin);
		writeString("yclientsUserToken", yclientsUserToken);
	}
	
	/**
	 * -1 is both the read default and the "not set" marker, so storing -1 makes the company count
	 * as unset.
	 */
	public boolean hasYclientsCompanyId() {
		long ycid = getYclientsCompanyId();
		boolean result = (ycid != -1);
		return result;
	}
	
	public long getYclientsCompanyId() {
		return readLong("yclientsCompanyId", -1);
	}
	
	/**
	 * The id and the title are written as two independent keys.
	 */
	public void setYclientsCompany(long yclientsCompanyId, String yclientsCompanyTitle) {
		writeLong("yclientsCompanyId", yclientsCompanyId);
		writeString("yclientsCompanyTitle", yclientsCompanyTitle);
	}
	
	public String getYclientsCompanyTitle() {
		return readString("yclientsCompanyTitle");
	}
	
	/**
	 * Only the title has a getter in this class; the stored id is not read anywhere here.
	 */
	public void setYclientsStorage(long yclientsStorageId, String yclientsStorageTitle) {
		writeLong("yclientsStorageId", yclientsStorageId);
		writeString("yclientsStorageTitle", yclientsStorageTitle);
	}
	
	public String getYclientsStorageTitle() {
		return readString("yclientsStorageTitle");
	}
	
	public void setYclientsCashAccounts(long yclientsCashAccountId, String yclientsCashAccountTitle, long yclientsCashlessAccountId, String yclientsCashlessAccountTitle) {
		writeLong("yclientsCashAccountId", yclientsCashAccountId);
		writeString("yclientsCashAccountTitle", yclientsCashAccountTitle);
		writeLong("yclientsCashlessAccountId", yclientsCashlessAccountId);
		writeString("yclientsCashlessAccountTitle", yclientsCashlessAccountTitle);
	}

	public String getYclientsCashAccountTitle() {
		return readString("yclientsCashAccountTitle");
	}
	
	public String getYclientsCashlessAccountTitle() {
		return readString("yclientsCashlessAccountTitle");
	}

	public void setAlcoholControlType(AlcoholControlType value) {
		writeString("alcoholControlType", (value != null) ? value.name() : defaultAlcoholControlType.name());
	}
	public AlcoholControlType getAlcoholControlType() {
		try {
			return AlcoholControlType.valueOf(readString("alcoholControlType"));
		} catch (IllegalArgumentException ex) {
			return defaultAlcoholControlType;
		}
	}
	
	/**
	 * Reads the setting twice; with no stored value the default USE_UTM makes this true, and any
	 * other constant gives false.
	 */
	public boolean isAlcoholUtmControlled() {
		return (getAlcoholControlType() == AlcoholControlType.USE_UTM || getAlcoholControlType() == AlcoholControlType.NOT_USE_UTM);
	}
	
	public String getTransportModuleHost() {
		return readStringOrDefault("transportModuleHost", "localhost");
	}
	public void setTransportModuleHost(String value) {
		writeString("transportModuleHost", value);
	}
	
	public int getTransportModulePort() {
		return readInt("transportModulePort", 8080);
	}
	public void setTransportModulePort(int value) {
		writeInt("transportModulePort", value);
	}
	
	public String getFsrarId() {
		return readString("fsrarId");
	}
	public void setFsrarId(String value) {
		writeString("fsrarId", value);
	}
	
	public String getStoreInn() {
		return readString("storeInn");
	}
	public void setStoreInn(String value) {
		writeString("storeInn", value);
	}
	
	public String getStoreKpp() {
		return readString("storeKpp");
	}
	public void setStoreKpp(String value) {
		writeString("storeKpp", value);
	}
	
	public String getStoreName() {
		return readString("storeName");
	}
	public void setStoreName(String value) {
		writeString("storeName", value);
	}
	
	public String getStoreAddress() {
		return readString("storeAddress");
	}
	public void setStoreAddress(String value) {
		writeString("storeAddress", value);
	}
	
	public boolean isLinkEgaisCommodity() {
		return readBoolean("linkEgaisCommodity", true);
	}
	public void setLinkEgaisCommodity(boolean value) {
		writeBoolean("linkEgaisCommodity", value);
	}
	
	/**
	 * Read-only with a 3600 default; as with the limit getters below, only storage entries change
	 * it.
	 */
	public int getEgaisSyncPeriod() {
		return readInt("egaisSyncPeriod", 3600);
	}
	
	public int getEgaisBeerSendPeriod() {
		return readInt("egaisBeerSendPeriod", 3600);
	}
	
	public int getSyncLimitMax() {
		return readInt("syncLimitMax", 4200);
	}
	
	public int getSyncLimitAfterZReport() {
		return readInt("syncLimitAfterZReport", 60);
	}
	
	public int getSyncLimitBeforeOpenCheck() {
		return readInt("syncLimitBeforeOpenCheck", 300);
	}
	
	public int getIcmpArcusPort() {
		return readInt("icmpArcusPort", 9301);
	}
	
	public String getIcmpSwType() {
		return readStringOrDefault("icmpSwType", "ISO");
	}
	
	public String getCommoditiesDBLastSearchQueries() {
		return readString("commoditiesDBLastSearchQueries");
	}
	public void setCommoditiesDBLastSearchQueries(String value) {
		writeString("commoditiesDBLastSearchQueries", value);
	}
	
	public String getCommoditiesDBLastExportDirectory() {
		return readStringOrDefault("commoditiesDBLastExportDirectory", "/mnt/sdcard");
	}
	public void setCommoditiesDBLastExportDirectory(String value) {
		writeString("commoditiesDBLastExportDirectory", value);
	}
	
	public boolean isCommoditiesDBHierarchyModeEnabled() {
		return readBoolean("commoditiesDBHierarchyModeEnabled", false);
	}
	public void setCommoditiesDBHierarchyModeEnabled(boolean value) {
		writeBoolean("commoditiesDBHierarchyModeEnabled", value);
	}
	
	public boolean isNeedRevaluation() {
		return readBoolean("needRevaluation", false);
	}
	public void setNeedRevaluation(boolean value) {
		writeBoolean("needRevaluation", value);
	}
	
	public String getFeedbackSenderName() {
		return readString("feedbackSenderName");
	}
	public void setFeedbackSenderName(String value) {
		writeString("feedbackSenderName", value);
	}
	
	public String getFeedbackSenderAddress() {
		return readString("feedbackSenderAddress");
	}
	public void setFeedbackSenderAddress(String value) {
		writeString("feedbackSenderAddress", value);
	}
	
	public String getFeedbackMessage() {
		return readString("feedbackMessage");
	}
	public void setFeedbackMessage(String value) {
		writeString("feedbackMessage", value);
	}
	
	public String getLastReportExportDirectory() {
		return readStringOrDefault("lastReportExportDirectory", "/mnt/sdcard");
	}
	public void setLastReportExportDirectory(String value) {
		writeString("lastReportExportDirectory", value);
	}
	
	public String getLastLoggedInUserCode() {
		return readStringOrDefault("lastLoggedInUserCode", "1");
	}
	public void setLastLoggedInUserCode(String value) {
		writeString("lastLoggedInUserCode", value);
	}

	public String getLastLoggedInUserName() {
		return readStringOrDefault("lastLoggedInUserName", "Администратор");
	}
	public void setLastLoggedInUserName(String value) {
		writeString("lastLoggedInUserName", value);
	}
	
	public boolean isSessionOpen() {
		return readBoolean("openSession", false);
	}
	public void setSessionOpen(boolean value) {
		writeBoolean("openSession", value);
	}
	
	public long getLastSessionNumber() {
		return readLong("lastSessionNumber", 0);
	}
	public void setLastSessionNumber(long value) {
		writeLong("lastSessionNumber", value);
	}
	
	public String getLastSessionUuid() {
		return readStringOrDefault("lastSessionUUID", "00000000-0000-0000-0000-000000000000");
	}
	public void setLastSessionUuid(String value) {
		writeString("lastSessionUUID", value);
	}
	
	public long getLastDocumentNumber() {
		return readLong("lastDocumentNumber", 0);
	}
	public void setLastDocumentNumber(long value) {
		writeLong("lastDocumentNumber", value);
	}
	
	/**
	 * Holding the primary lock across the write and the readback keeps them together relative to
	 * other code that takes the same lock; e.g. a stored 41 becomes 42 and 42 is returned.
	 */
	public long incrementDocumentNumber() {
		Locks.primaryLock.lock();
		try {
			// Goes through writeLong, which also takes the primary lock while it is already held
			// here.
			setLastDocumentNumber(getLastDocumentNumber() + 1);
			return getLastDocumentNumber();
		} finally {
			Locks.primaryLock.unlock();
		}
	}
	
	public int getPaycardLastOperationType() {
		return readInt("paycardLastOperationType", 0);
	}
	public void setPaycardLastOperationType(int value) {
		writeInt("paycardLastOperationType", value);
	}
	
	public BigDecimal getPaycardLastOperationSum() {
		return readDecimal("paycardLastOperationSum", defaultPaycardOperationSum);
	}
	public void setPaycardLastOperationSum(BigDecimal value) {
		writeDecimal("paycardLastOperationSum", value);
	}
	
	public String getPaycardLastOperationRrn() {
		return readStringOrDefault("paycardLastOperationRrn", "0");
	}
	public void setPaycardLastOperationRrn(String value) {
		writeString("paycardLastOperationRrn", value);
	}

	public int getExportReportId() {
		return readInt("exportReportId", 0);
	}
	public void setExportReportId(int value) {
		writeInt("exportReportId", value);
	}

	public void setEvotorSmsRegistered(boolean v) {
		writeBoolean("evotorSmsRegistered", v);
	}

	public boolean isEvotorSmsRegistered() {
		return readBoolean("evotorSmsRegistered", false);
	}
	
	/**
	 * Returns null when the parameter is absent.
	 */
	public String getNamedParam(String name) {
		return getNamedParamOrDefault(name, null);
	} 
	
	/**
	 * A null name or an absent parameter both give defaultValue; the lookup uses the name without
	 * its storage prefix.
	 */
	public String getNamedParamOrDefault(String name, String defaultValue) {
		String result = defaultValue;
		if (name != null) {
			String value = namedParams.get(name);
			if (value != null) {
				result = value;
			}
		}
		return result;
	}
	
	/**
	 * Does nothing when name or value is null, so a named parameter cannot be removed through this
	 * method.
	 */
	public void setNamedParam(String name, String value) {
		if (name != null && value != null) {
			Locks.primaryLock.lock();
			try {
				namedParams.put(name, value);
				// The prefix matches the one loadValues strips, so the value is found under the
				// same name after the next reload.
				String valueName = "named_param_" + name;
				storage.matches(valueName, value);
			} finally {
				Locks.primaryLock.unlock();
			}
		}
	}
	
	public boolean getNamedBoolean(String name) {
		return getNamedBooleanOrDefault(name, false);
	}
	
	/**
	 * Unlike readBoolean, any present value other than a case-insensitive "true" gives false; e.g.
	 * "yes" gives false, not the default.
	 */
	public boolean getNamedBooleanOrDefault(String name, boolean defaultValue) {
		String str = getNamedParam(name);
		boolean value = (str != null) ? Boolean.parseBoolean(str) : defaultValue;
		return value;
	} 
	
	public void setNamedBoolean(String name, boolean value) {
		setNamedParam(name, String.valueOf(value));
	}
	
	/**
	 * Null means absent or unparsable; e.g. "12" gives 12 and "abc" gives null.
	 */
	public Long getNamedLong(String name) {
		String str = getNamedParam(name);
		if (str != null) {
			try {
				return Long.parseLong(str);
			} catch (NumberFormatException nfe) {
			}
		}
		return null;
	}
	
	public void setNamedLong(String name, long value) {
		setNamedParam(name, String.valueOf(value));
	}
	
	/**
	 * Decodes the colon-separated list written by setNamedLongList; e.g. "1::2" gives [1, 2],
	 * while "ALL", an absent parameter or any unparsable part give null.
	 */
	public List<Long> getNamedLongList(String name) {
		String str = getNamedParam(name);
		List<Long> result = null;
		if (str != null && !"ALL".equals(str)) {
			try {
				// Empty parts come from doubled, leading or trailing colons and are skipped rather
				// than parsed.
				String[] parts = str.split(":");
				result = new ArrayList<Long>();
				for (String part : parts) {
					if (!part.isEmpty()) {
						result.add(Long.parseLong(part));	
					}
				}
			} catch (Throwable e) {
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * Entries are ordinals into the values array; e.g. "0:2" with three constants gives the first
	 * and third, and an index past the end is skipped.
	 */
	public <T extends Enum> List<T> getNamedEnumList(String name, T[] values, boolean allIfNull) {
		String str = getNamedParam(name);
		List<T> result = new ArrayList<T>();
		if (str != null) {
			String[] parts = str.split(":");
			for (String part : parts) {
				if (!part.isEmpty()) {
					try {
						// A part that is not a number raises NumberFormatException, which this
						// catch does not handle.
						int index = Integer.parseInt(part);
						result.add(values[index]);	
					} catch (IndexOutOfBoundsException e) {
					}
				}
			}
		} else if (allIfNull) {
			// allIfNull matters only when the parameter is absent; an empty stored string gives an
			// empty list.
			result.addAll(Arrays.asList(values));
		}
		return result;
	}
	
	/**
	 * Null is stored as "ALL", which getNamedLongList turns back into null; e.g. [3, 7] is stored
	 * as "3:7".
	 */
	public void setNamedLongList(String name, List<Long> values) {
		if (values == null) {
			setNamedParam(name, "ALL");
		} else {
			setNamedParam(name, StringUtils.join(values, ":"));
		}
	}

	/**
	 * Writes ordinals in list order; e.g. the first and third constants give "0:2", and null gives
	 * an empty string that reads back as an empty list.
	 */
	public <T extends Enum<T>> void setNamedEnumList(String name, List<T> values) {
		if (values == null) {
			setNamedParam(name, "");
		} else {
			StringBuilder str = new StringBuilder();
			for (int i = 0; i < values.size(); i++) {
				T value = values.get(i);
				str.append(value.ordinal());
				if (i < values.size() - 1) {
					str.append(":");
				}
			}
			setNamedParam(name, str.toString());
		}
	}

	public void setNamedInt(String name, int value) {
		setNamedParam(name, String.valueOf(value));
	}

	// Base URLs of the web services the exchange talks to; each defaults to the address the code names.
	public String getMsBaseUrl() {
		return readStringOrDefault("msBaseUrl", "https://online.moysklad.ru");
	}
	public String getYclientsBaseUrl() {
		return readStringOrDefault("yclientsBaseUrl", "https://api.yclients.com");
	}
	public String getYclientsGatewayUrl() {
		return readStringOrDefault("yclientsGatewayUrl", "https://gatewayapi.yclients.com");
	}
	public String getCloudBaseUrl() {
		return readStringOrDefault("cloudBaseUrl", "https://cloud-api.evotor.ru");
	}
	public String getCommodityCatalogBaseUrl() {
		return readStringOrDefault("commodityCatalogBaseUrl", "https://api.evotor.ru");
	}
	/**
	 * Writes any key; to change what a base-URL getter above returns, name must equal its key,
	 * e.g. "msBaseUrl".
	 */
	public void setServiceBaseUrl(String name, String url) {
		writeString(name, url);
	}
}
