package ru.obvonex.tabletpos.engine.icmp.transport;

/**
 * Интерфейс обратного вызова для событий связи с Pcl-сервисом.
 */
public interface PclCallback {

    void onConnected();

    void onDisconnected();

}
