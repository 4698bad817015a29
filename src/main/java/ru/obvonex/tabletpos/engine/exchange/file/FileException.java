/*
 * Checked exception for file store failures; it carries no message or cause.
 */
package ru.obvonex.tabletpos.engine.exchange.file;

public class FileException extends Exception {
	
	public FileException() {
		
	}
	
}
