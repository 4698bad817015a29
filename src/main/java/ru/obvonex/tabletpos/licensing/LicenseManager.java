/*
 * Holds the app's license state. init derives a device id and its RSA-encrypted form, then builds
 * a LicenseStorage whose decoder tries LICENSE_CHECKERS. updateFeatures rebuilds the enabled
 * feature set from every stored license valid for the user key or the device id. It runs after
 * refresh, addLicense, removeLicense and setUserKey, so the set stays empty after construction
 * until one of these is called. hasFeature and applyLimit read only that set.
 */
package ru.obvonex.tabletpos.licensing;

import android.content.Context;
import android.util.SparseArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.obvonex.tabletpos.licensing.container.LicenseBundle;
import ru.obvonex.tabletpos.licensing.container.decrypt.RsaDecryptor;
import ru.obvonex.tabletpos.licensing.container.decrypt.XorDecryptor;
import ru.obvonex.tabletpos.licensing.container.parse.TextLicenseParser;
import ru.obvonex.tabletpos.licensing.container.parse.XmlLicenseParser;
import ru.obvonex.tabletpos.licensing.model.LicenseResult;
import ru.obvonex.tabletpos.licensing.model.LicenseType;

public class LicenseManager {
    /**
     * Maps a product id to the features it unlocks; its keys also decide which licenses
     * LicenseDecoder accepts, and both ids grant BASE.
     */
    public static final SparseArray<LicenseType[]> FEATURES_BY_PRODUCT = new SparseArray<LicenseType[]>() {
        {
            put(9001, new LicenseType[]{LicenseType.BASE});
            put(9002, new LicenseType[]{LicenseType.BASE});
        }
    };

    /**
     * Order matters: the RSA/XML pair is tried before the XOR/text pair for every license.
     */
    public static final List<LicenseBundle> LICENSE_CHECKERS = new ArrayList<LicenseBundle>() {
        {
            add(new LicenseBundle(new RsaDecryptor(), new XmlLicenseParser()));
            add(new LicenseBundle(new XorDecryptor(), new TextLicenseParser()));
        }
    };

    private LicenseStorage storage;

    private String userKey = null;
    private String deviceId = null;
    private String deviceKey = null;

    /**
     * Cleared and refilled only by updateFeatures.
     */
    private Set<LicenseType> enabledFeatures = new HashSet<>();

    public LicenseManager(Context context) {
        init(context);
    }

    public void init(Context context) {
        deviceId = DeviceId.getDeviceKey(context);
        deviceKey = DeviceId.encryptWithRsa(deviceId);
        storage = new LicenseStorage(context, new LicenseDecoder(LICENSE_CHECKERS));
    }

    /**
     * storage.clearLicenses copies license files found on external storage into the internal
     * directory and reloads; features are then recomputed.
     */
    public void refresh() {
        storage.clearLicenses();
        updateFeatures();
    }

    public int getLicenseCount() {
        return storage.size();
    }

    /**
     * Returns the error text for a license that failed to decode, otherwise a label plus a key;
     * the product code wins over the info key when both exist because it is assigned second. Keys
     * over 8 characters get the shorter label; a bad index gives null.
     */
    public String getLicenseDescription(int n) {
        String text = null;
        LicenseResult result = storage.getLicense(n);
        if (result != null && result.license != null) {
            if (result.license.getError() != null) {
                text = result.license.getError().toString();
            } else {
                String checkKey= null;

                if (result.license.getInfo() != null) {
                    checkKey = result.license.getInfo().getKey();
                }

                if (result.license.getProduct() != null) {
                    checkKey = result.license.getProduct().getCode();
                }

                if (checkKey != null) {
                    text = checkKey.length() > 8 ? "DeviceID: " : "DeviceID (серийный номер ККМ): ";
                    text += checkKey;
                }
            }
        }
        return text;
    }

    public boolean hasValidLicense(int n) {
        LicenseResult result = storage.getLicense(n);

        // Valid means decoded without error and accepted for either the user key or the device id.
        return result != null && result.license != null && result.license.getError() == null &&
                (result.license.isValid(userKey) || result.license.isValid(deviceId));
    }

    public String getLicenseFileName(int n) {
        LicenseResult result = storage.getLicense(n);
        // signature holds the license's file name, as set when storage loaded it.
        return (result == null) ? null : result.signature;
    }

    /**
     * Сохраняет новую лицензию в хранилище и обновляет список доступных функций
     * @param licName имя файла лицензии
     * @param licData данные файла лицензии
     * @param isExternal указывает, что лицензию нужно также записать на внешний носитель
     * @return true, если лицензия успешно добавлена
     */
    public boolean addLicense(String licName, byte[] licData, boolean isExternal) {
        // Features are recomputed only when storage reports success.
        boolean success = false;
        if (storage.addLicense(licName, licData, isExternal)) {
            updateFeatures();
            success = true;
        }
        return success;
    }

    /**
     * Удаляет одну из установленных лицензий
     * @param n номер удаляемой лицензии
     * @return true, если лицензия успешно удалена
     */
    public boolean removeLicense(int n) {
        boolean success = false;
        if (storage.removeLicense(n)) {
            updateFeatures();
            success = true;
        }
        return success;
    }

    /**
     * Changing the key can enable or disable licenses, hence the recompute.
     */
    public void setUserKey(String userKey) {
        this.userKey = userKey;
        updateFeatures();
    }

    public boolean hasFeature(LicenseType feature) {
        return enabledFeatures.contains(feature);
    }

    public BigDecimal applyLimit(BigDecimal a) {
        boolean hasBaseFeature = hasFeature(LicenseType.BASE);
        // Without BASE, amounts above ten are capped: 25 becomes 10, while 7 and 10 are returned
        // unchanged.
        return (!hasBaseFeature && (a.compareTo(BigDecimal.TEN) > 0)) ? BigDecimal.TEN : a;
    }

    private void updateFeatures() {
        // Clearing first makes features of removed or no longer valid licenses disappear.
        enabledFeatures.clear();
        for (int i = 0; i < storage.size(); ++i) {
            LicenseResult result = storage.getLicense(i);

            if (result != null && result.license != null) {
                if (result.license.isValid(userKey) || result.license.isValid(deviceId)) {
                    Collection<Integer> productIds = result.license.getInfo().getProductIds();
                    for (Integer productId : productIds) {
                        LicenseType[] licenseTypes = FEATURES_BY_PRODUCT.get(productId);
                        if (licenseTypes != null) {
                            // Several products granting the same feature add it once, since the
                            // target is a set.
                            enabledFeatures.addAll(Arrays.asList(licenseTypes));
                        }
                    }
                }
            }
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }
}
