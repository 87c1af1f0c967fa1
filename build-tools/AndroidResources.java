/*
 * Runs one pass over the AAR list and then a single aapt run. Each AAR gets a cache folder under
 * WORK/aar holding its copied res tree, a newer-attrs list and a done marker. Once done exists,
 * later runs reuse that folder and its list instead of copying and rewriting again. fixResources
 * has to run before aapt, because aapt rejects the unrewritten XML, and restoreNewerAttrs after
 * it, because it edits the R.java files aapt writes. The properties file is written last, and only
 * when aapt succeeds.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The project's Android step for a Maven build (run by antrun in generate-sources).
 * Usage: java AndroidResources.java CLASSES WORK GEN MANIFEST RES ASSETS R_PACKAGE SKIP_PACKAGES AAR1:AAR2:...
 * 1. explodes classes.jar and libs/*.jar of each AAR into CLASSES (kept: *.kotlin_module, which kotlinc needs);
 * 2. copies each AAR's res/ into WORK, changed so that Debian's aapt (v1, API 29 framework) reads it;
 * 3. runs aapt: R.java into GEN for R_PACKAGE and each library package (but SKIP_PACKAGES, whose R the sources hold),
 *    and WORK/resources.ap_ with the compiled resources, manifest and assets;
 * 4. writes WORK/test_config.properties, which tells Robolectric where that package is.
 */
