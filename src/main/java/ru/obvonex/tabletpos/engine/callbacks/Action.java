/*
 * Callback taking no argument and returning nothing, run through perform().
 */
package ru.obvonex.tabletpos.engine.callbacks;

public interface Action {
	void perform();
}
