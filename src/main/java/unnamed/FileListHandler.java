/*
 * Builds FileEntry objects from SAX events that share a text buffer. startElement clears the
 * buffer and opens an entry on each File, characters collects text, and endElement copies the text
 * into the field named by the closing tag. Each finished File is appended in document order, and
 * anything outside a File is ignored. openStream only opens the URL; the caller parses and closes
 * the stream.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Reads the camera's file list (3015) with SAX: one FileEntry per File element. */
public class FileListHandler extends DefaultHandler {
    private final List<FileEntry> files = new ArrayList<>();
    private final StringBuilder text = new StringBuilder();
    private FileEntry entry;

    public static InputStream openStream(String url) throws IOException {
        return new URL(url).openStream();
    }

    public List<FileEntry> getFileItemList() {
        return files;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if ("File".equals(qName)) {
            entry = new FileEntry();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // A parser may split one text node across several calls, so the pieces are appended rather
        // than replaced.
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (entry == null) {
            return;
        }
        String value = text.toString();
        switch (qName) {
            case "NAME": entry.setName(value); break;
            case "FPATH": entry.setFilePath(value); break;
            case "SIZE": entry.setSize(value); break;
            case "TIMECODE": entry.setTimeCode(value); break;
            case "TIME": entry.setTime(value); break;
            case "ATTR": entry.setAttr(value); break;
            // Tag names are matched exactly, so "name" in lower case would be skipped and its
            // field left null.
            case "File": files.add(entry); entry = null; break;
        }
    }
}
