/*
 * Reads and writes Windows registry values by running the reg tool as a child process. Both public
 * methods go through run, which returns the tool's text output or throws on a nonzero exit.
 */
package cl.sst.tools;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

public class WindowsReg {
    public static final int REG_SZ = 1;
    private static final String[] TYPES = {"REG_NONE", "REG_SZ"};

    public void setValue(String keyPath, String valueName, String data, int type) throws Exception {
        run(Arrays.asList("reg", "add", keyPath, "/v", valueName, "/t", TYPES[type], "/d", data, "/f"));
    }

    public String getValue(String keyPath, String valueName, int type) throws Exception {
        for (String line : run(Arrays.asList("reg", "query", keyPath, "/v", valueName)).split("\\r?\\n")) {
            // Splits on runs of two or more spaces or on a tab, with a limit of 3, so data
            // containing single spaces stays whole in p[2]; a match with no data yields "", and no
            // match yields null.
            String[] p = line.trim().split("\\s{2,}|\\t", 3);
            if (p.length >= 2 && p[0].equalsIgnoreCase(valueName) && p[1].equals(TYPES[type])) {
                return p.length == 3 ? p[2] : "";
            }
        }
        return null;
    }

    private String run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is drained before waitFor so that a full pipe cannot stall the child.
        p.getInputStream().transferTo(out);
        if (p.waitFor() != 0) {
            throw new Exception(String.join(" ", cmd) + ": " + out.toString().trim());
        }
        return out.toString();
    }
}
