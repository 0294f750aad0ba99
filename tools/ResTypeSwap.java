/*
 * Rewrites an APK so that two resource type ids of package 0x7f trade places, then rewrites the
 * same type digits in generated Java sources. main copies every zip entry to a temporary file,
 * patching resources.arsc with patchTable and any entry that starts like compiled XML with
 * patchXml, both working in place on a little-endian ByteBuffer over the entry's bytes. Every
 * binary id goes through mapId, which reads the static a and b that main sets before any patching
 * and counts changes in patched. The .java literals are rewritten with mapType only after the new
 * APK has replaced the output.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Swaps two resource type ids of package 0x7f in an aapt-built resource APK
 * and in generated R.java files.
 *
 * aapt 1 aborts ("First type is not attr!") unless type 0x01 is attr, but an
 * aapt2-numbered R.java has anim=0x01 and attr=0x03. So aapt is fed pins with
 * the two type bytes exchanged, and this tool exchanges them back everywhere:
 * type-spec/type chunk ids, the type-name string pool, every reference in the
 * resource table (values, bag keys, bag parents), every compiled XML file
 * (resource map + typed attribute values) and the R classes' literals.
 * Ordering that the runtime relies on (attrs sorted by id) is kept because
 * all attrs move together and no anim id is ever an attribute name.
 *
 * usage: java ResTypeSwap.java IN.apk OUT.apk GEN_SRC_DIR TYPE_A TYPE_B
 */
public class ResTypeSwap {
    /**
     * The two type ids to exchange, parsed by main before any patching.
     */
    static int a;
    static int b;
    /**
     * Counts ids that mapId changed in the table and XML files; R.java literals are not counted
     * here.
     */
    static int patched;

    /**
     * Applying it twice gives the input back: with a=1 and b=3, 1 maps to 3, 3 to 1 and 2 stays 2.
     */
    static int mapType(int t) {
        return t == a ? b : t == b ? a : t;
    }

    /**
     * Only ids whose top byte is 0x7f and whose type byte is a or b change; with a=1 and b=3,
     * 0x7f010005 becomes 0x7f030005, while 0x01010000 and 0x7f020005 come back as is.
     */
    static int mapId(int id) {
        if ((id >>> 24) != 0x7f) return id;
        int t = (id >>> 16) & 0xff;
        int m = mapType(t);
        if (m == t) return id;
        patched++;
        // The mask clears bits 16 to 23, the type byte, keeping the package and entry parts.
        return (id & 0xff00ffff) | (m << 16);
    }

