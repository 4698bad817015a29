/*
 * Keeps license files in the app-private "licenses" directory, along with a decoded list holding
 * one LicenseResult per file, with the file name as its signature. loadLicenses rebuilds that list
 * by decoding each matching file. It reruns after addLicense writes a file and after clearLicenses
 * copies in license files found on external storage. A file matches when its name looks like
 * lic_*.dat and it is 128 bytes to 64 KiB in size. A lic_*.zip also matches when it holds a .dat
 * entry of the same base name, which is extracted to the cache directory first. removeLicense
 * deletes one file and its list entry without reloading.
 */
package ru.obvonex.tabletpos.licensing;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ru.obvonex.tabletpos.licensing.model.LicenseHolder;
import ru.obvonex.tabletpos.licensing.model.LicenseResult;
import ru.evotor.utils.FileUtils;

public class LicenseStorage {
    private final Context context;

    /**
     * Indices used by LicenseManager refer to this list, whose order follows what listFiles
     * returns.
     */
    private List<LicenseResult> licenses;
    private LicenseDecoder decoder;

    public LicenseStorage(Context context, LicenseDecoder decoder) {
        this.context = context;
        this.decoder = decoder;
        // Licenses are loaded here, so the decoder must be usable when the constructor runs.
        loadLicenses();
    }

    public int size() {
        return (licenses == null) ? 0 : licenses.size();
    }

    /**
     * Сохраняет лицензию во внутреннем и, при необходимости, во внешнем хранилище
     * @param licName имя файла
     * @param licData данные файла
     * @param isExternal указывает, что лицензию нужно также записать на внешний носитель
     * @return true, если лицензия была успешно добавлена
     */
    public boolean addLicense(String licName, byte[] licData, boolean isExternal) {
        boolean success = false;

        File licDir = context.getDir("licenses", Context.MODE_PRIVATE);
        File licFile = new File(licDir.getAbsolutePath() + File.separator + licName);
        // isInsideDir rejects names that resolve outside the directory: "../a" canonicalizes to a
        // path outside licDir, and nothing is written.
        if (isInsideDir(licDir, licFile) && FileUtils.writeBytes(licFile, licData)) {
            // Only the first external directory where the write succeeds gets a copy; external
            // failures do not change the result.
            if (isExternal) {
                // попытаться записать лицензию во внешнее хранилище
                for (String extPath : FileUtils.getExternalStorageDirs()) {
                    File extFile = new File(extPath + File.separator + licName);
                    if (!isInsideDir(new File(extPath), extFile)) {
                        continue;
                    }
                    if (FileUtils.writeBytes(extFile, licData)) {
                        break;
                    }
                }
            }
            // The reload decodes the new file; success does not depend on whether it decodes
            // without error.
            loadLicenses();
            success = true;
        }

        return success;
    }

    public boolean removeLicense(int n) {
        boolean success = false;
        if (licenses != null && n >= 0 && n < licenses.size()) {
            LicenseResult result = licenses.get(n);
            File licDir = context.getDir("licenses", Context.MODE_PRIVATE);
            File file = new File(licDir.getAbsolutePath() + File.separator + result.signature);

            // The entry is removed only if the file was deleted; entries after n then shift down
            // by one index.
            if (file.delete()) {
                licenses.remove(n);
                success = true;
            }
        }
        return success;
    }

    public void clearLicenses() {
        //ищем по всем путям во всех SD-картах куда можно было поместить лицензионные файлы
        for (String extPath : FileUtils.getExternalStorageDirs()) {
            // Search is recursive on external storage; zip archives there are extracted to the
            // cache, and the extracted file is copied.
            List<File> files = findLicenseFiles(new File(extPath), true);
            if (files != null && files.size() != 0) {
                for (File licFile : files) {
                    installFile(licFile);
                }
            }
        }
        loadLicenses();
    }

    public LicenseResult getLicense(int n) {
        return (licenses != null && n >= 0 && n < licenses.size()) ? licenses.get(n) : null;
    }

