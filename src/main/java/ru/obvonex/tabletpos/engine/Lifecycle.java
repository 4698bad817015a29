/*
 * Two-method contract for components that can be started and stopped.
 */
package ru.obvonex.tabletpos.engine;

public interface Lifecycle {

    void start();
    void stop();

}
