package cl.sst.qcm.utl;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

import cl.sst.qcm.vo.AttentionVO;

/**
 * Feeds Xml2Vo.attentionVo a hand-built reply containing tx, info, rv and tasksP elements, and
 * checks how the attributes become AttentionVO fields.
 */
public class Xml2VoTest {

    private static Document parse(String xml) throws Exception {
        // The bytes are encoded as UTF-8 to match the parser's default when the XML has no
        // declaration.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void attentionReplyGivesTicketReasonsAndTasks() throws Exception {
        // Reason R2 has a begin time, no end time and st='40'. Reason R5 has empty times and a
        // non-numeric st, which covers the blank and invalid cases.
        Document d = parse("<r><code>000</code><tx b='B1' cliId='RUT # 11111111-1' cli='JUAN PEREZ'"
                + " cliInfo='NAMES=JUAN' com='' c='' k='K1' o='ORG1' q='Q1' sap='0' sat='0' spo='0' stt='0'"
                + " swa='65' t='A001' tma='' tmc='20261210090000' tmf='' tmp='' tmt='20261210085855' tc='1'"
                + " u='ejecutivo' v='000' status='1'/>"
                + "<info bName='Sucursal' cName='' kName='Kiosko' oName='Clinica' qName='Caja' tcName='Normal' uName='Ana'/>"
                + "<rv id='R2' tb='20261210090100' te='' st='40' c='primera'/><rv id='R5' tb='' te='' st='x' c=''/>"
                + "<tasksP cod='T1' name='Examen' efec='0' phacer='1' capId='C1' capName='Toma' capLevel='2'/></r>");
        AttentionVO at = new Xml2Vo().attentionVo(d);
        assertEquals("A001", at.getTicket());
        assertEquals("RUT # 11111111-1", at.getClientId());
        // Keys come out in document order, R2 then R5, so the map is expected to keep insertion
        // order.
        assertEquals("[R2, R5]", at.getReasonsVisit().keySet().toString());
        assertEquals(40L, at.getReasonsVisit().get("R2").getSegTotal());
        // An empty te attribute is expected to give a null end time rather than a parsed date.
        assertNull(at.getReasonsVisit().get("R2").getTimeEnd());
        // st='x' is not a number and is expected to give 0 rather than an exception.
        assertEquals(0L, at.getReasonsVisit().get("R5").getSegTotal());
        assertEquals(1, at.getEstadoTareas().size());
        // The capLevel attribute '2' is read as an int, and phacer='1' on the next line gives
        // isPorHacer true.
        assertEquals(2, at.getEstadoTareas().get(0).getCapLevel());
        assertTrue(at.getEstadoTareas().get(0).isPorHacer());
    }
}
