/*
 * Client holds a client record: a mutable type, INN, comment and waybill version, and final
 * registration id, full name, contact, phone, fax, bank details and an address object. It moves
 * between Android components as a Parcelable. The nested helper is reached through the static
 * companion instance and reads a client without changing it: it derives a display label and the
 * API version. Serialization writes the parent entity first and then each field in a fixed order,
 * and the Parcel constructor reads them back in that same order, so the two must change together.
 */
package ru.obvonex.tabletpos.engine.egais2;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.engine.egais.dto.WaybillType;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

public final class Client extends IdentifiedEntity implements Parcelable {
    public enum ClientType {
        UL,
        FL,
        FO,
        TS;
    }

    /**
     * Holds no state, and its constructor is private, so the companion field below is its only
     * instance.
     */
    public static final class ClientHelper {
        private ClientHelper() {
        }

        // Contact if it is not blank, otherwise the full name if it is not blank, otherwise "-"
        public final String displayName(Client client) {
            if (client != null) {
                String trimmed;
                // Only the trimmed copy is tested for blankness, but the untrimmed value is
                // returned. A contact of " Bob " comes back with its spaces, while a contact of "
                // " falls through to the full name.
                if ((client.getContact() != null)) {
                    trimmed = client.getContact().trim();
                    if (trimmed.length() != 0) {
                        return client.getContact();
                    }
                }
                // fullName is checked non-null by both constructors, so it is trimmed here without
                // a null check.
                trimmed = client.getFullName().trim();
                return trimmed.length() != 0 ? client.getFullName() : "-";
            }
            return "-";
        }

        public final boolean hasType(Client client) {
            // True for a null client as well as for any client whose type is set; only a non-null
            // client with a null type gives false.
            return client == null || client.getType() != null;
        }

        // Clients without a type use V1, others their waybill version or V2 by default
        public final ApiVersion waybillVersionOf(Client client) {
            // A non-null client with a null type stops here with V1. A null client passes hasType,
            // has no waybill version and ends at V2.
            if (!hasType(client)) {
                return ApiVersion.V1;
            } else {
                WaybillType waybillVersion;
                if (client != null) {
                    waybillVersion = client.getWaybillVersion();
                } else {
                    waybillVersion = null;
                }
                if (waybillVersion != null)
                    switch (waybillVersion) {
                        case WAYBILL_V2:
                            return ApiVersion.V2;
                        case WAYBILL_V3:
                            return ApiVersion.V3;
                        // Any other WaybillType constant also maps to V2.
                        default:
                            return ApiVersion.V2;
                    }
                else return ApiVersion.V2;
            }
        }
    }

    /**
     * Shared stateless helper used for displayName, hasType and waybillVersionOf.
     */
    public static final ClientHelper companion = new ClientHelper();

    /// <summary>
    /// Тип клиента
    /// </summary>
    private ClientType type;

    public final ClientType getType() {
        return this.type;
    }

    public final void setType(ClientType type) {
        this.type = type;
    }

    /// <summary>
    /// ИНН
    /// </summary>
    private String inn;

    public final void setInn(String inn) {
        this.inn = inn;
    }

    /// <summary>
    /// ИНН
    /// </summary>
    public final String getInn() {
        return this.inn;
    }

    /// <summary>
    /// РегистрационныйНомер
    /// </summary>
    private final String regId;
    /// <summary>
    /// ПолноеНаименование
    /// </summary>
    private final String fullName;
    /// <summary>
    /// Контакт
    /// </summary>
    private final String contact;
    /// <summary>
    /// Телефон
    /// </summary>
    private final String phone;

    /// <summary>
    /// Факс
    /// </summary>
    private final String fax;

    /// <summary>
    /// РасчетныйСчет
    /// </summary>
    private final String bankAccount;

    /// <summary>
    /// БИК
    /// </summary>
    private final String bik;

    /// <summary>
    /// Адрес
    /// </summary>
    private final ItemPickerDialog address;

    public final String getRegId() {
        return this.regId;
    }

    public final String getFullName() {
        return this.fullName;
    }

