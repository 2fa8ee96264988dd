/*
 * Rebuilds the Android resources for a Maven project, but only when its inputs have changed since
 * the last complete run. main first compares the newest modification time of those inputs, found
 * by newest, against a stamp file. It then explodes each AAR through explode and unzip, and pulls
 * package names, application bodies and permission tags out of each library manifest with the
 * regexes. These are spliced into the app manifest, which is handed to an aapt process along with
 * every resource directory. The outputs are then recorded in a properties file, and the stamp is
 * written last, so a failed run is retried in full.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven before compiling: explodes the libraries' AARs (copied to target/aars by
 * the dependency plugin) into the class paths, merges their manifest entries into the app's
 * manifest, runs Debian's aapt to make R and the resource table, and tells Robolectric where they
 * are. Usage: java build/AndroidBuild.java PROJECT_DIR
 */
public class AndroidBuild {
    /**
     * Passed to aapt with -I, as the platform resources that app and library resources may
     * reference.
     */
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    /**
     * Group 2 is the text between the tags, or null for a self-closing element. DOTALL lets it
     * span lines, and the greedy (.*) runs to the last closing tag.
     */
    private static final Pattern APPLICATION = Pattern.compile("<application[^>]*?(/>|>(.*)</application>)", Pattern.DOTALL);
    /**
     * Only self-closing tags match, and each match is kept exactly as written.
     */
    private static final Pattern PERMISSION = Pattern.compile("<uses-permission[^>]*/>");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = base.resolve("target");
        Path work = target.resolve("android");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path res = base.resolve("src/main/res");
        Path stamp = work.resolve("stamp");
        // Every file under these paths, directories included, must be strictly older than the
        // stamp to skip the build. For example, a newest input at 1000 ms and a stamp at 1500 ms
        // return early, while equal times rebuild.
        if (Files.exists(stamp) && newest(base.resolve("build"), res, manifest, target.resolve("aars"))
                < Files.getLastModifiedTime(stamp).toMillis()) {
            System.out.println("Android resources are up to date");
            return;
        }

