/*
 * Header shared by every document. It holds the number, type and state, the opening and closing
 * users, creation and closing times, a session link, totals, export flags and a parent id.
 * Document2 creates one header per document with the matching id, and each subclass constructor
 * sets documentType. state starts NEW and createdAt starts at construction time. The Date
 * accessors copy through ObjectUtils.clone, so callers never share the stored Date.
 */
package ru.obvonex.tabletpos.engine.document;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.ObjectUtils;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.access.Item;

public class DocumentHeader extends IdentifiedEntity {

    /**
     * Null until setNumber is called, which Document2.toString relies on having happened.
     */
    private Long number;

    public void setNumber(Long number) {
        this.number = number;
    }

    public Long getNumber() {
        return number;
    }

    /**
     * Has no default; each Document2 subclass sets it in its id constructor through the public
     * setter.
     */
    protected DocType documentType;

    public DocType getDocumentType() {
        return documentType;
    }

    /**
     * Starts NEW. setState accepts any value, and this class enforces no order of transitions.
     */
    private DocumentState state = DocumentState.NEW;

    public DocumentState getState() {
        return state;
    }

    public void setState(DocumentState state) {
        this.state = state;
    }

    /**
     * The opening user is kept twice, as a code string and as an Item, through separate setters.
     * The two agree only if callers set both, and the same holds for the closing user.
     */
    private String openUserCode;

    public String getOpenUserCode() {
        return openUserCode;
    }

    public void setOpenUserCode(String openUserCode) {
        this.openUserCode = openUserCode;
    }

    private Item openUser;

    public Item getOpenUser() {
        return openUser;
    }

    private String closeUserCode;

    public String getCloseUserCode() {
        return closeUserCode;
    }

    private Item closeUser;

    public Item getCloseUser() {
        return closeUser;
    }

    /**
     * Set to the moment of construction, so a header filled from stored data shows that moment
     * until setCreatedAt overwrites it.
     */
    private Date createdAt = new Date();

    /**
     * Returns ObjectUtils.clone(createdAt) rather than the field itself.
     */
    public Date getCreatedAt() {
        return ObjectUtils.clone(createdAt);
    }

    /**
     * The stored value is the result of ObjectUtils.clone applied to the argument.
     */
    public void setCreatedAt(Date createdAt) {
        this.createdAt = ObjectUtils.clone(createdAt);
    }

    /**
     * Null until set. ObjectUtils.clone returns null for null, so the getter and setter pass null
     * through.
     */
    private Date closedAt;

    public Date getClosedAt() {
        return ObjectUtils.clone(closedAt);
    }

    public void setClosedAt(Date closedAt) {
        this.closedAt = ObjectUtils.clone(closedAt);
    }

    private Long sessionNumber;

    public Long getSessionNumber() {
        return sessionNumber;
    }

    private String sessionUuid;

    public String getSessionUuid() {
        return sessionUuid;
    }

    /**
     * total and resultSum have no zero default. Readers must handle null until they are set.
     */
    private BigDecimal total;

    public BigDecimal getTotal() {
        return total;
    }

    private BigDecimal resultSum;

    public BigDecimal getResultSum() {
        return resultSum;
    }

    private String uuid;

    public String getUuid() {
        return uuid;
    }

    /**
     * Three independent flags, false by default, one for each export target named in the field.
     */
    private boolean exportedMs;

    public boolean isExportedMs() {
        return exportedMs;
    }

    private boolean exportedYclients;

    public boolean isExportedYclients() {
        return exportedYclients;
    }

    private boolean exportedAstu;

    public boolean isExportedAstu() {
        return exportedAstu;
    }

    private Long parentId;

    public Long getParentId() {
        return parentId;
    }

    public void setOpenUser(Item openUser) {
        this.openUser = openUser;
    }

    public void setCloseUserCode(String closeUserCode) {
        this.closeUserCode = closeUserCode;
    }

    public void setCloseUser(Item closeUser) {
        this.closeUser = closeUser;
    }

    public void setSessionNumber(Long sessionNumber) {
        this.sessionNumber = sessionNumber;
    }

    public void setSessionUuid(String sessionUuid) {
        this.sessionUuid = sessionUuid;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public void setResultSum(BigDecimal resultSum) {
        this.resultSum = resultSum;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setExportedMs(boolean exportedMs) {
        this.exportedMs = exportedMs;
    }

    public void setExportedYclients(boolean exportedYclients) {
        this.exportedYclients = exportedYclients;
    }

    public void setExportedAstu(boolean exportedAstu) {
        this.exportedAstu = exportedAstu;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    /**
     * The only constructor. Its id may be null, as it is on Document2's no-argument path.
     */
    public DocumentHeader(Long id) {
        super(id);
    }

    public void setDocumentType(DocType documentType) {
        this.documentType = documentType;
    }
}
