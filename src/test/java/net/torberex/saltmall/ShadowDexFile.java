/*
 * Robolectric shadow for dalvik.system.DexFile whose constructors and close do nothing and whose
 * entries() answers with every class name reachable from java.class.path. entries() splits the
 * path and passes each entry to addClasses, which walks directories, reads jars and follows a jar
 * manifest's Class-Path, turning each file path into a class name through className. No state is
 * kept between calls, so each entries() call scans the class path again.
 */
package net.torberex.saltmall;

import dalvik.system.DexFile;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of ARouter's start: on a device ARouter lists the APK's dex files to find its
 * route tables; under Robolectric there is no dex, so this lists the classes on java.class.path.
 */
@Implements(value = DexFile.class, isInAndroidSdk = false)
public class ShadowDexFile {

    /**
     * Opens nothing, so no file needs to exist for the given name.
     */
    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected void __constructor__(File file) {
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected Enumeration<String> entries() {
        List<String> names = new ArrayList<>();
        // Entries that are neither a directory nor a file ending in .jar add nothing.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            addClasses(new File(entry), names);
        }
        return Collections.enumeration(names);
    }

    private static void addClasses(File entry, List<String> names) {
        if (entry.isDirectory()) {
            Path root = entry.toPath();
            // Names are taken relative to the root, so root/a/B.class gives a/B.class and then
            // a.B; a tree that fails to read is skipped without error.
            try (Stream<Path> files = Files.walk(root)) {
                files.map(p -> root.relativize(p).toString())
                        .filter(n -> n.endsWith(".class"))
                        .forEach(n -> names.add(className(n)));
            } catch (IOException ignored) {
            }
        } else if (entry.getName().endsWith(".jar") && entry.isFile()) {
            try (JarFile jar = new JarFile(entry)) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class"))
                        .forEach(n -> names.add(className(n)));
                // Class-Path holds space-separated URLs; only each URL's path part is used, and a
                // malformed one throws IllegalArgumentException, which ends this jar's scan but
                // keeps the names already added.
                Manifest manifest = jar.getManifest();
                String classPath = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
                if (classPath != null) {
                    for (String url : classPath.trim().split("\\s+")) {
                        addClasses(new File(java.net.URI.create(url).getPath()), names);
                    }
                }
            } catch (IOException | IllegalArgumentException ignored) {
            }
        }
    }

    private static String className(String path) {
        // Cuts the six-character .class suffix and turns both / and \ into dots, so a/b/C.class
        // gives a.b.C; inner classes keep their $.
        return path.substring(0, path.length() - ".class".length()).replace('/', '.').replace('\\', '.');
    }
}
