/*
 * Keeps an app's committed resource ids when it is linked with aapt v1, by exchanging the two type
 * ids A and B. main first sets B from the attr entries of the committed R.java. The public mode
 * then writes values/public.xml and public_ids.xml through genPublic, which uses realNames and
 * defined. The swap mode, run after aapt, rewrites the ap_ and text files back and checks them
 * with verify. Every rewrite goes through swapId, which reads the static A and B. genPublic writes
 * pinned.txt beside resDir while verify reads it beside the ap_, so both must share one parent
 * directory.
 */
import java.io.*;
import java.nio.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Keeps the ids of a committed R.java when linking with aapt v1 (run with `java tools/ResIds.java ...`, JDK 11+).
 *
 * aapt v1 aborts ("First type is not attr!") unless type 0x01 is attr, but an aapt2-built R.java has
 * anim=0x01, attr=0x03 (...). So:
 *   public  R.java resDir  -> writes resDir/values/public.xml (+ ids) pinning every R.java id and every other
 *                             R.java entry that resDir defines, with the type ids of attr and of type 0x01
 *                             swapped so that aapt sees attr at 0x01; the pinned entries go to resDir/../pinned.txt;
 *   swap    R.java ap_ genDir R.txt appR
 *                          -> after aapt: swaps the two type ids back everywhere (resources.arsc, every
 *                             binary XML in the ap_, the aapt-generated library R.java files, R.txt), then
 *                             checks that every pinned entry got its committed R.java id (else exit 1).
 */
public class ResIds {
  /**
   * A is fixed at type 0x01. B stays 1 unless R.java has an attr entry, and while A equals B,
   * swapId returns every id unchanged.
   */
  static int A = 1, B = 1; // the two type ids to swap (A = 0x01, B = attr's type id in R.java)

  public static void main(String[] args) throws Exception {
    Map<String, Map<String, Integer>> r = parseR(Files.readString(Path.of(args[1])));
    Map<String, Integer> attrs = r.getOrDefault("attr", Map.of());
    // Example: attr 0x7f030012 >>> 16 is 0x7f03, and masking with 0xff gives B = 3.
    if (!attrs.isEmpty()) B = (attrs.values().iterator().next() >>> 16) & 0xff;
    switch (args[0]) {
      case "public" -> genPublic(r, Path.of(args[2]));
      case "swap" -> {
        Path apk = Path.of(args[2]);
        if (A != B) {
          swapApk(apk);
          // The text arguments run from index 3 (genDir, R.txt, appR), so the app R.java at
          // args[5] is also swapped back before verify parses it and compares it with the
          // committed ids.
          for (int i = 3; i < args.length; i++) swapText(Path.of(args[i]));
        }
        if (args.length > 5) verify(r, Path.of(args[5]), Path.of(args[2]).resolveSibling("pinned.txt"));
      }
      default -> throw new IllegalArgumentException(args[0]);
    }
  }

  /**
   * Only the type byte of a 0x7f id whose type is A or B moves. With A = 1 and B = 3, 0x7f010004
   * becomes 0x7f030004, 0x7f030004 becomes 0x7f010004, and 0x7f020004 stays. Applying it twice
   * restores the id, so both modes share it.
   */
  static int swapId(int id) {
    if ((id >>> 24) != 0x7f) return id;
    int t = (id >>> 16) & 0xff;
    if (t == A) t = B; else if (t == B) t = A; else return id;
    return (id & 0xff00ffff) | (t << 16);
  }

  // ---------------------------------------------------------------- R.java
  static final Pattern CLS = Pattern.compile("static\\s+final\\s+class\\s+(\\w+)\\s*\\{");
  static final Pattern FLD = Pattern.compile("static\\s+final\\s+int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|-?\\d+)\\s*;");

  static Map<String, Map<String, Integer>> parseR(String s) {
    Map<String, Map<String, Integer>> out = new TreeMap<>();
    Matcher c = CLS.matcher(s);
    List<int[]> starts = new ArrayList<>();
    List<String> names = new ArrayList<>();
    // Each class body is taken to run from its header to the next class header, or to the end of
    // the text, so the fields of each nested R class land under that class's name.
    while (c.find()) { starts.add(new int[] {c.end()}); names.add(c.group(1)); }
    for (int i = 0; i < names.size(); i++) {
      // styleable ints are indexes into attribute arrays rather than resource ids, so they are
      // neither pinned nor checked.
      if (names.get(i).equals("styleable")) continue;
      int from = starts.get(i)[0], to = i + 1 < names.size() ? starts.get(i + 1)[0] : s.length();
      Matcher f = FLD.matcher(s.substring(from, to));
      Map<String, Integer> m = new TreeMap<>();
      while (f.find()) m.put(f.group(1), (int) Long.decode(f.group(2)).longValue());
      if (!m.isEmpty()) out.put(names.get(i), m);
    }
    return out;
  }