    public final String getContact() {
        return this.contact;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final String getFax() {
        return this.fax;
    }

    public final String getBankAccount() {
        return this.bankAccount;
    }

    public final String getBik() {
        return this.bik;
    }

    public final ItemPickerDialog getAddress() {
        return this.address;
    }

    /// <summary>
    /// Комментарий
    /// </summary>
    private String comment;

    public final void setComment(String comment) {
        this.comment = comment;
    }

    /// <summary>
    /// Комментарий
    /// </summary>
    public final String getComment() {
        return this.comment;
    }

    /// <summary>
    /// Версия накладной
    /// </summary>
    private WaybillType waybillVersion;

    public final void setWaybillVersion(WaybillType waybillType) {
        this.waybillVersion = waybillType;
    }

    /// <summary>
    /// Версия накладной
    /// </summary>
    public final WaybillType getWaybillVersion() {
        return this.waybillVersion;
    }

    /**
     * regId, fullName and address must be non-null, and the Intrinsics checks throw before any
     * field is set if they are not. Every other argument, including type and waybill version, may
     * be null. The id is handed to IdentifiedEntity.
     */
    public Client(Long id, ClientType clientType, String inn, String clientRegId, String fullName, String contact, String phone, String fax, String bankAccount, String bik, ItemPickerDialog address, String comment, WaybillType waybillVersion) {
        super(id);
        Intrinsics.checkParameterIsNotNull(clientRegId, "clientRegId");
        Intrinsics.checkParameterIsNotNull(fullName, "fullName");
        Intrinsics.checkParameterIsNotNull(address, "address");
        this.type = clientType;
        this.inn = inn;
        this.regId = clientRegId;
        this.fullName = fullName;
        this.contact = contact;
        this.phone = phone;
        this.fax = fax;
        this.bankAccount = bankAccount;
        this.bik = bik;
        this.address = address;
        this.comment = comment;
        this.waybillVersion = waybillVersion;
    }


    public int describeContents() {
        return 0;
    }

    /**
     * This order is the contract with Client(Parcel): the parent entity, then type, inn, regId,
     * fullName, contact, phone, fax, bankAccount, bik, address, comment and waybillVersion. Enums
     * travel as their name() strings, and null is written for an unset one.
     */
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkParameterIsNotNull(dest, "dest");
        super.writeToParcel(dest, flags);
        dest.writeString(this.type != null ? this.type.name() : null);
        dest.writeString(this.inn);
        dest.writeString(this.regId);
        dest.writeString(this.fullName);
        dest.writeString(this.contact);
        dest.writeString(this.phone);
        dest.writeString(this.fax);
        dest.writeString(this.bankAccount);
        dest.writeString(this.bik);
        dest.writeParcelable(this.address, flags);
        dest.writeString(this.comment);
        dest.writeString(this.waybillVersion != null ? this.waybillVersion.name() : null);
    }

    /**
     * Required by Parcelable; both methods delegate straight to Client(Parcel) or an array
     * allocation.
     */
    public static final Creator<Client> CREATOR = new Creator<Client>() {
        public Client createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "parcel");
            return new Client(parcel);
        }

        public Client[] newArray(int size) {
            return new Client[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a shift in either side
     * misreads every later field.
     */
    public Client(Parcel parcel) {
        super(parcel);
        String enumName = parcel.readString();
        // valueOf throws IllegalArgumentException if the stored name is not a constant of the
        // current ClientType, for example after a constant is renamed.
        this.type = enumName == null ? (ClientType) null : ClientType.valueOf(enumName);
        this.inn = parcel.readString();
        String value = parcel.readString();
        // regId and fullName must come back non-null, matching the constructor's rule, and the
        // check throws otherwise.
        Intrinsics.checkExpressionValueIsNotNull(value, "parcel.readString()");
        this.regId = value;
        value = parcel.readString();
        Intrinsics.checkExpressionValueIsNotNull(value, "parcel.readString()");
        this.fullName = value;
        this.contact = parcel.readString();
        this.phone = parcel.readString();
        this.fax = parcel.readString();
        this.bankAccount = parcel.readString();
        this.bik = parcel.readString();
        // The address is loaded through Client's class loader. A null result fails the check that
        // follows instead of leaving address null.
        Parcelable parcelable = parcel.readParcelable(this.getClass().getClassLoader());
        Intrinsics.checkExpressionValueIsNotNull(parcelable, "parcel.readParcelable<Or\u2026s>(javaClass.classLoader)");
        this.address = (ItemPickerDialog) parcelable;
        this.comment = parcel.readString();
        enumName = parcel.readString();
        this.waybillVersion = enumName == null ? (WaybillType) null : WaybillType.valueOf(enumName);
    }
}
