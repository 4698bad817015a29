/*
 * Implements FileStore on a local directory given by a FileChannel's path, copying with commons-io
 * and passing changed paths to scanFiles.
 */
package ru.obvonex.tabletpos.engine.exchange.file;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;

import ru.obvonex.tabletpos.engine.channel.FileChannel;
import ru.evotor.utils.FileUtils;

public class FileStorage implements FileStore {
	
  private FileChannel config;
  private File directory;
  private Context context;

  public FileStorage(FileChannel config, Context context) {
    this.config = config;
    // directory is fixed from the path at construction; exportFile and importFile read
    // config.getPath() afresh on each call.
    this.directory = new File(config.getPath());
    this.context = context;
  }

  @Override
  public List<String> listFiles() {
    return FileUtils.listFileNames(this.directory);
  }

  @Override
  public void exportFile(String sourceFileName, File destinationDirectory) throws FileException {
    // A null argument or path fails with a FileException that carries no message; the IOException
    // below is dropped the same way.
    if (config.getPath() == null || sourceFileName == null || destinationDirectory == null) {
			throw new FileException();
		}
    File sourceFile = new File(config.getPath(), sourceFileName);
    File destinationFile = new File(destinationDirectory, sourceFileName);
    try {
      org.apache.commons.io.FileUtils.copyFile(sourceFile, destinationFile);
    } catch (IOException e) {
      throw new FileException();
    }
  }

  @Override
  public void deleteFile(String fileName) throws FileException {
		File fileToDelete = new File(this.directory, fileName);
		// Deleting a file that does not exist succeeds silently.
		if (fileToDelete.exists()) {
			if (fileToDelete.delete()) {
				// scanFiles runs only after a successful delete; a failed delete throws instead.
				FileUtils.scanFiles(context, new String[]{fileToDelete.getPath(), this.directory.getPath()});
			} else {
				throw new FileException();
			}
		}
  }

  @Override
  public void importFile(File sourceFile, String destinationFileName) throws FileException {
		if (sourceFile == null || destinationFileName == null || config.getPath() == null) {
			throw new FileException();
		}
		File destinationFile = new File(config.getPath(), destinationFileName);
    try {
      org.apache.commons.io.FileUtils.copyFile(sourceFile, destinationFile);
      // Scanning happens only after the copy completes, so a failed copy skips it.
      FileUtils.scanFiles(context, new String[]{destinationFile.getPath(), config.getPath()});
    } catch (IOException e) {
      throw new FileException();
    }
  }
}
