/*
 * Pair of no-argument actions, up and down, that an implementation supplies.
 */
package ru.obvonex.tabletpos.engine.core;

public interface MigrationStep {

	void up();

	void down();

}
