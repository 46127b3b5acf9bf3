/*
 * Stand-in for the Android runtime's dex loading. Under Robolectric the app's code is not in a dex
 * file but on the JVM class path, so this shadow of dalvik.system.DexFile lists the classes found
 * there, whatever file it was asked to open.
 */
package zalridex.router.stubs;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

@Implements(DexFile.class)
public class ShadowDexFile {

    /**
     * The file name is ignored and nothing is opened, so a missing path raises no IOException
     * here, unlike the real DexFile constructor.
     */
    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException {
        List<String> classNames = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File file = new File(entry);
            if (file.isDirectory()) {
                Path root = file.toPath();
                try (Stream<Path> paths = Files.walk(root)) {
                    paths.forEach(path -> add(classNames, root.relativize(path).toString()));
                }
            } else if (file.isFile()) {
                try (ZipFile zip = new ZipFile(file)) {
                    zip.stream().forEach(zipEntry -> add(classNames, zipEntry.getName()));
                }
            }
        }
        return Collections.enumeration(classNames);
    }

    @Implementation
    protected void close() {
    }

    private static void add(List<String> classNames, String path) {
        if (path.endsWith(".class")) {
            classNames.add(path.substring(0, path.length() - ".class".length()).replace(File.separatorChar, '.').replace('/', '.'));
        }
    }
}