    private boolean installFile(File licFile) {
        boolean success = false;

        File licDir = context.getDir("licenses", Context.MODE_PRIVATE);
        File newFile = new File(licDir.getAbsolutePath() + File.separator + licFile.getName());

        FileInputStream licenseStream = null;
        try {
            licenseStream = new FileInputStream(licFile);
            // The whole file is read into one array sized by its length.
            final byte[] data = new byte[(int) licFile.length()];
            licenseStream.read(data);
            success = FileUtils.writeBytes(newFile, data);
        } catch (IOException e) {
        } finally {
            if (licenseStream != null) {
                try {
                    licenseStream.close();
                } catch (IOException e) {
                }
            }
        }
        return success;
    }

    /**
     * Returns null only when dir cannot be listed. Subdirectories are searched only when
     * isExternal is true; otherwise they are matched by name like files.
     */
    private List<File> findLicenseFiles(File dir, boolean isExternal) {
        final File[] files = dir.listFiles();
        final List<File> licFiles = (files == null) ? null : new ArrayList<File>();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && isExternal) {
                    List<File> lf = findLicenseFiles(file, isExternal);
                    if (lf != null && lf.size() > 0) {
                        licFiles.addAll(lf);
                    }
                } else if (file.getName().matches(".*lic_.*\\.dat")) {
                    if (isLicenseSizeOk(file)) {
                        licFiles.add(file);
                    }
                } else if (file.getName().matches(".*lic_.*\\.zip")) {
                    final File unzipped = unzipLicense(file);

                    if (unzipped != null && isLicenseSizeOk(unzipped)) {
                        licFiles.add(unzipped);
                    }
                }
            }
        }
        return licFiles;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                // The trailing separator stops a sibling such as /x/licenses2/a from passing as
                // inside /x/licenses.
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isLicenseSizeOk(File file) {
        // Bounds are inclusive: 128 to 65536 bytes.
        return (file.length() >= 128) && (file.length() <= 64 * 1024);
    }

    private File unzipLicense(File zipFile) {
        File file = null;
        if (zipFile != null) {
            final String zipName = zipFile.getName();
            // The expected entry name swaps the extension, so "lic_7.zip" looks for "lic_7.dat";
            // the regex above guarantees the name ends with zip.
            final String licName = zipName.substring(0, zipName.lastIndexOf("zip")) + "dat";
            FileOutputStream os = null;
            try {
                FileInputStream fin = new FileInputStream(zipFile);
                ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));

                final byte[] buffer = new byte[1024];
                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {
                    if (!ze.isDirectory()) {
                        // Only the first entry with exactly that name is extracted; if none
                        // matches, null is returned.
                        if (ze.getName().compareTo(licName) == 0) {
                            file = new File(context.getCacheDir().getAbsolutePath() + File.separator + licName);
                            os = new FileOutputStream(file);
                            int count;
                            while ((count = zin.read(buffer)) != -1) {
                                os.write(buffer, 0, count);
                            }
                            os.close();
                            zin.closeEntry();
                            break;
                        }
                    }
                }
                zin.close();
            } catch (IOException e) {
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return file;
    }

    private void loadLicenses() {
        // A new list replaces the old one before scanning, so entries never accumulate across
        // reloads.
        licenses = new ArrayList<>();
        File licDir = context.getDir("licenses", Context.MODE_PRIVATE);
        final List<File> licFiles = findLicenseFiles(licDir, false);

        if (licFiles != null && licFiles.size() != 0) {
            for (File licFile : licFiles) {
                FileInputStream licenseStream = null;

                try {
                    licenseStream = new FileInputStream(licFile);
                    final byte[] data = new byte[(int) licFile.length()];
                    licenseStream.read(data);
                    // Decoding failures still add an entry that carries the error; only files that
                    // cannot be read are left out.
                    LicenseHolder license = decoder.decode(data);
                    licenses.add(new LicenseResult(license, licFile.getName()));

                } catch (IOException e) {
                } finally {
                    if (licenseStream != null) {
                        try {
                            licenseStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

}
