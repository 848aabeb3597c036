// Build helper run by the pom (exec-maven-plugin, generate-sources), as a single-file Java program:
//  1. unpacks each AAR Maven copied into target/aars: classes into target/classes (test AARs: target/test-classes),
//     res/ rewritten into what Debian's aapt (v1) accepts;
//  2. builds a small "android" package with the framework resources newer than framework-res.apk (API 29);
//  3. runs aapt for the app's resources, then writes R (nested classes open) and an R for each library package.
// Usage: java tools/AndroidBuild.java <basedir> <android-all.jar>
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Single-file build step: static helpers only, driven by main, with base and target shared by
 * every method.
 */
public class AndroidBuild {
    /**
     * Package of the app's generated R; the per-library R classes written at the end extend its
     * nested classes.
     */
    static final String APP = "com.videosoft.android.encoder";
    /**
     * Used twice: its resource table is dumped to find what it already defines, and it is passed
     * to aapt with -I as the base framework.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Set by main before any other method runs; every other path is resolved against these two.
     */
    static Path base, target;

    /**
     * Order matters: test AARs go first with null lists, so they contribute classes only; main
     * AARs then fill aarRes and packages, which aapt needs; supplement needs the android-all jar
     * from args[1].
     */
    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]);
        target = base.resolve("target");
        List<Path> aarRes = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        unpack(target.resolve("aars/test"), target.resolve("test-classes"), null, null);
        unpack(target.resolve("aars/main"), target.resolve("classes"), aarRes, packages);
        Path supplement = supplement(Paths.get(args[1]));
        aapt(supplement, aarRes, packages);
    }

    static void unpack(Path dir, Path classes, List<Path> resDirs, Set<String> packages) throws Exception {
        if (!Files.isDirectory(dir)) return;
        Path work = target.resolve("aar");
        List<Path> aars;
        // Sorted file order fixes the merge order: a later AAR's class file overwrites an earlier
        // one of the same path, and a later macro of the same name wins in the map.
        try (Stream<Path> s = Files.list(dir)) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        Map<String, String> macros = new HashMap<>();
        List<Path> rawRes = new ArrayList<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = work.resolve(name);
            // The .done marker means an AAR is not re-extracted while the marker exists, even if
            // the .aar file has changed; deleting target forces it.
            if (!Files.exists(work.resolve(name + ".done"))) {
                deleteTree(out);
                unzip(aar, out, e -> true);
                Files.writeString(work.resolve(name + ".done"), "");
            }
            Files.createDirectories(classes);
            // Only entries passing keepClass are copied, and existing files are replaced.
            if (Files.exists(out.resolve("classes.jar"))) unzip(out.resolve("classes.jar"), classes, AndroidBuild::keepClass);
            if (Files.isDirectory(out.resolve("libs")))
                try (Stream<Path> s = Files.list(out.resolve("libs"))) { for (Path j : (Iterable<Path>) s::iterator) unzip(j, classes, AndroidBuild::keepClass); }
            // Test AARs stop here: no package names and no resources.
            if (resDirs == null) continue;
            Path manifest = out.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                // Takes the first package="..." in the manifest text; a manifest without one adds
                // no package and so gets no R class.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) packages.add(m.group(1));
            }
            if (Files.isDirectory(out.resolve("res"))) {
                rawRes.add(out.resolve("res"));
                collectMacros(out.resolve("res"), macros);
            }
        }
        // Test pass: nothing to rewrite.
        if (resDirs == null) return;
        for (Path res : rawRes) {
            Path fixed = res.getParent().resolve("res-aapt");
            // Same caching as extraction: the rewritten copy is kept while res-aapt.done exists,
            // even if the macro set has since changed.
            if (!Files.exists(res.getParent().resolve("res-aapt.done"))) {
                deleteTree(fixed);
                rewriteRes(res, fixed, macros);
                Files.writeString(res.getParent().resolve("res-aapt.done"), "");
            }
            // aapt gets the rewritten copy, never the raw res folder.
            resDirs.add(fixed);
        }
    }

    /**
     * Drops module descriptors, multi-release version folders and signature files (.SF, .RSA) so
     * they do not land in the merged classes folder.
     */
    static boolean keepClass(String entry) {
        return !entry.endsWith("module-info.class") && !entry.startsWith("META-INF/versions/") && !entry.endsWith(".SF") && !entry.endsWith(".RSA");
    }

    /**
     * Only .xml files whose direct parent folder starts with "values" are scanned. The regex
     * matches a macro element only when its body has no nested tag; the body is trimmed, and a
     * repeated name overwrites the earlier value.
     */
    static void collectMacros(Path res, Map<String, String> macros) throws Exception {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                if (!p.getParent().getFileName().toString().startsWith("values") || !p.toString().endsWith(".xml")) continue;
                Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(Files.readString(p));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
    }

    static String inlineMacros(String text, Map<String, String> macros) {
        for (int i = 0; i < 5 && text.contains("@macro/"); i++) {
            Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            m.appendTail(sb);
            text = sb.toString();
        }
        return text;
    }

    static void rewriteRes(Path res, Path out, Map<String, String> macros) throws Exception {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                if (!Files.isRegularFile(p)) continue;
                Path o = out.resolve(res.relativize(p).toString());
                Files.createDirectories(o.getParent());
                String folder = p.getParent().getFileName().toString();
                if (!p.toString().endsWith(".xml")) { Files.copy(p, o, StandardCopyOption.REPLACE_EXISTING); continue; }
                String text = inlineMacros(Files.readString(p), macros);
                if (folder.startsWith("values")) text = rewriteValues(text);
                else text = text.replace("\"@id/", "\"@+id/");
                Files.writeString(o, text);
            }
        }
    }

    /**
     * Only direct children of the root are examined. macro elements are removed. An <id> element
     * becomes <item type="id">, and a dimen whose text ends in % becomes <item type="dimen"> with
     * the same text. Inside declare-styleable, a repeated attr name is dropped, keeping the first,
     * and attrs named "android:..." lose their format.
     */
    static String rewriteValues(String text) throws Exception {
        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document doc = db.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        Element root = doc.getDocumentElement();
        for (Node n = root.getFirstChild(); n != null; ) {
            // The next sibling is taken before n may be removed or replaced, since a detached node
            // no longer leads to the rest of the list.
            Node next = n.getNextSibling();
            if (n instanceof Element) {
                Element e = (Element) n;
                String tag = e.getTagName();
                if (tag.equals("macro")) root.removeChild(e);
                else if (tag.equals("id")) {
                    Element item = doc.createElement("item");
                    item.setAttribute("type", "id");
                    item.setAttribute("name", e.getAttribute("name"));
                    root.replaceChild(item, e);
                } else if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) {
                    Element item = doc.createElement("item");
                    item.setAttribute("type", "dimen");
                    item.setAttribute("name", e.getAttribute("name"));
                    item.setTextContent(e.getTextContent());
                    root.replaceChild(item, e);
                } else if (tag.equals("declare-styleable")) {
                    Set<String> seen = new HashSet<>();
                    // Same pattern one level down: cn is read before c may be removed.
                    for (Node c = e.getFirstChild(); c != null; ) {
                        Node cn = c.getNextSibling();
                        if (c instanceof Element && ((Element) c).getTagName().equals("attr")) {
                            Element a = (Element) c;
                            String name = a.getAttribute("name");
                            if (!seen.add(name)) e.removeChild(a);
                            else if (name.startsWith("android:")) a.removeAttribute("format");
                        }
                        c = cn;
                    }
                }
            }
            n = next;
        }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(doc), new StreamResult(w));
        return w.toString();
    }

    // Framework resources of android-all's android.R that framework-res.apk (API 29) lacks, with their real ids.
    static Path supplement(Path androidAll) throws Exception {
        // Built once: an existing supplement APK is returned as is, even if android-all has
        // changed.
        Path apk = target.resolve("android-supplement.apk");
        if (Files.exists(apk)) return apk;
        Map<String, Integer> known = new HashMap<>();
        Map<String, Integer> typeIds = new HashMap<>();
        Map<String, Integer> maxEntry = new HashMap<>();
        // Each spec line gives an id 0xPPTTEEEE: known records "type/name", typeIds the type byte
        // TT, and maxEntry the highest entry EEEE per type. Example: 0x01040012 for a string gives
        // type 0x04 and entry 0x12.
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        Pattern spec = Pattern.compile("spec resource 0x([0-9a-f]{8}) android:([a-z-]+)/(\\S+?):");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = spec.matcher(line);
                if (!m.find()) continue;
                // Parsed as a long, so an eight-digit value above Integer.MAX_VALUE does not
                // throw; the cast keeps the low 32 bits.
                int id = (int) Long.parseLong(m.group(1), 16);
                known.put(m.group(2) + "/" + m.group(3), id);
                typeIds.put(m.group(2), (id >> 16) & 0xff);
                maxEntry.merge(m.group(2), id & 0xffff, Math::max);
            }
        }
        p.waitFor();
        Path dir = target.resolve("android-supplement");
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        // The package is "android", so these resources sit in the framework's namespace next to
        // framework-res.apk.
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        StringBuilder values = new StringBuilder("<resources>\n"), pub = new StringBuilder("<resources>\n");
        // The platform class loader is the parent, so android.R comes from the given jar and not
        // from this program's classpath.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, ClassLoader.getPlatformClassLoader())) {
            for (String type : List.of("attr", "color", "dimen", "drawable", "string", "integer", "bool", "id", "array", "fraction", "plurals")) {
                // A type that framework-res.apk does not have is skipped, because there is no type
                // byte to match against.
                if (!typeIds.containsKey(type)) continue;
                Set<Integer> used = new HashSet<>();
                Class<?> c = Class.forName("android.R$" + type, false, cl);
                for (Field f : c.getFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                    int id = f.getInt(null);
                    // A field is kept only if its type byte matches the framework's for that type
                    // and framework-res.apk lacks that name. Each kept field gets a placeholder
                    // value and a public entry that pins its exact id.
                    if (((id >> 16) & 0xff) != typeIds.get(type) || known.containsKey(type + "/" + f.getName())) continue;
                    used.add(id & 0xffff);
                    values.append(placeholder(type, f.getName()));
                    pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, f.getName(), id));
                }
                // Adds one padding entry just past the framework's highest entry of the type,
                // unless a kept field already uses that slot. Example: highest string entry 0x12
                // gives zz_padding_string at 0x01040013.
                int pad = maxEntry.get(type) + 1;
                if (!used.contains(pad)) {
                    values.append(placeholder(type, "zz_padding_" + type));
                    pub.append(String.format("  <public type=\"%s\" name=\"zz_padding_%s\" id=\"0x%08x\"/>\n", type, type, 0x01000000 | (typeIds.get(type) << 16) | pad));
                }
            }
        }
        Files.writeString(dir.resolve("res/values/values.xml"), values.append("</resources>\n").toString());
        Files.writeString(dir.resolve("res/values/public.xml"), pub.append("</resources>\n").toString());
        // -x makes aapt give the package id 0x01, the framework's, so the pinned public ids can
        // hold.
        run("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(), "-S", dir.resolve("res").toString(), "-F", apk.toString());
        return apk;
    }

    /**
     * Values exist only to give aapt something to compile; the names and pinned ids are what
     * matter. The default branch serves plurals, the last type in the list.
     */
    static String placeholder(String type, String name) {
        switch (type) {
            case "attr": return "  <attr name=\"" + name + "\"/>\n";
            case "color": return "  <color name=\"" + name + "\">#ff000000</color>\n";
            case "dimen": return "  <dimen name=\"" + name + "\">0dp</dimen>\n";
            case "drawable": return "  <drawable name=\"" + name + "\">#00000000</drawable>\n";
            case "string": return "  <string name=\"" + name + "\">" + name + "</string>\n";
            case "integer": return "  <integer name=\"" + name + "\">0</integer>\n";
            case "bool": return "  <bool name=\"" + name + "\">false</bool>\n";
            case "id": return "  <item type=\"id\" name=\"" + name + "\"/>\n";
            case "array": return "  <array name=\"" + name + "\"/>\n";
            case "fraction": return "  <fraction name=\"" + name + "\">100%</fraction>\n";
            default: return "  <plurals name=\"" + name + "\"><item quantity=\"other\">" + name + "</item></plurals>\n";
        }
    }

    static void aapt(Path supplement, List<Path> aarRes, Set<String> packages) throws Exception {
        // aapt v1 has no res/navigation: graphs go in as res/xml, and R gets a navigation class with the same ids.
        Path appRes = target.resolve("app-res");
        // The app's res is copied fresh on every run. Navigation files move into xml with
        // "@navigation/" turned into "@xml/" in every XML file. In non-values XML, "@id/" becomes
        // "@+id/" as in rewriteRes; no macros are inlined here.
        deleteTree(appRes);
        List<String> graphs = new ArrayList<>();
        Path src = base.resolve("src/main/res");
        if (Files.isDirectory(src)) try (Stream<Path> s = Files.walk(src)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                if (!Files.isRegularFile(p)) continue;
                String folder = p.getParent().getFileName().toString();
                if (folder.equals("navigation")) graphs.add(p.getFileName().toString().replaceAll("\\.xml$", ""));
                Path o = appRes.resolve(folder.equals("navigation") ? "xml" : folder).resolve(p.getFileName().toString());
                Files.createDirectories(o.getParent());
                if (p.toString().endsWith(".xml")) {
                    String text = Files.readString(p).replace("@navigation/", "@xml/");
                    if (!folder.startsWith("values")) text = text.replace("\"@id/", "\"@+id/");
                    Files.writeString(o, text);
                } else Files.copy(p, o, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Path rDir = target.resolve("generated-sources/r");
        deleteTree(rDir);
        Files.createDirectories(rDir);
        // -m with -J writes R.java into rDir. --auto-add-overlay lets later -S folders add
        // resources the first lacks instead of failing. The supplement is included before the
        // framework APK.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", supplement.toString(), "-I", FRAMEWORK,
                "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        // The app's own folder comes first among the -S folders, so its resources take precedence
        // over same-named ones from AARs, which follow in sorted AAR order.
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Path r : aarRes) { cmd.add("-S"); cmd.add(r.toString()); }
        run(cmd.toArray(new String[0]));

        // Assumes the manifest's package is APP; otherwise this R.java is not where it is read
        // from.
        Path rJava = rDir.resolve(APP.replace('.', '/')).resolve("R.java");
        // Dropping final from the nested classes lets the per-library R classes below extend them;
        // the int fields stay final.
        String r = Files.readString(rJava).replace("public static final class ", "public static class ");
        StringBuilder nav = new StringBuilder("    public static class navigation {\n");
        for (String g : graphs) {
            // The search starts at "class xml" so the graph's name matches its xml entry and not a
            // same-named resource of an earlier type. That class exists whenever there is a graph,
            // since graphs were packaged as res/xml.
            Matcher m = Pattern.compile("public static final int " + Pattern.quote(g) + "=(0x[0-9a-f]+);").matcher(r.substring(r.indexOf("class xml")));
            if (m.find()) nav.append("        public static final int ").append(g).append("=").append(m.group(1)).append(";\n");
        }
        // The navigation class goes just before R's last closing brace.
        r = r.substring(0, r.lastIndexOf('}')) + nav.append("    }\n}\n");
        Files.writeString(rJava, r);
        // Collected after navigation was added, so the library R classes get it too.
        List<String> nested = new ArrayList<>();
        Matcher m = Pattern.compile("public static class (\\w+) \\{").matcher(r);
        while (m.find()) nested.add(m.group(1));
        // This package gets an R even though no AAR manifest supplies it.
        packages.add("com.google.maps.android");
        for (String pkg : packages) {
            if (pkg.equals(APP)) continue;
            StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            // Each nested class is empty and extends the app's, so library code naming, for
            // example, pkg.R.layout.x reaches the app's inherited constant and every package
            // shares one set of ids.
            for (String n : nested) sb.append("    public static final class ").append(n).append(" extends ").append(APP).append(".R.").append(n).append(" {}\n");
            Path out = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.append("}\n").toString());
        }
    }

    static void run(String... cmd) throws Exception {
        // inheritIO shows aapt's output directly; a non-zero exit stops the build with an
        // exception.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd).substring(0, 200));
    }

    /**
     * Directory entries and entries rejected by keep are skipped. After normalizing, an entry
     * whose path would leave out, such as "../x", is skipped as well. Existing files are
     * overwritten.
     */
    static void unzip(Path zip, Path out, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (e.isDirectory() || !keep.test(e.getName())) continue;
                Path o = out.resolve(e.getName()).normalize();
                if (!o.startsWith(out)) continue;
                Files.createDirectories(o.getParent());
                Files.copy(z, o, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Reverse order puts children before their parents, so every directory is empty when it is
     * deleted; a missing path does nothing.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) { for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q); }
    }
}
