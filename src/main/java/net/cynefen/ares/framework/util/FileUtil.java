package net.cynefen.ares.framework.util;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class FileUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** Deletes a file, or a folder with everything in it; true when it is gone. */
    public static boolean deleteFile(File file) {
        return FileUtils.deleteQuietly(file) || !file.exists();
    }

    public static byte[] file2ByteArray(File file) {
        try {
            return FileUtils.readFileToByteArray(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A byte count for people: 3072 gives "3.00KB", 1572864 gives "1.50MB", 0 gives "0B". */
    public static String getFormatSize(double size) {
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        if (unit == 0) {
            return (long) size + UNITS[0];
        }
        return new BigDecimal(size).setScale(2, RoundingMode.HALF_UP).toPlainString() + UNITS[unit];
    }

    /** size / 1024, rounded to two decimals: 1536 gives 1.5. */
    public static double getFormatSizeKBtoMB(double size) {
        return new BigDecimal(size / 1024).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
