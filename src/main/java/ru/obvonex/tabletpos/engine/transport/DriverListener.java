package ru.obvonex.tabletpos.engine.transport;

/**
 * Receives each complete, trimmed text message a transport reads.
 */
public interface DriverListener {

    public void onMessage(String message);

}
