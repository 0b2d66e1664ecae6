/*
 * Build step run by exec-maven-plugin at generate-sources (java build/AndroidResources.java TARGET FRAMEWORK_RES):
 * puts the classes of the AARs that maven-dependency-plugin copied to TARGET/aars on the class path
 * (compile and provided AARs into TARGET/classes, test and runtime ones into TARGET/test-classes), runs
 * aapt over the manifest, src/main/res, the AARs' res and src/main/assets to make R.java and
 * TARGET/resources.ap_, and writes the test config that tells Robolectric where those are. Makes the
 * backend stand-in's certificate, TARGET/backend-tls.p12 (password changeit), once; the tests trust it.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class AndroidResources {

    /**
     * args[0] is the build output directory and args[1] the framework resources passed to aapt as
     * -I; both are required. Relative paths such as src/main/res are resolved against the working
     * directory.
     */
    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        List<String> packages = new ArrayList<>();
        List<String> resDirs = new ArrayList<>();
        File[] scopes = target.resolve("aars").toFile().listFiles();
        // listFiles gives null when TARGET/aars does not exist; the loop then runs zero times and
        // aapt still packages the app's own resources.
        for (File scope : scopes == null ? new File[0] : scopes) {
            // The scope folder's name alone decides where the classes go and whether the AAR's
            // resources are used.
            boolean main = scope.getName().equals("compile") || scope.getName().equals("provided");
            Path classes = target.resolve(main ? "classes" : "test-classes");
            for (File aar : scope.listFiles((dir, name) -> name.endsWith(".aar"))) {
                // One folder per AAR, named after the file; for example, foo-1.0.aar unpacks to
                // TARGET/aar-res/foo-1.0.
                Path res = target.resolve("aar-res").resolve(aar.getName().replace(".aar", ""));
                try (ZipFile zip = new ZipFile(aar)) {
                    ZipEntry jar = zip.getEntry("classes.jar");
                    if (jar != null) {
                        // An empty prefix copies every file of classes.jar at its own path; a
                        // class that two AARs both contain ends as the copy from the last AAR
                        // read, because unzip replaces existing files.
                        unzip(zip.getInputStream(jar), classes, "");
                    }
                    // Only compile and provided AARs with at least one resource file add
                    // resources; test and runtime AARs give classes only.
                    if (main && zip.stream().anyMatch(e -> e.getName().startsWith("res/") && !e.isDirectory())) {
                        // The whole AAR is read again as a stream for unzip; the "res/" prefix
                        // keeps the entry paths, so files land under res/res/..., which is why the
                        // next line adds the inner res folder.
                        unzip(Files.newInputStream(aar.toPath()), res, "res/");
                        resDirs.add(res.resolve("res").toString());
                        String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes());
                        // The manifest is read as text and the first package attribute is taken;
                        // an AAR without one adds its resources but no extra package.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                        if (m.find()) {
                            // Each package given to --extra-packages gets its own R class, so
                            // library code that uses its own R compiles against the merged ids.
                            packages.add(m.group(1));
                        }
                    }
                }
            }
        }

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -f overwrites earlier output, -m writes R.java under package folders inside -J, and
        // --auto-add-overlay lets the later -S folders add resources that the earlier ones lack.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-J", gen.toString(), "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        // aapt gives priority to the first -S folder that has a resource, so src/main/res
        // overrides the AARs, and the AARs follow in the order listFiles returned them.
        for (String dir : resDirs) {
            aapt.add("-S");
            aapt.add(dir);
        }
        if (!packages.isEmpty()) {
            aapt.add("--extra-packages");
            // aapt takes the packages as one colon-separated list.
            aapt.add(String.join(":", packages));
        }
        aapt.addAll(List.of("-A", "src/main/assets", "-I", frameworkRes, "-F", target.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's output to the build log; waitFor blocks until it ends, and a
        // non-zero exit fails the build.
        int exit = new ProcessBuilder(aapt).inheritIO().start().waitFor();
        if (exit != 0) {
            throw new IllegalStateException("aapt failed with exit code " + exit);
        }

        // Robolectric looks for this file on the test class path under com/android/tools, so
        // writing it into test-classes keeps it out of the main classes.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Absolute paths let the tests find the manifest and resources.ap_ whatever their working
        // directory is.
        Files.writeString(config, "android_merged_manifest=" + Path.of("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=cyritix.droid.mitra\n");

        Path keystore = target.resolve("backend-tls.p12");
        // The && skips keytool when the file is already there, so later builds keep the same
        // certificate; keytool is taken from the JDK that runs this script.
        if (!Files.exists(keystore) && new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", keystore.toString(), "-storepass", "changeit", "-alias", "data.example",
                "-dname", "CN=data.example", "-ext", "SAN=dns:data.example", "-keyalg", "RSA", "-validity", "3650")
                .inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
    }

    /** Writes the entries under prefix of a zip stream into dir, keeping their paths. */
    private static void unzip(InputStream in, Path dir, String prefix) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || !e.getName().startsWith(prefix)) {
                    continue;
                }
                // normalize folds any "." or ".." segments of the entry name into the resulting
                // path.
                Path out = dir.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                // Copying from the ZipInputStream reads only the bytes of the current entry.
                Files.copy(zip, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
