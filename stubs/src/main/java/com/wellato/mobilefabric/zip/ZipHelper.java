/* Stand-in for the integration server's SDK, which the server supplies at run time. */
package com.wellato.mobilefabric.zip;

import com.wellato.mobilefabric.exception.FabricZipException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipHelper {

    private ZipHelper() {
    }

    /**
     * Extracts the zip into a new folder under outputFolder and returns that folder's path.
     */
    public static String unzipFile(InputStream zip, String outputFolder) throws FabricZipException {
        try {
            Path root = Files.createDirectories(Paths.get(outputFolder));
            Path target = Files.createTempDirectory(root, "unzip");
            try (ZipInputStream entries = new ZipInputStream(zip)) {
                for (ZipEntry entry = entries.getNextEntry(); entry != null; entry = entries.getNextEntry()) {
                    Path file = target.resolve(entry.getName());
                    if (entry.isDirectory()) {
                        Files.createDirectories(file);
                    } else {
                        Files.createDirectories(file.getParent());
                        Files.copy(entries, file);
                    }
                }
            }
            return target.toString();
        } catch (IOException e) {
            throw new FabricZipException("Unable to extract the zip file.", e);
        }
    }
}
