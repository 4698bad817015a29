package ru.obvonex.tabletpos.engine.egais;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Process-wide holder of the folder for UTM XML files. init must run before the other methods,
 * because until then directory is null.
 */
public final class UtmFileStorage {

    //Синглтон
    private static UtmFileStorage instance = new UtmFileStorage();
    private UtmFileStorage(){}
    public static UtmFileStorage getInstance(){
        return instance;
    }

    private File directory;

    /**
     * Builds <filesDir>/utm/xml and creates it if it is missing. Calling init again simply
     * rebuilds the same path.
     */
    public void init(Context context){
        File rootDir = new File(context.getFilesDir(), "utm");
        directory = new File(rootDir, "xml");
        // mkdirs returns false on failure, so the check happens only when the folder is absent. An
        // existing folder is never recreated.
        if(!directory.exists()){
            if(!directory.mkdirs()) {
                throw new RuntimeException("Ошибка создания директории для хранения файлов УТМ");
            }
        }
    }

    /**
     * Проверяет соответствие содержимого файла
     * @param contents содержимое необходимого файла.
     * @param fileName путь к файлу, содержымое которого надо сравнить.
     * @return содержимое существующего файла соответствует искомому.
     */
    public boolean contentEquals(String contents, String fileName) throws IOException{
        // Stays false when the file is missing or is a directory, so no reading happens in those
        // cases.
        boolean equalsContent = false;
        final File file = new File(fileName);
        if(file.exists() && !file.isDirectory()){
            InputStreamReader reader1 = null, reader2 = null;
            try {
                // Both sides are read with the default charset, so a file written in another
                // encoding can compare unequal.
                reader1 = new InputStreamReader(IOUtils.toInputStream(contents, Charset.defaultCharset()));
                reader2 = new InputStreamReader(new FileInputStream(file));
                equalsContent = IOUtils.contentEquals(reader1, reader2);
            } finally {
                IOUtils.closeQuietly(reader1);
                IOUtils.closeQuietly(reader2);
            };
        }
        return equalsContent;
    }

    /**
     * Позволяет получить полный путь к файлу по имени файла.
     * @param fileName относительное имя файла.
     * @return полный путь к файлу.
     */
    public String resolvePath(String fileName) {
        // Only joins the name to the folder. It does not check that the file exists.
        return new File(directory, fileName).getPath();
    }

    /**
     * @param source файл
     * @return результат операции над директорией хранилища и файлом, false при ошибке
     */
    public boolean importFile(File source){
        // Only IOException is caught and logged, and false is returned. Other exceptions propagate
        // to the caller.
        boolean result = false;
        try {
            result = FileUtils.directoryContains(directory, source);
        }catch (IOException e){
            Crashlytics.logException(e);
        }
        return result;
    }

    /**
     * Сохранение контента файла
     * @param contents содержимое
     * @return имя сохраненного файла или null
     */
    public String saveContent(String contents){
        // The name is chosen before writing, and on failure null is returned instead of it.
        String name = generateUniqueName();
        final File file = new File(directory, name);
        try {
            FileUtils.writeStringToFile(file, contents);
        }catch (IOException e){
            name = null;
            Crashlytics.logException(e);
        }
        return name;
    }

    /**
     * Помещение файла в хранилище
     * @param fileName путь к исходному файлу
     * @return имя файла в хранилище или null
     */
    public String moveFileIn(String fileName){
        // fileName is a full path to the source. The stored copy gets a fresh UUID name, so the
        // original name is not kept.
        String name = generateUniqueName();
        final File source = new File(fileName);
        final File target = new File(directory, name);
        try {
            FileUtils.moveFile(source, target);
        }catch (IOException e){
            name = null;
            Crashlytics.logException(e);
        }
        return name;
    }

    /**
     * Draws UUIDs until one does not match an existing file in the folder.
     */
    private String generateUniqueName(){
        String name;
        do {
            name = UUID.randomUUID().toString();
        }while (new File(directory, name).exists());
        return name;
    }

    /**
     * The result is the array from File.listFiles on the storage folder.
     */
    public File[] listFiles(){
        return directory.listFiles();
    }

    public String hashName(String name) {
        return ru.evotor.utils.Sha1Utils.sha1(name);
    }
}
