/* Stand-in for the integration server's SDK, which the server supplies at run time. */
package com.wellato.adapter.commons.utils;

import com.wellato.adapter.exception.DataAdapterException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The resource files of the given type at the folder's root or first child level, root files
     * first, each level in name order.
     */
    public static List<Path> getAllMainResourcePaths(String folder, FileType fileType) throws DataAdapterException {
        try (Stream<Path> paths = Files.walk(Paths.get(folder), 2)) {
            return paths.filter(Files::isRegularFile).filter(FileUtils::isSwaggerFile)
                    .sorted((a, b) -> a.getNameCount() != b.getNameCount()
                            ? Integer.compare(a.getNameCount(), b.getNameCount()) : a.compareTo(b))
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new DataAdapterException("Unable to list the files of " + folder, e);
        }
    }

    private static boolean isSwaggerFile(Path path) {
        String name = path.getFileName().toString().toLowerCase();
        return name.endsWith(".json") || name.endsWith(".yaml") || name.endsWith(".yml");
    }
}
