package ru.obvonex.tabletpos.engine.transport;

/**
 * Common contract: set the message listener, and stop the background reader.
 */
public interface Transport {

    public void setListener(DriverListener listener);

    public void stop();
}
