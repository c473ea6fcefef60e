// Stand-in for the front-office plug-in library (SstQMSLibNone.jar), which cannot be had: the
// class cl.sst.qcm.utl.FrontOffice loads from [frontOffice] jarpath and calls by reflection.
package sst.qms.none;

public class FrontOffice {

    private String customerInfo = "";

    public boolean customerCall(String module, String id, String name, String info, String path) {
        return true;
    }

    /** Keeps, to report it once, the customer the front-office application identified (the file at path, e.g. "RUT # 12345678-5"), else the info given. */
    public boolean customerStart(String module, String id, String name, String info, String path) {
        try {
            customerInfo = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)), "UTF-8").trim();
        } catch (Exception e) {
            customerInfo = info;
        }
        return true;
    }

    public boolean customerFinish(String module, String id, String name, String info, String path) {
        customerInfo = "";
        return true;
    }

    /** Called every ten seconds during the attention: the customer info not yet reported, or "". */
    public String customerAttention(String module, String path) {
        String info = customerInfo;
        customerInfo = "";
        return info;
    }
}
