package cl.sst.qcm.utl;

import static org.junit.Assert.*;

import java.net.ConnectException;
import java.net.ServerSocket;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Checks the Functions utilities: INI values written and read back per section,
 * semicolon-separated key=value parameter strings, RUT validation, leaf detection among rv reason
 * elements, and SendReceiveData against a port where nothing listens.
 */
public class FunctionsTest {

    /**
     * Instance methods are called on this shared object, while getParamValue and existParamName
     * are called statically.
     */
    private final Functions fx = new Functions();

    @Test
    public void iniValueIsWrittenBackOverTheOldOneInItsOwnSectionAndDefaultsFillTheRest() throws Exception {
        fx.setIniValue("config", "internalCode", "true");
        fx.setIniValue("frontOffice", "workflow.key.type", "rut");
        // The second write to config/internalCode must replace "true" rather than add a second
        // entry.
        fx.setIniValue("config", "internalCode", "false");
        assertEquals("false", fx.getIniValue("config", "internalCode"));
        // The key was written only under frontOffice, so reading it from config is expected to
        // give "" instead of "rut".
        assertEquals("", fx.getIniValue("config", "workflow.key.type"));
        // A freshly loaded Configuration is expected to still supply the default for a key the
        // test never wrote.
        Configuration config = new Configuration();
        config.load();
        assertEquals("12", config.getValue("config", "updateSeconds"));
    }

    @Test
    public void paramValueTakesTheExactKey() {
        String info = "NAMESAPPAT=PEREZ;NAMES=JUAN;MSGPANTALLA=<b>Hola</b>";
        assertEquals("JUAN", Functions.getParamValue("NAMES", info));
        // NAMES must not match as a prefix of NAMESAPPAT, and NAMESAPPAT must not match
        // NAMESAPMAT.
        assertEquals("PEREZ", Functions.getParamValue("NAMESAPPAT", info));
        assertEquals("", Functions.getParamValue("NAMESAPMAT", info));
        assertTrue(Functions.existParamName("NAMESAPPAT", info));
        assertFalse(Functions.existParamName("NAMESAPMAT", info));
        // The value keeps its markup, and clearHtml is expected to strip the tags down to "Hola".
        assertEquals("Hola", fx.clearHtml(Functions.getParamValue("MSGPANTALLA", info)));
    }

    @Test
    public void rutCheckDigit() {
        // Dots in the number are accepted. The next case keeps the same digits, so K fails only
        // because it is the wrong check digit.
        assertTrue(fx.isRut("12.345.678-5"));
        assertTrue(fx.isRut("11111111-1"));
        assertFalse(fx.isRut("12345678-K"));
        assertFalse(fx.isRut("abc"));
    }

    @Test
    public void onlyLeafReasonsAreChildren() throws Exception {
        // Reasons 2 and 3 name reason 1 as their pt. So 1 is expected not to count as a child
        // reason, while 2, which no element names as pt, does.
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new java.io.ByteArrayInputStream(
                "<r><rv id='1' pt='0'/><rv id='2' pt='1'/><rv id='3' pt='1'/></r>".getBytes()));
        assertFalse(fx.isChildReasonVisit("1", d));
        assertTrue(fx.isChildReasonVisit("2", d));
    }

    @Test
    public void sendReceiveDataThrowsConnectExceptionWhenNoServerListens() throws Exception {
        int closed;
        // Binding to port 0 lets the OS pick a free port. Closing the socket then leaves that port
        // with no listener.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // The servers address is pointed at the closed port, so the call can only fail to connect.
        fx.setIniValue("servers", "address", "127.0.0.1:" + closed);
        try {
            fx.SendReceiveData("URLNext", "username=x");
            // This is reached only if SendReceiveData returns instead of throwing
            // ConnectException.
            fail("no server listens");
        } catch (ConnectException expected) {
        }
    }
}
