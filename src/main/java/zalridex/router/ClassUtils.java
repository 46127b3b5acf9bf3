/*
 * Gathers dex file paths, the base APK from sourceDir plus any split APKs, opens each with DexFile
 * and keeps every entry whose name begins with the given prefix. The test is a plain string
 * prefix, so a prefix without a trailing dot also matches sibling packages whose names start the
 * same way. Names go into a set, so a class found in several files is listed once.
 */
package zalridex.router;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dalvik.system.DexFile;

/**
 * Lists the classes of the app's own code.
 */
class ClassUtils {

    /**
     * @return the names of the classes in the app's dex files (the base APK and its splits) that
     * start with packageName
     */
    static Set<String> getFileNameByPackageName(Context context, String packageName)
            throws IOException, InterruptedException {
        ApplicationInfo info = context.getApplicationInfo();
        List<String> paths = new ArrayList<>();
        paths.add(info.sourceDir);
        // splitSourceDirs is null when the app has no split APKs, so only the base path is scanned
        // then.
        if (info.splitSourceDirs != null) {
            paths.addAll(Arrays.asList(info.splitSourceDirs));
        }

        Set<String> classNames = new HashSet<>();
        for (String path : paths) {
            // An unreadable path makes the DexFile constructor throw IOException, which ends the
            // whole scan.
            DexFile dexFile = new DexFile(path);
            try {
                Enumeration<String> entries = dexFile.entries();
                while (entries.hasMoreElements()) {
                    String className = entries.nextElement();
                    if (className.startsWith(packageName)) {
                        classNames.add(className);
                    }
                }
            } finally {
                // Runs even when the enumeration throws, so each opened file is closed.
                dexFile.close();
            }
        }
        return classNames;
    }
}
