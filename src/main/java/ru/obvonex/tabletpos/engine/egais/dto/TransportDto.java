/*
 * Immutable holder of the ten transport strings of a waybill, set once in the constructor and read
 * through plain getters; nothing is checked or defaulted, so null values pass through unchanged.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

/**
 * The TRAN_* transport block of a waybill; every field may be null.
 */
public final class TransportDto {
    private final String type;
    private final String company;
    private final String car;
    private final String trailer;
    private final String customer;
    private final String driver;
    private final String loadPoint;
    private final String unloadPoint;
    private final String redirect;
    private final String forwarder;

    /**
     * All ten parameters are Strings, so swapping two arguments still compiles; callers must keep
     * this exact order from type to forwarder.
     */
    public TransportDto(String type, String company, String car, String trailer, String customer, String driver,
                        String loadPoint, String unloadPoint, String redirect, String forwarder) {
        this.type = type;
        this.company = company;
        this.car = car;
        this.trailer = trailer;
        this.customer = customer;
        this.driver = driver;
        this.loadPoint = loadPoint;
        this.unloadPoint = unloadPoint;
        this.redirect = redirect;
        this.forwarder = forwarder;
    }

    public String getType() { return type; }
    public String getCompany() { return company; }
    public String getCar() { return car; }
    public String getTrailer() { return trailer; }
    public String getCustomer() { return customer; }
    public String getDriver() { return driver; }
    public String getLoadPoint() { return loadPoint; }
    public String getUnloadPoint() { return unloadPoint; }
    public String getRedirect() { return redirect; }
    public String getForwarder() { return forwarder; }
}
