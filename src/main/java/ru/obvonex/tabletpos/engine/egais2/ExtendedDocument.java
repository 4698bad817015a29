package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

import ru.obvonex.common.DateUtils;

/**
 * Dates are copied in and out; only the four counts can change after construction.
 */
public class ExtendedDocument extends OwnedDocument {
    private String firstCode;
    private String secondCode;
    private String thirdCode;
    private Date date;
    private String name;
    private Date endDate;
    /**
     * Counts are Long, so null can be stored; unboxing a null count to long throws
     * NullPointerException.
     */
    private Long count1;
    private Long count2;
    private Long count3;
    private Long count4;

    public ExtendedDocument(Long id, String owner, String firstCode, String secondCode, String thirdCode, Date date, String name, Date endDate, Long count1, Long count2, Long count3, Long count4) {
        super(id, owner);
        this.firstCode = firstCode;
        this.secondCode = secondCode;
        this.thirdCode = thirdCode;
        // Copied so later changes to the caller's Date don't reach this document.
        this.date = DateUtils.copyDate(date);
        this.name = name;
        this.endDate = DateUtils.copyDate(endDate);
        this.count1 = count1;
        this.count2 = count2;
        this.count3 = count3;
        this.count4 = count4;
    }

    public String getFirstCode() {
        return firstCode;
    }

    public String getSecondCode() {
        return secondCode;
    }

    public String getThirdCode() {
        return thirdCode;
    }

    public Date getDate() {
        return DateUtils.copyDate(date);
    }

    public String getName() {
        return name;
    }

    public Date getEndDate() {
        return DateUtils.copyDate(endDate);
    }

    public Long getCount1() {
        return count1;
    }

    public void setCount1(Long count1) {
        this.count1 = count1;
    }

    public Long getCount2() {
        return count2;
    }

    public void setCount2(Long count2) {
        this.count2 = count2;
    }

    public Long getCount3() {
        return count3;
    }

    public void setCount3(Long count3) {
        this.count3 = count3;
    }

    public Long getCount4() {
        return count4;
    }

    public void setCount4(Long count4) {
        this.count4 = count4;
    }
}
