/*
 * Packs files and folder trees into a zip with commons-compress, and unpacks entries through an
 * EntryResolver that picks each entry's target file. pack walks each given path recursively and
 * names each entry by its path below the parent of that path. extract skips directory entries and
 * any entry that the resolver maps to null. unzip supplies a resolver that keeps every target
 * inside the destination folder.
 */
package ru.obvonex.common;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * Zip archives: packing files and folders, extracting entries.
 */
public final class ZipUtils {

    /** Maps an archive entry to the file it is extracted to; null skips the entry. */
    public interface EntryResolver {
        File resolve(ZipArchiveEntry entry);
    }

    private ZipUtils() {}

    public static void zip(String destination, String source) throws IOException {
        pack(destination, source);
    }

    /** Packs each existing path (a folder with its contents under its own name); null paths are skipped. */
    public static void pack(String destination, String... paths) throws IOException {
        // The output file is created or overwritten even when no path exists, which gives an
        // archive with no entries.
        try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(new File(destination))) {
            for (String path : paths) {
                if (path == null) continue;
                File file = new File(path);
                if (file.exists()) add(out, file, file.getName());
            }
        }
    }

    private static void add(ZipArchiveOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) return;
            // Each level appends the child's name, so a folder logs holding a.txt becomes the
            // entry logs/a.txt. An empty folder adds no entry, and a folder whose listFiles
            // returns null is skipped.
            for (File child : children) add(out, child, name + "/" + child.getName());
            return;
        }
        // Each entry must be closed with closeArchiveEntry before the next putArchiveEntry.
        out.putArchiveEntry(new ZipArchiveEntry(file, name));
        try (InputStream in = new FileInputStream(file)) {
            IOUtils.copy(in, out);
        }
        out.closeArchiveEntry();
    }

    public static void unzip(File archive, final String directory) throws IOException {
        extract(archive, new EntryResolver() {
            @Override
            public File resolve(ZipArchiveEntry entry) {
                File target = new File(directory, entry.getName());
                // Normalizing both paths removes ".." segments, so a name such as ../x resolves
                // outside the folder and is skipped rather than written.
                if (!target.getAbsoluteFile().toPath().normalize()
                        .startsWith(new File(directory).getAbsoluteFile().toPath().normalize())) return null;
                return target;
            }
        });
    }

    public static void extract(File archive, EntryResolver resolver) throws IOException {
        try (ZipFile zip = new ZipFile(archive)) {
            Enumeration<ZipArchiveEntry> entries = zip.getEntries();
            while (entries.hasMoreElements()) {
                ZipArchiveEntry entry = entries.nextElement();
                // No folders are created here; copyInputStreamToFile creates the parent folders of
                // each file it writes.
                if (entry.isDirectory()) continue;
                File target = resolver.resolve(entry);
                if (target == null) continue;
                try (InputStream in = zip.getInputStream(entry)) {
                    FileUtils.copyInputStreamToFile(in, target);
                }
            }
        }
    }

    public static boolean containsEntry(String name, File archive) {
        try (ZipFile zip = new ZipFile(archive)) {
            // Any I/O failure, such as a missing or unreadable archive, is reported as false.
            return zip.getEntry(name) != null;
        } catch (IOException e) {
            return false;
        }
    }
}
