/*
 * Names, imports, deletes and exports files in an exchange store; every failure is reported as
 * FileException.
 */
package ru.obvonex.tabletpos.engine.exchange.file;

import java.io.File;
import java.util.List;

public interface FileStore {
	
	List<String> listFiles() throws FileException;
	
	void importFile(File source, String destinationFileName) throws FileException;
	
	void deleteFile(String fileName) throws FileException;
	
	void exportFile(String sourceFileName, File destinationDir) throws FileException;
	
}
