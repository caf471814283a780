/*
 * Build step run by Maven before compilation (java src/build/Prep.java <target dir>): unpacks the classes of
 * the AARs that the dependency plugin copied into target/aars (and target/test-aars) onto the class paths,
 * fixes the AAR resources that Debian's aapt v1 cannot read, links the manifest and resources with aapt into
 * R classes and a resource apk, writes Robolectric's test_config.properties and builds the native stand-in
 * (stubs/native) with gcc into target/native/libAppAndroid.so.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.ToolProvider;

/**
 * Every step runs from main in a fixed order, and any failing tool or compile throws, which stops
 * the rest. Relative paths such as src/main/res and stubs/native resolve against the working
 * directory, so the step must start from the project root.
 */
public class Prep {
    /**
     * aapt gets this through -I so the manifest and resources can refer to android: resources; if
     * the file is absent, aapt fails and run throws.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] is required; with no argument, main throws before anything is written.
        Path target = Paths.get(args[0]).toAbsolutePath();
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path resRoot = target.resolve("aar-res"), gen = target.resolve("generated-sources/r");
        List<String> extraPackages = new ArrayList<>();
        // The -J directory receives the R sources and the -F file receives the resource apk. The
        // -S directories are appended after this: the app's own res first, then each AAR's in
        // sorted file order.
        List<String> aaptArgs = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        if (Files.isDirectory(Paths.get("src/main/res"))) aaptArgs.addAll(List.of("-S", "src/main/res"));
        // Each main AAR puts its classes into target/classes. Its res becomes an extra -S
        // directory only if it had res/ files. A non-empty R.txt adds its manifest package, so
        // aapt also writes an R class under that package.
        for (Path aar : list(target.resolve("aars"))) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                unpackJars(zip, classes);
                Path res = resRoot.resolve(name);
                if (unpackResources(zip, res)) aaptArgs.addAll(List.of("-S", res.toString()));
                ZipEntry rTxt = zip.getEntry("R.txt");
                // A size of 0, or -1 when the size is unknown, leaves the package out.
                if (rTxt != null && rTxt.getSize() > 0) extraPackages.add(packageOf(zip));
            }
        }
        // Test AARs only add classes to test-classes; their resources are never linked.
        for (Path aar : list(target.resolve("test-aars"))) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                unpackJars(zip, testClasses);
            }
        }
        // Packages are joined like "a.b:c.d".
        aaptArgs.addAll(List.of("--extra-packages", String.join(":", extraPackages)));
        Files.createDirectories(gen);
        // aapt must finish first, because compileR compiles the R.java files it writes under gen.
        run(aaptArgs);
        compileR(gen, classes);
        writeTestConfig(target, testClasses);
        buildNative(target.resolve("native"));
    }

    /**
     * A missing directory gives an empty list. Sorting by path keeps the AAR order stable, and
     * with it the -S order and which class file is written last.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /** Extracts classes.jar and libs/*.jar of an AAR into the given class folder. */
    static void unpackJars(ZipFile aar, Path into) throws IOException {
        // An AAR nests its jars, so each matching jar is read as a second zip stream and its
        // entries are copied out one by one. Same-named classes from later AARs overwrite earlier
        // ones.
        for (ZipEntry e : Collections.list(aar.entries())) {
            String n = e.getName();
            if (!(n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))) continue;
            try (ZipInputStream jar = new ZipInputStream(aar.getInputStream(e))) {
                for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                    if (c.isDirectory() || c.getName().startsWith("META-INF/MANIFEST")) continue;
                    Path out = into.resolve(c.getName());
                    Files.createDirectories(out.getParent());
                    // Files.copy reads the ZipInputStream only up to the end of the current entry,
                    // so the loop continues with the next one.
                    Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Copies res/ of an AAR, rewriting what aapt v1 rejects; returns whether there was any. */
    static boolean unpackResources(ZipFile aar, Path into) throws IOException {
        boolean any = false;
        for (ZipEntry e : Collections.list(aar.entries())) {
            if (e.isDirectory() || !e.getName().startsWith("res/")) continue;
            // substring(4) drops "res/", so res/values/x.xml lands at <into>/values/x.xml, the
            // layout that aapt -S expects.
            Path out = into.resolve(e.getName().substring(4));
            Files.createDirectories(out.getParent());
            byte[] bytes = aar.getInputStream(e).readAllBytes();
            // Only values XML is rewritten. A bare android:lStar attr reference becomes a local
            // float attr named android_lStar. An <id name="tag"/> becomes <item name="tag"
            // type="id"/>. Only these exact self-closing spellings match.
            if (e.getName().startsWith("res/values") && e.getName().endsWith(".xml")) {
                String xml = new String(bytes, "UTF-8")
                        .replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>")
                        .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>");
                bytes = xml.getBytes("UTF-8");
            }
            Files.write(out, bytes);
            // An AAR whose res/ holds only directory entries returns false and adds no -S.
            any = true;
        }
        return any;
    }

    static String packageOf(ZipFile aar) throws IOException {
        String manifest = new String(aar.getInputStream(aar.getEntry("AndroidManifest.xml")).readAllBytes(), "UTF-8");
        // The first package="..." found anywhere in the manifest text is taken.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
        if (!m.find()) throw new IOException("no package in the manifest of " + aar.getName());
        return m.group(1);
    }

    static void compileR(Path gen, Path classes) throws IOException {
        // Every .java file under gen is compiled for release 17 straight into the main class
        // folder, next to the unpacked AAR classes.
        List<String> args = new ArrayList<>(List.of("--release", "17", "-nowarn", "-d", classes.toString()));
        try (Stream<Path> s = Files.walk(gen)) {
            s.filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
        }
        // Null streams make javac use the process's standard streams; a nonzero result means a
        // compile error.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
            throw new IOException("javac failed on the R classes");
        }
    }

    static void writeTestConfig(Path target, Path testClasses) throws IOException {
        // Robolectric reads com/android/tools/test_config.properties from the test class path to
        // find the manifest, the resource apk and the R package, here app.android.
        Path dir = testClasses.resolve("com/android/tools");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("test_config.properties"),
                "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=app.android\n");
    }

    static void buildNative(Path out) throws Exception {
        Files.createDirectories(out);
        // The running JVM's java.home supplies include and include/linux for jni.h. The lib prefix
        // and .so suffix let System.loadLibrary("AppAndroid") find the file when target/native is
        // on the library path.
        String javaHome = System.getProperty("java.home");
        run(List.of("gcc", "-shared", "-fPIC", "-I" + javaHome + "/include", "-I" + javaHome + "/include/linux",
                "-o", out.resolve("libAppAndroid.so").toString(), "stubs/native/AppAndroid.c"));
    }

    static void run(List<String> command) throws Exception {
        Process p = new ProcessBuilder(command).inheritIO().start();
        // Tool output goes straight to the console. The message names only the first two words,
        // e.g. "failed: aapt package" or "failed: gcc -shared".
        if (p.waitFor() != 0) throw new IOException("failed: " + String.join(" ", command.subList(0, 2)));
    }
}
