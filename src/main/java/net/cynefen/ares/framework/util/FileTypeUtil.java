package net.cynefen.ares.framework.util;

import java.util.Arrays;
import java.util.List;

/**
 * File types that may not be attached: programs and scripts, each with its dot as the file
 * picker compares them (".exe").
 */
public class FileTypeUtil {
    private static final List<String> NOT_ALLOWED = Arrays.asList(
            ".exe", ".com", ".bat", ".cmd", ".msi", ".scr", ".pif", ".vbs", ".vbe",
            ".js", ".jse", ".wsf", ".wsh", ".ps1", ".jar", ".apk", ".sh");

    public static List<String> getFileType() {
        return NOT_ALLOWED;
    }
}
