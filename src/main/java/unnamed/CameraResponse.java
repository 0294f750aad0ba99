/*
 * Holds the values of one parsed camera reply in mutable fields that are filled through setters
 * and read back through getters; the setters store the given strings, lists and map as they are,
 * with no checks.
 */
package unnamed;

import java.util.List;
import java.util.Map;

/** One reply of the camera: the fields of its XML. */
public class CameraResponse {
    /**
     * Every scalar value is kept as a string, numeric ones such as total included, and any field
     * that is never set stays null.
     */
    private String cmd, status, value, total, string, ssid, passphrase;
    private Map<String, String> statusMap;
    private List<FileEntry> files;
    private List<String> indexes, names;

    public void setCmd(String cmd) { this.cmd = cmd; }

    public void setStatus(String status) { this.status = status; }

    public String getStatus() { return status; }

    /**
     * Reads the same field as getStatus, so both reflect the latest setStatus call.
     */
    public String getCode() { return status; }

    public void setValue(String value) { this.value = value; }

    public String getValue() { return value; }

    public void setTotal(String total) { this.total = total; }

    public void setString(String string) { this.string = string; }

    public String getString() { return string; }

    public void setSsid(String ssid) { this.ssid = ssid; }

    public String getSsid() { return ssid; }

    public void setPassphrase(String passphrase) { this.passphrase = passphrase; }

    public String getPassphrase() { return passphrase; }

    /** Cmd → Status of a reply that holds several pairs. */
    public void setStatusMap(Map<String, String> statusMap) { this.statusMap = statusMap; }

    /**
     * Returns the map passed to setStatusMap, or null if it was never set.
     */
    public Map<String, String> getMap() { return statusMap; }

    public void setFiles(List<FileEntry> files) { this.files = files; }

    public void setIndexes(List<String> indexes) { this.indexes = indexes; }

    public void setNames(List<String> names) { this.names = names; }
}