  /** R field names have '.' replaced by '_' (styles!): recover the real names from the res dir. */
  static Map<String, String> realNames(Path res) throws IOException {
    Map<String, String> m = new HashMap<>();
    // Any element with a name attribute except public counts, including items inside styles. For
    // each field name, the first spelling found in Files.walk order wins.
    Pattern name = Pattern.compile("<(?!public\\b)[\\w-]+[^>]*?\\bname=\"([^\"]+)\"");
    try (Stream<Path> files = Files.walk(res)) {
      for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        String dir = p.getParent().getFileName().toString(), fn = p.getFileName().toString();
        if (dir.startsWith("values")) {
          // Both '.' and ':' become '_', as in R field names: style Theme.App.Dark is keyed
          // Theme_App_Dark. The map is not split by type, so equal field names of two types share
          // one real name.
          Matcher x = name.matcher(Files.readString(p));
          while (x.find()) m.putIfAbsent(x.group(1).replace('.', '_').replace(':', '_'), x.group(1));
        } else {
          // A file resource is named by its file name up to the first dot, so ic_launcher.9.png
          // gives ic_launcher.
          String n = fn.contains(".") ? fn.substring(0, fn.indexOf('.')) : fn;
          m.putIfAbsent(n, n);
        }
      }
    }
    return m;
  }

  /** type + "/" + R field name of every resource that the res dir defines (values entries and files). */
  static Set<String> defined(Path res) throws IOException {
    Set<String> out = new HashSet<>();
    Pattern tag = Pattern.compile("<(string|color|dimen|style|attr|bool|integer|fraction|drawable|array|string-array|integer-array|plurals|item)\\b([^>]*)>");
    Pattern nm = Pattern.compile("\\bname=\"([^\"]+)\""), tp = Pattern.compile("\\btype=\"([^\"]+)\"");
    try (Stream<Path> files = Files.walk(res)) {
      for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        String dir = p.getParent().getFileName().toString(), fn = p.getFileName().toString();
        String type = dir.contains("-") ? dir.substring(0, dir.indexOf('-')) : dir;
        if (type.equals("values")) {
          Matcher x = tag.matcher(Files.readString(p));
          while (x.find()) {
            Matcher n = nm.matcher(x.group(2)), t = tp.matcher(x.group(2));
            if (!n.find()) continue;
            String k = x.group(1);
            // An item takes its type from its type attribute. An item without one, such as a
            // style's item, defines nothing and is skipped.
            if (k.equals("item")) { if (!t.find()) continue; k = t.group(1); }
            // string-array and integer-array entries both count as R type array.
            if (k.endsWith("-array")) k = "array";
            out.add(k + "/" + n.group(1).replace('.', '_').replace(':', '_'));
          }
        } else out.add(type + "/" + (fn.contains(".") ? fn.substring(0, fn.indexOf('.')) : fn));
      }
    }
    return out;
  }

  static void genPublic(Map<String, Map<String, Integer>> r, Path res) throws IOException {
    Path values = res.resolve("values");
    Files.createDirectories(values);
    if (Files.exists(values.resolve("public.xml")))
      throw new IllegalStateException(values.resolve("public.xml") + " exists: it is generated from R.java");
    Map<String, String> real = realNames(res);
    Set<String> def = defined(res);
    StringBuilder pinned = new StringBuilder();
    StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated from R.java by tools/ResIds.java; type ids 0x")
        .append(String.format("%02x and 0x%02x swapped for aapt v1 (swapped back after linking) -->\n<resources>\n", A, B));
    StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- aapt v1 only pins ids that a values file defines -->\n<resources>\n");
    int n = 0;
    for (var t : r.entrySet())
      for (var e : t.getValue().entrySet()) {
        // Entries of type id are pinned even when res does not define them, because public_ids.xml
        // below declares each one. Entries of any other type are pinned only if res defines them.
        if (!t.getKey().equals("id") && !def.contains(t.getKey() + "/" + e.getKey())) continue;
        pinned.append(t.getKey()).append(' ').append(e.getKey()).append('\n');
        // public.xml needs the real spelling, e.g. Theme.App rather than Theme_App. A field with
        // no known spelling keeps its own name.
        String nm = real.getOrDefault(e.getKey(), e.getKey());
        // The swapped id is what gets written. With B = 3, attr 0x7f030000 is pinned as 0x7f010000
        // and anim 0x7f010005 as 0x7f030005, so aapt v1 sees attr at 0x01.
        pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />\n", t.getKey(), nm, swapId(e.getValue())));
        if (t.getKey().equals("id")) ids.append(String.format("  <item type=\"id\" name=\"%s\" />\n", nm));
        n++;
      }
    Files.writeString(values.resolve("public.xml"), pub.append("</resources>\n"));
    Files.writeString(values.resolve("public_ids.xml"), ids.append("</resources>\n"));
    Files.writeString(res.resolveSibling("pinned.txt"), pinned);
    System.out.println("ResIds: pinned " + n + " resources from R.java (attr type 0x" + Integer.toHexString(B) + ")");
  }

  // ---------------------------------------------------------------- text (R.java / R.txt)
  static final Pattern HEX = Pattern.compile("0x7f([0-9a-fA-F]{6})");

  static void swapText(Path p) throws IOException {
    if (!Files.exists(p)) return;
    List<Path> files;
    try (Stream<Path> s = Files.walk(p)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
    for (Path f : files) {
      String s = Files.readString(f);
      Matcher m = HEX.matcher(s);
      // Each 0x7f followed by six hex digits is parsed, passed through swapId and written back as
      // lowercase 8-digit hex. Ids of other types change only in letter case.
      StringBuilder sb = new StringBuilder();
      while (m.find()) m.appendReplacement(sb, String.format("0x%08x", swapId((int) Long.parseLong("7f" + m.group(1), 16))));
      m.appendTail(sb);
      Files.writeString(f, sb.toString());
    }
  }

  static void verify(Map<String, Map<String, Integer>> committed, Path generatedAppR, Path pinned) throws IOException {
    Map<String, Map<String, Integer>> gen = parseR(Files.readString(generatedAppR));
    List<String> bad = new ArrayList<>();
    for (String line : Files.readAllLines(pinned)) {
      String[] te = line.split(" ");
      // A pinned entry that the linked R.java lacks gives g = null, which c.equals reports as
      // missing.
      Integer c = committed.get(te[0]).get(te[1]), g = gen.getOrDefault(te[0], Map.of()).get(te[1]);
      if (!c.equals(g))
        bad.add(String.format("%s.%s: R.java 0x%08x, linked %s", te[0], te[1], c, g == null ? "missing" : String.format("0x%08x", g)));
    }
    if (!bad.isEmpty()) {
      bad.forEach(b -> System.err.println("ResIds: " + b));
      System.exit(1);
    }
    System.out.println("ResIds: every resource that res/ defines has its committed R.java id");
  }

  // ---------------------------------------------------------------- binary (ap_)
  static void swapApk(Path apk) throws IOException {
    // The new archive is built in a .tmp file beside the ap_ and replaces it only after every
    // entry is written. An exception leaves the original untouched.
    Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
    try (ZipFile in = new ZipFile(apk.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
      for (ZipEntry e : Collections.list(in.entries())) {
        byte[] b = in.getInputStream(e).readAllBytes();
        ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        // Patching changes b in place, and b is then written out. An .xml entry of 8 bytes or
        // less, or one whose first little-endian short is not 0x0003, passes through unchanged.
        if (e.getName().equals("resources.arsc")) arsc(bb);
        else if (e.getName().endsWith(".xml") && b.length > 8 && bb.getShort(0) == 0x0003) xml(bb);
        ZipEntry o = new ZipEntry(e.getName());
        o.setMethod(e.getMethod());
        // ZipOutputStream needs the size, compressed size and CRC of a STORED entry before its
        // data. Deflated entries get them computed while writing.
        if (e.getMethod() == ZipEntry.STORED) {
          CRC32 crc = new CRC32(); crc.update(b);
          o.setSize(b.length); o.setCompressedSize(b.length); o.setCrc(crc.getValue());
        }
        out.putNextEntry(o); out.write(b); out.closeEntry();
      }
    }
    Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
  }

  static void value(ByteBuffer b, int off) { // Res_value: size(2) res0(1) dataType(1) data(4)
    int type = b.get(off + 3) & 0xff;
    // Only these four data types have their data word passed through swapId; any other type's data
    // is left alone.
    if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) b.putInt(off + 4, swapId(b.getInt(off + 4)));
  }

  static void arsc(ByteBuffer b) {
    int hs = b.getShort(2) & 0xffff, end = b.getInt(4);
    // Chunks are walked from the end of the table header up to the total size at offset 4, each
    // step adding the chunk's own size. Only 0x0200 chunks whose value at +8 is 0x7f go to pkg.
    for (int pos = hs; pos < end; pos += b.getInt(pos + 4))
      if (b.getShort(pos) == 0x0200 && b.getInt(pos + 8) == 0x7f) pkg(b, pos);
  }

  static void pkg(ByteBuffer b, int p) {
    int hs = b.getShort(p + 2) & 0xffff, size = b.getInt(p + 4);
    // type name of id t is typeStrings[t-1]: swap the two string offsets
    int pool = p + b.getInt(p + 12 + 256);
    int count = b.getInt(pool + 8), poolHs = b.getShort(pool + 2) & 0xffff;
    if (count >= Math.max(A, B)) {
      // The offset array starts right after the pool header, and entry t-1 names type t. With A =
      // 1 and B = 3, offsets 0 and 2 are exchanged, so each name follows its chunks, whose id
      // bytes are exchanged below.
      int oa = pool + poolHs + 4 * (A - 1), ob = pool + poolHs + 4 * (B - 1);
      int t = b.getInt(oa); b.putInt(oa, b.getInt(ob)); b.putInt(ob, t);
    } else throw new IllegalStateException("type string pool has " + count + " types");
    for (int c = p + hs; c < p + size; c += b.getInt(c + 4)) {
      int type = b.getShort(c) & 0xffff;
      if (type == 0x0202 || type == 0x0201) { // typeSpec / type: id byte at +8
        int id = b.get(c + 8) & 0xff;
        b.put(c + 8, (byte) (id == A ? B : id == B ? A : id));
      }
      if (type == 0x0201) typeChunk(b, c);
    }
  }

  static void typeChunk(ByteBuffer b, int c) {
    int hs = b.getShort(c + 2) & 0xffff, flags = b.get(c + 9) & 0xff;
    int count = b.getInt(c + 12), entriesStart = b.getInt(c + 16);
    if ((flags & 0x01) != 0) throw new IllegalStateException("sparse type chunk not supported");
    for (int i = 0; i < count; i++) {
      int off = b.getInt(c + hs + 4 * i);
      if (off == -1) continue;
      int e = c + entriesStart + off;
      int esize = b.getShort(e) & 0xffff, eflags = b.getShort(e + 2) & 0xffff;
      if ((eflags & 0x0001) != 0) { // complex: parent(4) count(4), then ResTable_map[count] = name(4) + Res_value(8)
        // The bag's parent is a resource id. When it is 0 (no parent), swapId leaves it unchanged.
        b.putInt(e + 8, swapId(b.getInt(e + 8)));
        int n = b.getInt(e + 12);
        for (int k = 0, m = e + esize; k < n; k++, m += 12) {
          b.putInt(m, swapId(b.getInt(m)));
          value(b, m + 4);
        }
      } else value(b, e + esize);
    }
  }

  static void xml(ByteBuffer b) {
    int hs = b.getShort(2) & 0xffff, end = b.getInt(4);
    // Chunks after the file header are walked flat, each by its own size field.
    for (int c = hs; c < end; c += b.getInt(c + 4)) {
      int type = b.getShort(c) & 0xffff, chs = b.getShort(c + 2) & 0xffff, size = b.getInt(c + 4);
      if (type == 0x0180) { // resource map: attr ids
        for (int i = c + chs; i < c + size; i += 4) b.putInt(i, swapId(b.getInt(i)));
      } else if (type == 0x0102) { // start element: attributes with typed values
        int ext = c + chs;
        int attrStart = b.getShort(ext + 8) & 0xffff, attrSize = b.getShort(ext + 10) & 0xffff, n = b.getShort(ext + 12) & 0xffff;
        for (int i = 0; i < n; i++) value(b, ext + attrStart + i * attrSize + 12);
      } else if (type == 0x0104) { // CDATA
        value(b, c + chs + 4);
      }
    }
  }
}
