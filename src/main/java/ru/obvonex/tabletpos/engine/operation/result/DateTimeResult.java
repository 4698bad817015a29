package ru.obvonex.tabletpos.engine.operation.result;

import java.math.BigDecimal;

/**
 * Date and time of the register, with the state of its fiscal session.
 * Year is full, month is 1-based.
 */
public class DateTimeResult extends OperationResult {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public String text;
    public BigDecimal sum;
    public boolean sessionOpened;
    public boolean cashDrawerNeeded;
    public String serialNumber;
    public int realModel;
}
