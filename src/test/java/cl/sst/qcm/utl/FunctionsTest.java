package cl.sst.qcm.utl;

import static org.junit.Assert.*;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpServer;

public class FunctionsTest {

    private final Functions fx = new Functions();

    @Test
    public void iniIsReadWithDefaultsAndWrittenBack() throws Exception {
        fx.setIniValue("config", "showMsg", "yes");
        fx.setIniValue("frontOffice", "workflow.key.type", "rut");
        fx.setIniValue("config", "showMsg", "no");
        assertEquals("no", fx.getIniValue("config", "showMsg"));
        assertEquals("rut", fx.getIniValue("frontOffice", "workflow.key.type"));
        assertEquals("", fx.getIniValue("config", "workflow.key.type"));
        assertEquals("", fx.getIniValue("nosection", "nokey"));
        Configuration config = new Configuration();
        config.load();
        assertEquals("12", config.getValue("config", "updateSeconds"));
        assertEquals("no", config.getValue("config", "showMsg"));
    }

    @Test
    public void paramValueTakesTheExactKey() {
        String info = "NAMESAPPAT=PEREZ;NAMES=JUAN;MSGPANTALLA=<b>Hola</b>";
        assertEquals("JUAN", Functions.getParamValue("NAMES", info));
        assertEquals("PEREZ", Functions.getParamValue("NAMESAPPAT", info));
        assertEquals("", Functions.getParamValue("NAMESAPMAT", info));
        assertTrue(Functions.existParamName("NAMESAPPAT", info));
        assertFalse(Functions.existParamName("NAMESAPMAT", info));
        assertEquals("Hola", fx.clearHtml(Functions.getParamValue("MSGPANTALLA", info)));
    }

    @Test
    public void rutCheckDigit() {
        assertTrue(fx.isRut("12.345.678-5"));
        assertTrue(fx.isRut("11111111-1"));
        assertFalse(fx.isRut("12345678-K"));
        assertFalse(fx.isRut("abc"));
    }

    @Test
    public void onlyLeafReasonsAreChildren() throws Exception {
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new java.io.ByteArrayInputStream(
                "<r><rv id='1' pt='0'/><rv id='2' pt='1'/><rv id='3' pt='1'/></r>".getBytes()));
        assertFalse(fx.isChildReasonVisit("1", d));
        assertTrue(fx.isChildReasonVisit("2", d));
    }

    @Test
    public void sendReceiveDataPostsTheFormToTheBranchPath() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String[] seen = new String[2];
        http.createContext("/", ex -> {
            seen[0] = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            seen[1] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            byte[] body = "<r><code>000</code></r>".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        try {
            fx.setIniValue("servers", "address", "127.0.0.1:" + http.getAddress().getPort());
            Document d = fx.SendReceiveData("URLNextConfirm", "ticket=A1&reasonVisit=%F1");
            assertEquals("POST /SstQCMSystemBranch/NextConfirm", seen[0]);
            assertEquals("ticket=A1&reasonVisit=%F1", seen[1]);
            assertEquals("000", d.getElementsByTagName("code").item(0).getFirstChild().getNodeValue());
        } finally {
            http.stop(0);
        }
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        fx.setIniValue("servers", "address", "127.0.0.1:" + closed);
        try {
            fx.SendReceiveData("URLNext", "username=x");
            fail("no server listens");
        } catch (ConnectException expected) {
        }
    }
}
