/* Stand-in for the integration server's SDK, which the server supplies at run time. */
package com.wellato.adapter.commons.utils;

import com.wellato.adapter.exception.DataAdapterException;

import java.io.IOException;
import java.io.PushbackInputStream;

public final class ZipReaderHelper {

    public enum FILETYPE {
        ZIP, OTHER
    }

    private static final byte[] ZIP_SIGNATURE = {'P', 'K', 3, 4};

    private ZipReaderHelper() {
    }

    /**
     * Reads the first four bytes, pushes them back, and tells whether they are a zip signature.
     */
    public static FILETYPE getType(PushbackInputStream stream) throws DataAdapterException {
        try {
            byte[] head = stream.readNBytes(ZIP_SIGNATURE.length);
            stream.unread(head);
            return java.util.Arrays.equals(head, ZIP_SIGNATURE) ? FILETYPE.ZIP : FILETYPE.OTHER;
        } catch (IOException e) {
            throw new DataAdapterException("Unable to read the uploaded file.", e);
        }
    }
}