public class AndroidResources {
    /**
     * aapt resolves android: attributes and resources against this APK, passed with -I.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] a) throws Exception {
        Path classes = Paths.get(a[0]), work = Paths.get(a[1]), gen = Paths.get(a[2]);
        Path manifest = Paths.get(a[3]), res = Paths.get(a[4]), assets = Paths.get(a[5]);
        String rPackage = a[6];
        // Comma-separated packages whose R the project's sources already declare; they are kept
        // out of --extra-packages.
        Set<String> skip = new HashSet<>(Arrays.asList(a[7].split(",")));
        Files.createDirectories(classes);
        List<Path> resDirs = new ArrayList<>();
        // A TreeSet keeps the library packages sorted and unique, so two AARs with the same
        // package add it only once to --extra-packages.
        Set<String> packages = new TreeSet<>();
        // Styleable names, gathered over all AARs, from which android:lStar was stripped;
        // restoreNewerAttrs puts the attribute back into their R arrays.
        Set<String> newerAttrs = new TreeSet<>();
        // Counts only class files written in this run, since explode skips files already present;
        // a rerun over a filled CLASSES folder can report 0.
        int files = 0;
        // The last argument is split on the platform path separator (':' on Unix); entries that
        // are not .aar files, such as plain jars, are ignored.
        for (String p : a[8].split(File.pathSeparator)) {
            if (!p.endsWith(".aar")) continue;
            // Cache folder named after the AAR file, e.g. foo.aar gives WORK/aar/foo.
            Path dir = work.resolve("aar").resolve(Paths.get(p).getFileName().toString().replace(".aar", ""));
            try (ZipFile aar = new ZipFile(p)) {
                for (ZipEntry e : Collections.list(aar.entries())) {
                    String n = e.getName();
                    // Classes are exploded on every run and before the resource check, so AARs
                    // without resources still contribute their code.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        files += explode(aar.getInputStream(e), classes);
                    }
                }
                // An AAR with no resource files stops here: it adds no res folder, no package and
                // no cache folder.
                if (aar.stream().noneMatch(e -> e.getName().startsWith("res/") && !e.isDirectory())) continue;
                String m = new String(aar.getInputStream(aar.getEntry("AndroidManifest.xml")).readAllBytes(), StandardCharsets.UTF_8);
                Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                // If the manifest has no package attribute, or the package is skipped, the res
                // folder is still compiled but gets no R of its own.
                if (pm.find() && !skip.contains(pm.group(1))) packages.add(pm.group(1));
                resDirs.add(dir.resolve("res"));
                // The marker is written after newer-attrs, so a run cut short between the two
                // redoes the whole AAR.
                if (Files.exists(dir.resolve("done"))) {
                    newerAttrs.addAll(Files.readAllLines(dir.resolve("newer-attrs")));
                    continue;
                }
                for (ZipEntry e : Collections.list(aar.entries())) {
                    if (!e.getName().startsWith("res/") || e.isDirectory()) continue;
                    Path t = dir.resolve(e.getName()).normalize();
                    Files.createDirectories(t.getParent());
                    // REPLACE_EXISTING lets files left by an interrupted earlier run, which wrote
                    // no done marker, be overwritten.
                    Files.copy(aar.getInputStream(e), t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            List<String> lost = fixResources(dir.resolve("res"));
            newerAttrs.addAll(lost);
            // One styleable name per line; an empty list writes an empty file, which reads back as
            // no lines.
            Files.writeString(dir.resolve("newer-attrs"), String.join("\n", lost));
            Files.writeString(dir.resolve("done"), "");
        }
        System.out.println("AndroidResources: " + files + " library class files, " + resDirs.size() + " library res folders");

        Files.createDirectories(gen);
        // -f overwrites earlier output, -m creates the package folders under GEN, and
        // --auto-add-overlay adds resources found only in later -S folders instead of rejecting
        // them.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-J", gen.toString(), "-M", manifest.toString(), "-I", FRAMEWORK,
                "--custom-package", rPackage, "-F", work.resolve("resources.ap_").toString()));
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        // The app's own res is passed before the library folders; aapt gives the first -S folder
        // with a match precedence, so app resources override library ones.
        if (Files.isDirectory(res)) cmd.addAll(List.of("-S", res.toString()));
        for (Path d : resDirs) cmd.addAll(List.of("-S", d.toString()));
        // Each listed package gets its own R.java carrying the same ids.
        if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        Process proc = new ProcessBuilder(cmd).inheritIO().start();
        // A failing aapt stops the build here, before any R.java is edited or the test config is
        // written.
        if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Must follow aapt, because aapt rewrites every R.java on each run.
        restoreNewerAttrs(gen, newerAttrs);

        Properties config = new Properties();
        // Absolute paths keep the properties valid whatever folder the tests run from.
        config.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
        config.setProperty("android_merged_resources", res.toAbsolutePath().toString());
        config.setProperty("android_merged_assets", assets.toAbsolutePath().toString());
        config.setProperty("android_resource_apk", work.resolve("resources.ap_").toAbsolutePath().toString());
        config.setProperty("android_custom_package", rPackage);
        try (Writer w = Files.newBufferedWriter(work.resolve("test_config.properties"))) {
            config.store(w, null);
        }
    }

    /**
     * Returns how many files it wrote. Entries whose normalized path leaves out are skipped, and
     * so are files that already exist, so the first jar to supply a path wins.
     */
    static int explode(InputStream in, Path out) throws IOException {
        int files = 0;
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry je; (je = jar.getNextEntry()) != null; ) {
                String jn = je.getName();
                if (je.isDirectory() || jn.endsWith("module-info.class")) continue;
                if (jn.startsWith("META-INF/") && !jn.endsWith(".kotlin_module")) continue;
                Path t = out.resolve(jn).normalize();
                if (!t.startsWith(out) || Files.exists(t)) continue;
                Files.createDirectories(t.getParent());
                // Files.copy reads only the current entry and leaves the ZipInputStream open for
                // getNextEntry.
                Files.copy(jar, t);
                files++;
            }
        }
        return files;
    }

    /** android:lStar (API 31) as the run-time framework numbers it; aapt's API 29 framework lacks it. */
    static final int LSTAR = 16844359;

    /** Puts android:lStar back into the styleables that lost it, so that the libraries' R fields exist. */
    static void restoreNewerAttrs(Path gen, Set<String> styleables) throws IOException {
        // Nothing was stripped, so the generated files are left untouched.
        if (styleables.isEmpty()) return;
        List<Path> rs;
        // Each R.java in GEN, the app's and one per extra package, holds its own copy of the
        // styleable arrays, so every one is edited.
        try (Stream<Path> s = Files.walk(gen)) { rs = s.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList()); }
        for (Path r : rs) {
            String t = Files.readString(r);
            for (String name : styleables) {
                // Group 2 is the comma-separated id list; a styleable absent from this R.java is
                // skipped.
                Matcher m = Pattern.compile("(public static final int\\[\\] " + name + " = \\{)([^}]*)\\}").matcher(t);
                if (!m.find()) continue;
                List<String> ids = new ArrayList<>(Arrays.asList(m.group(2).trim().split("\\s*,\\s*")));
                int at = 0;
                while (at < ids.size() && Long.decode(ids.get(at)) < LSTAR) at++;
                ids.add(at, "0x" + Integer.toHexString(LSTAR));
                t = t.substring(0, m.start()) + m.group(1) + String.join(", ", ids) + "}" + t.substring(m.end());
                // Index fields at or past the insertion point move up by one so each still points
                // at its own id; in the example an index 1 becomes 2 and an index 0 stays.
                Matcher f = Pattern.compile("(public static final int " + name + "_\\w+ = )(\\d+);").matcher(t);
                StringBuilder out = new StringBuilder();
                while (f.find()) {
                    int index = Integer.parseInt(f.group(2));
                    f.appendReplacement(out, f.group(1) + (index >= at ? index + 1 : index) + ";");
                }
                f.appendTail(out);
                // The new index field, holding at, is declared directly above the array.
                t = out.toString().replace("public static final int[] " + name + " = {",
                        "public static final int " + name + "_android_lStar = " + at + ";\n        public static final int[] " + name + " = {");
            }
            Files.writeString(r, t);
        }
    }

    /** What aapt v1 cannot read: macros, <id> tags, android: attrs redeclared with a format, API 30+ folders,
     *  forward @id references, percent dimens, and android:lStar (API 31). */
    static List<String> fixResources(Path res) throws IOException {
        List<String> lostLStar = new ArrayList<>();
        List<Path> all;
        try (Stream<Path> s = Files.walk(res)) { all = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
        // The first pass gathers macros from every XML file, so a reference resolves even when its
        // macro is defined in another file; a later macro with the same name replaces an earlier
        // one.
        for (Path f : all) {
            if (!f.toString().endsWith(".xml")) continue;
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        Pattern newer = Pattern.compile("-v(\\d+)$");
        for (Path f : all) {
            String folder = f.getParent().getFileName().toString();
            Matcher v = newer.matcher(folder);
            // Example: files in values-v31 and values-night-v30 are deleted, non-XML ones
            // included, while values-v29 is kept.
            if (v.find() && Integer.parseInt(v.group(1)) >= 30) { Files.delete(f); continue; }
            if (!f.toString().endsWith(".xml")) continue;
            String t = Files.readString(f), o = t;
            // Macro definitions are removed, and a reference is replaced only where a < or a quote
            // follows it, that is, where it ends element text or an attribute value.
            t = macro.matcher(t).replaceAll("");
            for (Map.Entry<String, String> e : macros.entrySet()) t = t.replace("@macro/" + e.getKey() + "<", e.getValue() + "<").replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"");
            t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            t = t.replaceAll("<id name=\"([^\"]+)\">\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            // Handles both attribute orders, since format may come before or after name.
            t = t.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
            t = t.replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1");
            // Example: <dimen name="w">50%</dimen> becomes an item of type dimen with format
            // fraction holding 50%.
            t = t.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            // Names are recorded before the lStar lines below are stripped; only styleables whose
            // name is made of word characters match.
            Matcher styleable = Pattern.compile("<declare-styleable name=\"(\\w+)\">(.*?)</declare-styleable>", Pattern.DOTALL).matcher(t);
            while (styleable.find()) if (styleable.group(2).contains("<attr name=\"android:lStar\"")) lostLStar.add(styleable.group(1));
            // Strips lStar in three forms, together with the whitespace before it: attr
            // references, style items and XML attributes.
            t = t.replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "");
            t = t.replaceAll("\\s*<item name=\"android:lStar\">[^<]*</item>", "");
            t = t.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
            // @+id/ declares the id where it is used, so a reference to an id defined later no
            // longer fails.
            if (folder.startsWith("layout") || folder.startsWith("menu")) t = t.replace("\"@id/", "\"@+id/");
            // Unchanged files are not rewritten, so their timestamps stay as they were.
            if (!t.equals(o)) Files.writeString(f, t);
        }
        return lostLStar;
    }
}
