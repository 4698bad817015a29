/*
 * Turns a file reference key into an absolute path, treating relative keys as names under a base
 * directory and, when a FileStore is given, first exporting the file there.
 */
package ru.obvonex.tabletpos.engine.exchange.paths;

import java.io.File;

import ru.obvonex.tabletpos.engine.exchange.file.FileException;
import ru.obvonex.tabletpos.engine.exchange.file.FileStore;

public class DirectoryPathResolver implements  PathResolver {

	private File baseDir;
	private FileStore resolver;
	
	public DirectoryPathResolver(String dir){
		this(null, dir);
	}
	
	public DirectoryPathResolver(FileStore resolver, String dir) {
		this.resolver = resolver;
		baseDir = new File(dir);
	}
	
	@Override
	public String resolve(String fileReferenceKey) {
		
		if(fileReferenceKey == null || fileReferenceKey.isEmpty()) {
			return null;
		}
		
		File file = new File(fileReferenceKey);
		if(file.isAbsolute()) {
			// Absolute keys are returned unchanged and never exported.
			return fileReferenceKey;
		}
		
		try {
			if(resolver != null) {
				resolver.exportFile(fileReferenceKey, baseDir);
			}
			
			return baseDir.getAbsolutePath() + File.separator + fileReferenceKey;
		} catch (FileException ex) {
			// A failed export yields null rather than a path.
			return null;
		}
	}

}
