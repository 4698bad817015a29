/*
 * Callback that receives one value of type T1 in handle().
 */
package ru.obvonex.tabletpos.engine.callbacks;

public interface ParamCallback<T1> {
	void handle(T1 param);
}