    /**
     * pos is the start of an 8-byte Res_value, with dataType at offset 3 and the 32-bit data at
     * offset 4; strings, integers and colours keep their data.
     */
    static void patchValue(ByteBuffer buf, int pos) {
        int dataType = buf.get(pos + 3) & 0xff;
        // TYPE_REFERENCE, TYPE_ATTRIBUTE, TYPE_DYNAMIC_REFERENCE, TYPE_DYNAMIC_ATTRIBUTE
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08) {
            buf.putInt(pos + 4, mapId(buf.getInt(pos + 4)));
        }
    }

    /**
     * Walks the top-level chunks, each starting with a 16-bit type, 16-bit header size and 32-bit
     * total size, and passes each package chunk (0x0200) to patchPackage; the rest are skipped by
     * their size.
     */
    static void patchTable(ByteBuffer buf) {
        // 0x0002 is the table chunk type; its header size at offset 2 gives where the first child
        // chunk starts.
        if (buf.getShort(0) != 0x0002) throw new IllegalStateException("not a resource table");
        int pos = buf.getShort(2) & 0xffff;
        while (pos < buf.limit()) {
            int type = buf.getShort(pos) & 0xffff;
            int size = buf.getInt(pos + 4);
            if (type == 0x0200) patchPackage(buf, pos);
            pos += size;
        }
    }

    static void patchPackage(ByteBuffer buf, int pkg) {
        int headerSize = buf.getShort(pkg + 2) & 0xffff;
        int size = buf.getInt(pkg + 4);
        int id = buf.getInt(pkg + 8);
        // Packages other than 0x7f keep every byte.
        if (id != 0x7f) return;
        // type names: type id N is string N-1; swap the two strings' offsets
        int pool = pkg + buf.getInt(pkg + 268);
        int count = buf.getInt(pool + 8);
        int flags = buf.getInt(pool + 16);
        buf.putInt(pool + 16, flags & ~1); // no longer sorted (if it ever was)
        int offsets = pool + (buf.getShort(pool + 2) & 0xffff);
        // a and b must lie in 1..count; with count 12, ids 1 and 3 swap the offset slots at index
        // 0 and 2.
        if (a > count || b > count) throw new IllegalStateException("type id beyond type string pool");
        int oa = buf.getInt(offsets + 4 * (a - 1));
        int ob = buf.getInt(offsets + 4 * (b - 1));
        buf.putInt(offsets + 4 * (a - 1), ob);
        buf.putInt(offsets + 4 * (b - 1), oa);

        int pos = pkg + headerSize;
        while (pos < pkg + size) {
            int type = buf.getShort(pos) & 0xffff;
            int chunkHeader = buf.getShort(pos + 2) & 0xffff;
            int chunkSize = buf.getInt(pos + 4);
            if (type == 0x0202) { // RES_TABLE_TYPE_SPEC_TYPE
                // The id byte is at offset 8 in both chunk kinds; the spec flags stay where they
                // are, so they move with the type they now belong to.
                buf.put(pos + 8, (byte) mapType(buf.get(pos + 8) & 0xff));
            } else if (type == 0x0201) { // RES_TABLE_TYPE_TYPE
                buf.put(pos + 8, (byte) mapType(buf.get(pos + 8) & 0xff));
                int typeFlags = buf.get(pos + 9) & 0xff;
                // Only the plain layout, one 32-bit offset per entry, is parsed below.
                if (typeFlags != 0) throw new IllegalStateException("sparse/offset16 type chunks not supported");
                int entryCount = buf.getInt(pos + 12);
                int entriesStart = pos + buf.getInt(pos + 16);
                for (int i = 0; i < entryCount; i++) {
                    // The offset array follows the type chunk header; -1 marks an entry absent in
                    // this configuration.
                    int off = buf.getInt(pos + chunkHeader + 4 * i);
                    if (off == -1) continue;
                    int e = entriesStart + off;
                    int eSize = buf.getShort(e) & 0xffff;
                    int eFlags = buf.getShort(e + 2) & 0xffff;
                    // A bag's header holds the parent reference at 8 and the map count at 12;
                    // eSize is that header's length, and each following 12-byte map is a 4-byte
                    // name id then a Res_value.
                    if ((eFlags & 0x0001) != 0) { // FLAG_COMPLEX: a bag
                        buf.putInt(e + 8, mapId(buf.getInt(e + 8))); // parent
                        int n = buf.getInt(e + 12);
                        int m = e + eSize;
                        for (int j = 0; j < n; j++, m += 12) {
                            buf.putInt(m, mapId(buf.getInt(m))); // key (an attr id)
                            patchValue(buf, m + 4);
                        }
                    } else {
                        // A simple entry carries one Res_value right after its header.
                        patchValue(buf, e + eSize);
                    }
                }
            }
            pos += chunkSize;
        }
    }

    /**
     * Starts after the file header, whose size is at offset 2, and walks the chunks in order,
     * changing only resource ids in place.
     */
    static void patchXml(ByteBuffer buf) {
        int pos = buf.getShort(2) & 0xffff;
        while (pos < buf.limit()) {
            int type = buf.getShort(pos) & 0xffff;
            int headerSize = buf.getShort(pos + 2) & 0xffff;
            int size = buf.getInt(pos + 4);
            if (type == 0x0180) { // RES_XML_RESOURCE_MAP_TYPE
                // Each slot holds the attribute id for the string of the same index in the XML
                // pool; framework ids pass through mapId unchanged.
                for (int p = pos + headerSize; p < pos + size; p += 4) buf.putInt(p, mapId(buf.getInt(p)));
            } else if (type == 0x0102) { // RES_XML_START_ELEMENT_TYPE
                int ext = pos + headerSize;
                int attrStart = buf.getShort(ext + 8) & 0xffff;
                int attrSize = buf.getShort(ext + 10) & 0xffff;
                int attrCount = buf.getShort(ext + 12) & 0xffff;
                // attrStart is relative to the extension, and each attribute's typed value sits 12
                // bytes in, after its namespace, name and raw-value indexes.
                for (int i = 0; i < attrCount; i++) patchValue(buf, ext + attrStart + i * attrSize + 12);
            } else if (type == 0x0104) { // RES_XML_CDATA_TYPE
                // The CDATA extension holds a 4-byte string index, then its typed value.
                patchValue(buf, pos + headerSize + 4);
            }
            pos += size;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        Path in = Paths.get(args[0]);
        Path out = Paths.get(args[1]);
        Path gen = Paths.get(args[2]);
        // Integer.decode takes decimal or 0x-prefixed hex, so 3 and 0x03 give the same type.
        a = Integer.decode(args[3]);
        b = Integer.decode(args[4]);

        // Entries are written to OUT.apk.tmp; the move to OUT.apk runs only after the zip is
        // closed, so an exception leaves any earlier output in place.
        Path tmp = Paths.get(args[1] + ".tmp");
        try (ZipFile zip = new ZipFile(in.toFile());
             OutputStream fos = Files.newOutputStream(tmp);
             ZipOutputStream zos = new ZipOutputStream(fos)) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                byte[] data;
                try (InputStream is = zip.getInputStream(e)) {
                    data = readAll(is);
                }
                ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) {
                    patchTable(buf);
                } else if (data.length > 8 && buf.getShort(0) == 0x0003 && buf.getShort(2) == 8) {
                    patchXml(buf); // compiled XML (res/**.xml, AndroidManifest.xml)
                }
                // Patches never change length, so a STORED entry gets size and CRC from the
                // patched bytes, which ZipOutputStream needs before putNextEntry; DEFLATED entries
                // have theirs computed on write.
                ZipEntry ne = new ZipEntry(e.getName());
                ne.setMethod(e.getMethod());
                ne.setTime(e.getTime());
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    ne.setSize(data.length);
                    ne.setCompressedSize(data.length);
                    ne.setCrc(crc.getValue());
                }
                zos.putNextEntry(ne);
                zos.write(data);
                zos.closeEntry();
            }
        }
        Files.move(tmp, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);

        // R.java literals: 0x7fTTEEEE
        Pattern lit = Pattern.compile("0x7f([0-9a-fA-F]{2})([0-9a-fA-F]{4})\\b");
        int files = 0;
        // Without GEN_SRC_DIR the R-file pass is skipped and files stays 0.
        if (Files.isDirectory(gen)) {
            List<Path> javas;
            try (Stream<Path> s = Files.walk(gen)) {
                javas = s.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
            }
            for (Path p : javas) {
                String src = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
                Matcher m = lit.matcher(src);
                StringBuilder sb = new StringBuilder();
                while (m.find()) {
                    // Package and entry digits are kept, only the type digits go through mapType:
                    // with a=1 and b=3, 0x7f010005 becomes 0x7f030005, the type digits written in
                    // lowercase.
                    int t = mapType(Integer.parseInt(m.group(1), 16));
                    m.appendReplacement(sb, String.format("0x7f%02x%s", t, m.group(2)));
                }
                m.appendTail(sb);
                // Each .java file is rewritten and counted even when nothing matched.
                Files.write(p, sb.toString().getBytes(StandardCharsets.UTF_8));
                files++;
            }
        }
        System.out.printf("ResTypeSwap: types 0x%02x<->0x%02x, %d references patched in %s, %d R files%n",
                a, b, patched, out.getFileName(), files);
    }
}
