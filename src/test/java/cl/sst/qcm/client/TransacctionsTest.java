package cl.sst.qcm.client;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import cl.sst.qcm.StandIn;
import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.utl.QMSWs;
import cl.sst.qcm.utl.SstSession;
import cl.sst.qcm.utl.Xml2Vo;
import cl.sst.qcm.vo.AttentionVO;
import cl.sst.qcm.vo.UserVO;
import qmsserver.BranchServer;

/** The client's calls against the stand-in branch server. */
public class TransacctionsTest {

    private final Functions fx = new Functions();
    private final Transacctions tx = new Transacctions();
    private final Xml2Vo xml2vo = new Xml2Vo();

    static String code(Document d) {
        return d.getElementsByTagName("code").item(0).getTextContent();
    }

    @Test
    public void loginGivesTheUserOnlyWithTheRightPassword() throws Exception {
        BranchServer server = StandIn.server();
        UserVO bad = xml2vo.userVo(tx.login("ejecutivo", "4321", fx.getMACs()));
        assertFalse(bad.isValid());
        assertEquals("ejecutivo", bad.getUsername());
        assertNull(server.executiveStatus("ejecutivo"));
        UserVO u = xml2vo.userVo(tx.login("Ejecutivo", "1234", fx.getMACs()));
        assertTrue(u.isValid());
        assertEquals(1, u.getExecutive());
        assertEquals("000", u.getCodeLoginModule());
        assertEquals("Juana Pérez", u.getName());
        assertTrue(new SstSession().allowedFunction(u, "exe.next"));
        assertEquals("available", server.executiveStatus("ejecutivo"));
    }

    @Test
    public void nextFindsNoneThenCallsConfirmsAndFinishesAKioskTicket() throws Exception {
        BranchServer server = StandIn.server();
        String macs = fx.getMACs();
        tx.login("ejecutivo", "1234", macs);
        assertEquals("002", code(tx.next("ejecutivo", macs)));
        Document kiosk = fx.SendReceiveData("URLKiosk", "queue=caja");
        String t = ((Element) kiosk.getElementsByTagName("ticket").item(0)).getAttribute("t");
        assertEquals(List.of(t), server.waiting());
        AttentionVO at = xml2vo.attentionVo(tx.next("ejecutivo", macs));
        assertEquals(t, at.getTicket());
        assertEquals("called " + t, server.executiveStatus("ejecutivo"));
        at = xml2vo.attentionVo(tx.nextConfirm("ejecutivo", macs, t, at.getTimeTicket(), "RV11"));
        assertEquals("2", at.getStatus());
        assertTrue(at.getReasonsVisit().containsKey("RV11"));
        assertEquals("attention " + t, server.executiveStatus("ejecutivo"));
        assertEquals("000", code(tx.finish("ejecutivo", macs, t, at.getTimeTicket(), "C2", "listo", "RV11#@@@=@@@#pagó", "", "", "")));
        Map<String, String> done = server.ticket(t);
        assertEquals("4", done.get("status"));
        assertEquals("C2", done.get("c"));
        assertEquals("listo", done.get("com"));
        assertEquals("available", server.executiveStatus("ejecutivo"));
        assertTrue(server.waiting().isEmpty());
    }

    /** Reads the reply as TransferIDDialog.TaskFindCustomer does. */
    static Map<String, String> customer(Document d) {
        Map<String, String> m = new HashMap<>();
        NodeList r = d.getElementsByTagName("return");
        if (r.getLength() > 0) {
            for (Node n = r.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                m.put(n.getNodeName(), n.getTextContent());
            }
        }
        return m;
    }

    @Test
    public void getCustomerGivesTheNamesTransferIdReads() throws Exception {
        StandIn.server();
        QMSWs ws = new QMSWs(fx.getServerQMS(), 5000, 10000);
        Map<String, String> c = customer(ws.getCustomer("12345678-5", "Rut", fx.getMACs()));
        assertEquals("1001", c.get("codigo"));
        String info = c.get("info");
        assertTrue(Functions.existParamName("NAMESAPPAT", info));
        assertEquals("JUAN PEREZ SOTO", Functions.getParamValue("NAMES", info) + " " + Functions.getParamValue("NAMESAPPAT", info)
                + " " + Functions.getParamValue("NAMESAPMAT", info));
        assertEquals("", Functions.getParamValue("NAMES", customer(ws.getCustomer("33333333-3", "Rut", fx.getMACs())).get("info")));
    }
}