        // The sorted order keeps the -S order and the merged entries the same from run to run.
        List<Path> mainAars = list(target.resolve("aars/main"));
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        // Insertion order is kept and duplicates are dropped; permissions count as duplicates only
        // when their tag text is identical.
        Set<String> packages = new LinkedHashSet<>();
        StringBuilder entries = new StringBuilder();
        Set<String> permissions = new LinkedHashSet<>();
        List<String> command = new ArrayList<>();
        // Resource directories given with -S are searched left to right and the first match wins,
        // so the app's res overrides library res. --auto-add-overlay lets the later directories
        // add resources the app lacks.
        command.add("aapt");
        command.add("package");
        command.add("-f");
        command.add("-m");
        command.add("--auto-add-overlay");
        command.add("--no-version-vectors");
        command.add("-S");
        command.add(res.toString());
        for (Path aar : mainAars) {
            // Each AAR gets its own directory named after its file, while all of their classes
            // share target/classes.
            Path dir = work.resolve("aars").resolve(aar.getFileName().toString());
            explode(aar, dir, target.resolve("classes"));
            // Comments are stripped first, so commented-out packages, entries or permissions are
            // not picked up.
            String libraryManifest = new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), StandardCharsets.UTF_8)
                    .replaceAll("(?s)<!--.*?-->", "");
            Matcher matcher = PACKAGE.matcher(libraryManifest);
            if (matcher.find()) packages.add(matcher.group(1));
            matcher = APPLICATION.matcher(libraryManifest);
            if (matcher.find() && matcher.group(2) != null) entries.append(matcher.group(2));
            matcher = PERMISSION.matcher(libraryManifest);
            while (matcher.find()) permissions.add(matcher.group());
            if (Files.isDirectory(dir.resolve("res"))) {
                command.add("-S");
                command.add(dir.resolve("res").toString());
            }
        }
        // A test AAR whose file name is also among the main AARs is skipped, since its classes
        // were already unzipped into target/classes.
        for (Path aar : list(target.resolve("aars/test"))) {
            if (!mainNames.contains(aar.getFileName().toString())) {
                explode(aar, work.resolve("test-aars").resolve(aar.getFileName().toString()), target.resolve("test-classes"));
            }
        }

        String appManifest = new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8);
        // A missing package attribute stops the build through matchOrFail.
        String appPackage = matchOrFail(PACKAGE, appManifest);
        for (String permission : permissions) {
            // The tag is reduced to its android:name value, and the permission is added only when
            // that name appears nowhere in the app manifest. For example, a tag naming
            // android.permission.INTERNET is skipped if the app already mentions it.
            if (!appManifest.contains(permission.replaceAll(".*android:name=\"([^\"]+)\".*", "$1"))) {
                appManifest = appManifest.replace("<application", permission + "\n    <application");
            }
        }
        // The placeholder is replaced after the library entries are inserted, so placeholders
        // inside those entries become the app package too.
        appManifest = appManifest.replace("</application>", entries + "\n    </application>")
                .replace("${applicationId}", appPackage);
        Path merged = work.resolve("AndroidManifest.xml");
        Files.write(merged, appManifest.getBytes(StandardCharsets.UTF_8));

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        Path apk = work.resolve("resources.ap_");
        // Only library packages go to --extra-packages, joined with colons, so an R class is also
        // generated under each of them.
        packages.remove(appPackage);
        command.addAll(List.of("-M", merged.toString(), "-I", FRAMEWORK, "--extra-packages", String.join(":", packages),
                "-J", gen.toString(), "-F", apk.toString()));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            command.add("-A");
            command.add(assets.toString());
        }
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A nonzero exit throws before the config and stamp are written, so the next run starts
        // over.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", command));
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, ("android_merged_manifest=" + merged + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=" + appPackage + "\n").getBytes(StandardCharsets.UTF_8));
        // Written last: its modification time is what the up-to-date check compares against.
        Files.write(stamp, new byte[0]);
    }

    private static String matchOrFail(Pattern pattern, String text) {
        Matcher matcher = pattern.matcher(text);
        if (!matcher.find()) throw new IllegalStateException("no match for " + pattern);
        return matcher.group(1);
    }

    /**
     * A missing directory yields an empty list; otherwise the .aar files are returned sorted by
     * path.
     */
    private static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /**
     * Returns the largest modification time in milliseconds over every existing path, walked
     * recursively, or 0 when none of the paths exist.
     */
    private static long newest(Path... paths) throws IOException {
        long newest = 0;
        for (Path path : paths) {
            if (!Files.exists(path)) continue;
            try (Stream<Path> files = Files.walk(path)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    newest = Math.max(newest, Files.getLastModifiedTime(file).toMillis());
                }
            }
        }
        return newest;
    }

    /** Unzips an AAR into dir, and its classes.jar and libs/*.jar into classes. */
    private static void explode(Path aar, Path dir, Path classes) throws IOException {
        unzip(Files.newInputStream(aar), dir);
        // The libs jars come before classes.jar, so when entries clash the copy from classes.jar
        // is written last and is the one kept.
        List<Path> jars = new ArrayList<>(list(dir.resolve("libs"), ".jar"));
        jars.add(dir.resolve("classes.jar"));
        for (Path jar : jars) {
            if (Files.exists(jar)) unzip(Files.newInputStream(jar), classes);
        }
    }

    private static List<Path> list(Path dir, String suffix) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(p -> p.toString().endsWith(suffix)).collect(Collectors.toList());
        }
    }

    /**
     * Closing the ZipInputStream also closes in, including the stream opened in explode.
     */
    private static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // normalize resolves ".." segments, so the startsWith check sees where the entry
                // would really land.
                Path out = dir.resolve(entry.getName()).normalize();
                // Directory entries are skipped because parents are created on demand below.
                // Entries landing outside dir are skipped, and so is META-INF, which keeps jar
                // manifests and signatures out of the class directories.
                if (entry.isDirectory() || !out.startsWith(dir) || entry.getName().startsWith("META-INF/")) continue;
                Files.createDirectories(out.getParent());
                // Copies only the current entry, because the ZipInputStream reports end of stream
                // at the entry's end.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
