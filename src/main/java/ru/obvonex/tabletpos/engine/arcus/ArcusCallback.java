package ru.obvonex.tabletpos.engine.arcus;

/**
 * Интерфейс обратного вызова для событий связи с ArcusService.
 */
public interface ArcusCallback {

    void onConnected();

    void onDisconnected();

}
