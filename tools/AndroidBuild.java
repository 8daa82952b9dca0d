// Android build step that Maven runs in generate-sources (java tools/AndroidBuild.java):
// unpacks the AndroidX AARs that maven-dependency-plugin copied into target/aars (their classes
// into target/classes, Robolectric's test AARs from target/test-aars into target/test-classes),
// packs the resources and assets with Debian's aapt, fails when the committed R.java disagrees with
// aapt's ids, writes each AAR's R class with the final ids, and writes the properties file that
// Robolectric reads.
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The steps in main must run in this order. Every AAR is unpacked and its res folder fixed before
 * aapt runs, because aapt reads those folders as extra -S inputs. The library R classes can only
 * be written after aapt's R.txt supplies the final ids.
 */
public class AndroidBuild {
    static final Path TARGET = Path.of("target");
    static final String APP_R = "src/main/java/com/example/mansecalendar/R.java";
    static final Pattern R_CLASS = Pattern.compile("class (\\w+)");
    /**
     * checkAppR pairs these two patterns line by line. A field that is not on one line with a
     * lowercase hex value is not matched, so it is not checked.
     */
    static final Pattern R_FIELD = Pattern.compile("int (\\w+) = (0x[0-9a-f]+);");

    public static void main(String[] args) throws Exception {
        // The list stays mutable because each AAR's res folder is appended to it. -m places R.java
        // under package folders in target/aapt, and --output-text-symbols writes target/R.txt.
        // --auto-add-overlay lets a later -S folder add resources the earlier ones lack.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", "target/app.ap_", "-J", "target/aapt", "--output-text-symbols", "target",
                "-A", "src/main/assets", "-S", "src/main/res"));
        // Keyed by package, so the R classes are written in package order. A second AAR with the
        // same package replaces the first one's R.txt.
        Map<String, Path> libraryRTxt = new TreeMap<>();
        for (Path aar : list(TARGET.resolve("aars"))) {
            Path dir = TARGET.resolve("aar").resolve(aar.getFileName().toString().replace(".aar", ""));
            unzip(Files.newInputStream(aar), dir);
            unpackClasses(dir, TARGET.resolve("classes"));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                // The values files are rewritten in place before aapt ever reads them.
                fixValues(res);
                aapt.add("-S");
                aapt.add(res.toString());
            }
            Path rTxt = dir.resolve("R.txt");
            // A missing or empty R.txt leaves nothing to renumber. The package comes from the AAR
            // manifest's package attribute, and without one no R class is written for that AAR.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) libraryRTxt.put(m.group(1), rTxt);
            }
        }
        // Test AARs only add classes; their resources never reach aapt.
        for (Path aar : list(TARGET.resolve("test-aars"))) {
            Path dir = TARGET.resolve("aar").resolve(aar.getFileName().toString().replace(".aar", ""));
            unzip(Files.newInputStream(aar), dir);
            unpackClasses(dir, TARGET.resolve("test-classes"));
        }

        Files.createDirectories(TARGET.resolve("aapt"));
        // inheritIO puts aapt's messages in the build log. A non-zero exit stops the build before
        // any R file is checked or written.
        Process p = new ProcessBuilder(aapt).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Keys look like "id btnCalculate" and map to values such as "0x7f080001".
        Map<String, String> ids = readIds(TARGET.resolve("R.txt"));
        checkAppR(ids);
        for (Map.Entry<String, Path> lib : libraryRTxt.entrySet()) writeLibraryR(lib.getKey(), lib.getValue(), ids);

        // Robolectric reads these three keys from this path on the test classpath to find the
        // manifest, the packed resources and the app package.
        Path config = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + Path.of("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + TARGET.resolve("app.ap_").toAbsolutePath()
                + "\nandroid_custom_package=com.example.mansecalendar\n");
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing folder yields no AARs, so aapt still runs on the app's own resources.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting keeps both the -S order and the unpacking order the same on every run.
            return s.filter(f -> f.toString().endsWith(".aar")).sorted().toList();
        }
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // normalize folds away "..", so an entry such as ../x resolves outside dir and is
                // refused.
                if (!out.startsWith(dir)) throw new IOException("bad entry " + e.getName());
                if (e.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                // REPLACE_EXISTING lets reruns succeed. A class unpacked later overwrites one with
                // the same path from an earlier jar.
                Files.copy(zip, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** classes.jar and libs/*.jar of an unpacked AAR, extracted into a class output folder. */
    static void unpackClasses(Path aarDir, Path classes) throws IOException {
        // classes.jar comes first and the libs jars after it, so the libs copies win on clashes.
        // An AAR without classes.jar is skipped by the exists check.
        List<Path> jars = new ArrayList<>(List.of(aarDir.resolve("classes.jar")));
        if (Files.isDirectory(aarDir.resolve("libs"))) try (Stream<Path> s = Files.list(aarDir.resolve("libs"))) {
            s.forEach(jars::add);
        }
        for (Path jar : jars) {
            if (Files.exists(jar)) unzip(Files.newInputStream(jar), classes);
        }
    }

    /** aapt 1 reads neither <id name=".."/> in values files nor API 31's android:lStar. */
    static void fixValues(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            // Only files whose own folder name starts with "values" are touched, such as values or
            // values-v21. Folders like drawable are never edited.
            for (Path f : s.filter(f -> f.getParent().getFileName().toString().startsWith("values")).toList()) {
                String xml = Files.readString(f);
                // For example, <id name="x"/> becomes <item type="id" name="x"/>, and any
                // declaration of the android:lStar attribute is removed.
                String fixed = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
                // Writing only when something changed leaves files that are already fixed
                // untouched on a rerun.
                if (!fixed.equals(xml)) Files.writeString(f, fixed);
            }
        }
    }

    /** "type name" to value, from aapt's R.txt. */
    static Map<String, String> readIds(Path rTxt) throws IOException {
        Map<String, String> ids = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            // The limit of 4 keeps an array's braces and commas whole in f[3]. Those "int[]" lines
            // are then skipped. A styleable index line such as "int styleable Foo_bar 0" is kept
            // with its index "0" as the value.
            String[] f = line.split(" ", 4);
            if (f[0].equals("int")) ids.put(f[1] + " " + f[2], f[3]);
        }
        return ids;
    }

    static void checkAppR(Map<String, String> ids) throws IOException {
        // type holds the last nested class seen. Each field line is looked up under that class's
        // name.
        String type = null;
        List<String> wrong = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of(APP_R))) {
            Matcher c = R_CLASS.matcher(line);
            Matcher f = R_FIELD.matcher(line);
            if (c.find()) type = c.group(1);
            else if (f.find()) {
                String actual = ids.get(type + " " + f.group(1));
                // Fields aapt does not know are ignored. Every mismatch is collected first, so one
                // failure lists all of them.
                if (actual != null && !actual.equals(f.group(2))) wrong.add(type + "." + f.group(1) + " is " + actual);
            }
        }
        if (!wrong.isEmpty()) throw new IllegalStateException("R.java disagrees with the resources: " + wrong);
    }

    /**
     * The AAR's own symbols with the app's ids. Styleable arrays are rebuilt from their attributes'
     * ids (framework ones from the AAR, which aapt's API 29 framework may lack), sorted as aapt sorts.
     */
    static void writeLibraryR(String pkg, Path rTxt, Map<String, String> ids) throws IOException {
        // The TreeMaps write types and arrays sorted by name, so the output is stable.
        Map<String, StringBuilder> types = new TreeMap<>();
        Map<String, String[]> arrays = new TreeMap<>();
        Map<String, Map<String, Integer>> attrs = new TreeMap<>();
        List<String> lines = Files.readAllLines(rTxt);
        for (String line : lines) {
            String[] f = line.split(" ", 4);
            // The first pass collects every array, so the second pass can find a styleable's array
            // wherever its line sits. For example, "{ 0x0101, 0x7f04 }" becomes ["0x0101",
            // "0x7f04"].
            if (f[0].equals("int[]")) arrays.put(f[2], f[3].replaceAll("[{} ]", "").split(","));
        }
        for (String line : lines) {
            String[] f = line.split(" ", 4);
            if (f[0].equals("int[]")) continue;
            if (!f[1].equals("styleable")) {
                types.computeIfAbsent(f[1], t -> new StringBuilder()).append("        public static int ").append(f[2])
                        .append(" = ").append(ids.getOrDefault(f[1] + " " + f[2], f[3])).append(";\n");
                continue;
            }
            String array = null;
            for (String a : arrays.keySet()) {
                // The longest prefix wins. For Foo_Bar_baz with arrays Foo and Foo_Bar, the array
                // is Foo_Bar and the attribute is baz.
                if (f[2].startsWith(a + "_") && (array == null || a.length() > array.length())) array = a;
            }
            String attr = f[2].substring(array.length() + 1);
            // f[3] is the attribute's index in the AAR's array. Framework attributes keep the
            // AAR's id at that index. Other attributes take the app's attr id, falling back to the
            // AAR's.
            String id = attr.startsWith("android_") ? arrays.get(array)[Integer.parseInt(f[3])]
                    : ids.getOrDefault("attr " + attr, arrays.get(array)[Integer.parseInt(f[3])]);
            attrs.computeIfAbsent(array, a -> new LinkedHashMap<>()).put(f[2], Integer.decode(id));
        }
        StringBuilder styleable = new StringBuilder();
        for (String array : arrays.keySet()) {
            List<Map.Entry<String, Integer>> sorted = new ArrayList<>(attrs.getOrDefault(array, Map.of()).entrySet());
            // Entries are sorted by id and then renumbered by position. With ids 0x7f040002 and
            // 0x010100d4, the framework one gets index 0 and the other index 1.
            sorted.sort(Map.Entry.comparingByValue());
            StringBuilder values = new StringBuilder();
            for (int i = 0; i < sorted.size(); i++) {
                // Every id is written as eight hex digits, for example 0x010100d4.
                values.append(i == 0 ? "" : ", ").append(String.format("0x%08x", sorted.get(i).getValue()));
                styleable.append("        public static int ").append(sorted.get(i).getKey()).append(" = ").append(i).append(";\n");
            }
            styleable.append("        public static int[] ").append(array).append(" = { ").append(values).append(" };\n");
        }
        // The styleable class is only emitted when the AAR declares at least one array.
        if (styleable.length() > 0) types.put("styleable", styleable);
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            java.append("    public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("    }\n");
        }
        // The package becomes the folder path, so androidx.core is written to
        // generated-sources/aapt/androidx/core/R.java.
        Path out = TARGET.resolve("generated-sources/aapt/" + pkg.replace('.', '/') + "/R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, java.append("}\n").toString());
    }
}
