/*
 * Turns parsed XML DOM documents and nodes into the application's value objects. These are a user
 * with its privileges and server time, an attention with its visit reasons, tasks and task states,
 * a person record, a list of communes, and small catalogue entries read from single nodes. Each
 * method reads named attributes or child elements into a fresh object, mostly as strings, and
 * parses numbers and dates on the way. The methods share no state, so they can be called in any
 * order. Most attribute reads assume the attribute exists, so a missing one ends the call with an
 * exception; a few date, number and optional fields fall back to null, zero or blank instead.
 */
package cl.sst.qcm.utl;

import cl.sst.qcm.vo.ActivitieVO;
import cl.sst.qcm.vo.AttentionVO;
import cl.sst.qcm.vo.ComunasVO;
import cl.sst.qcm.vo.ConductVO;
import cl.sst.qcm.vo.FunctionVO;
import cl.sst.qcm.vo.PersonaVO;
import cl.sst.qcm.vo.ReasonAttentionVO;
import cl.sst.qcm.vo.ReasonColorVO;
import cl.sst.qcm.vo.ReasonPauseVO;
import cl.sst.qcm.vo.ReasonVisitVO;
import cl.sst.qcm.vo.TaskStatusVO;
import cl.sst.qcm.vo.TaskVO;
import cl.sst.qcm.vo.UserVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Xml2Vo {

    /**
     * Returns the text of the first child of the first error element anywhere in the document. The
     * document must contain such an element with a text child; otherwise item(0) or getFirstChild
     * yields null and the call fails with a NullPointerException.
     */
    public String getError(Document doc) throws Exception {
        NodeList list = doc.getElementsByTagName("error");
        Node nod = list.item(0);
        String message = nod.getFirstChild().getNodeValue();

        return message;
    }

    /**
     * Builds a user from the first user element of the document, then fills its privileges from
     * every priv element and its server time from the first dateSystem element. When no user
     * element exists, the result is a new UserVO with nothing set, and no privilege or date lookup
     * happens.
     */
    public UserVO userVo(Document doc) throws Exception {
        // Pattern for Expiration and LastConnection: two-digit day, two-digit month and four-digit
        // year separated by dashes, then a space and a 24-hour hour and minute separated by a
        // colon.
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        UserVO user = new UserVO();
        NodeList list = doc.getElementsByTagName("user");
        Node nod = null;

        // Takes the first match in document order and stops; nod stays null only when the list is
        // empty.
        for (int i = 0; i < list.getLength(); i++) {
            if (list.item(i).getNodeName().equalsIgnoreCase("user")) {
                nod = list.item(i);
                break;
            }
        }
        if (nod != null) {
            // Every attribute read here must be present: getNamedItem returns null for a missing
            // one, and the chained getNodeValue then throws, which aborts the whole conversion.
            user.setAdmSystem(nod.getAttributes().getNamedItem("AdmSystem").getNodeValue ());
            user.setAnswer(nod.getAttributes().getNamedItem("Answer").getNodeValue ());
            user.setAsk(nod.getAttributes().getNamedItem("Ask").getNodeValue ());
            // Executive, allocation and allocationOrg must be decimal integers within the short
            // range, -32768 to 32767, or Short.parseShort throws NumberFormatException.
            user.setExecutive(Short.parseShort(nod.getAttributes().getNamedItem("Executive").getNodeValue ()));
            user.setAllocation(Short.parseShort(nod.getAttributes().getNamedItem("allocation").getNodeValue ()));
            user.setAllocationOrg(Short.parseShort(nod.getAttributes().getNamedItem("allocationOrg").getNodeValue ()));
            String dateString = "";
            Calendar cal1 = new GregorianCalendar();
            dateString = nod.getAttributes().getNamedItem("Expiration").getNodeValue ();
            // A blank or whitespace-only Expiration becomes null rather than an error, and so does
            // a value that does not match the pattern, through the catch below.
            if (dateString.trim().length() == 0) {
                cal1 = null;
            } else {
                try {
                    cal1.setTime(f.parse(dateString));
                } catch (Exception e) {
                    cal1 = null;
                }
            }
            user.setExpiration(cal1);
            Calendar cal2 = new GregorianCalendar();
            // LastConnection follows the same rule as Expiration: a blank or unparsable value
            // gives null.
            dateString = nod.getAttributes().getNamedItem("LastConnection").getNodeValue ();
            if (dateString.trim().length() == 0) {
                cal2 = null;
            } else {
                try {
                    cal2.setTime(f.parse(dateString));
                } catch (Exception e) {
                    cal2 = null;
                }
            }
            user.setLastConnection(cal2);
            user.setMail(nod.getAttributes().getNamedItem("Mail").getNodeValue ());
            user.setName(nod.getAttributes().getNamedItem("Name").getNodeValue ());
            user.setOgnId(nod.getAttributes().getNamedItem("OgnId").getNodeValue ());
            user.setOgnName(nod.getAttributes().getNamedItem("OgnName").getNodeValue ());
            user.setPassword(nod.getAttributes().getNamedItem("Password").getNodeValue ());
            user.setPhone(nod.getAttributes().getNamedItem("Phone").getNodeValue ());
            user.setPreferenceLan(nod.getAttributes().getNamedItem("PreferenceLan").getNodeValue ());
            user.setStatus(Short.parseShort(nod.getAttributes().getNamedItem("Status").getNodeValue ()));
            user.setUsername(nod.getAttributes().getNamedItem("Username").getNodeValue ());
            // Boolean.parseBoolean yields true only for the text true in any letter case; any
            // other value, including 1, gives false.
            user.setValid(Boolean.parseBoolean(nod.getAttributes().getNamedItem("Valid").getNodeValue ()));
            user.setCodeLoginModule(nod.getAttributes().getNamedItem("CodeLoginModule").getNodeValue ());

            // Searches the whole document, not only the user element, so priv elements placed
            // elsewhere are also collected.
            list = doc.getElementsByTagName("priv");
            // The LinkedHashMap keeps privileges in document order, keyed by name; a repeated name
            // replaces the earlier entry's value but keeps its first position.
            HashMap<String, FunctionVO> priv = new LinkedHashMap<String, FunctionVO>();
            for (int i = 0; i < list.getLength(); i++) {
                nod = list.item(i);
                FunctionVO p = new FunctionVO();
                p.setName(nod.getAttributes().getNamedItem("name").getNodeValue());
                p.setDescription(nod.getAttributes().getNamedItem("desc").getNodeValue());
                p.setType(nod.getAttributes().getNamedItem("type").getNodeValue());
                // level must be an integer, or the whole call fails with NumberFormatException.
                p.setLevel(Integer.parseInt (nod.getAttributes().getNamedItem("level").getNodeValue ()));
                priv.put(p.getName(), p);
            }
            user.Privileges=priv;
            
            // Unlike the two user dates, the server date has no fallback. A missing dateSystem
            // element or date attribute gives a NullPointerException, and a value not in the
            // fourteen-digit form gives a ParseException; both propagate to the caller.
            list = doc.getElementsByTagName("dateSystem");
            nod = list.item(0);
            Calendar cal = new GregorianCalendar();
            // Fourteen digits with no separators: year, month, day, hour, minute and second.
            f = new SimpleDateFormat("yyyyMMddHHmmss");
            cal.setTime(f.parse(nod.getAttributes().getNamedItem("date").getNodeValue()));
            user.setDateServer(cal);

        }

        return user;
    }
    
    
    /**
     * Uses the same attribute mapping as the document-based variant, but scoped to the given node.
     * Privileges come only from priv children of its privileges children, and no server date is
     * read. A null node gives an empty UserVO.
     */
    public UserVO userVo(Node userNode) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        UserVO user = new UserVO();

        if (userNode != null) {
            user.setAdmSystem(userNode.getAttributes().getNamedItem("AdmSystem").getNodeValue ());
            user.setAnswer(userNode.getAttributes().getNamedItem("Answer").getNodeValue ());
            user.setAsk(userNode.getAttributes().getNamedItem("Ask").getNodeValue ());
            user.setExecutive(Short.parseShort(userNode.getAttributes().getNamedItem("Executive").getNodeValue ()));
            user.setAllocation(Short.parseShort(userNode.getAttributes().getNamedItem("allocation").getNodeValue ()));
            user.setAllocationOrg(Short.parseShort(userNode.getAttributes().getNamedItem("allocationOrg").getNodeValue ()));
            String dateString = "";
            Calendar cal1 = new GregorianCalendar();
            dateString = userNode.getAttributes().getNamedItem("Expiration").getNodeValue ();
            if (dateString.trim().length() == 0) {
                cal1 = null;
            } else {
                try {
                    cal1.setTime(f.parse(dateString));
                } catch (Exception e) {
                    cal1 = null;
                }
            }
            user.setExpiration(cal1);
            Calendar cal2 = new GregorianCalendar();
            dateString = userNode.getAttributes().getNamedItem("LastConnection").getNodeValue ();
            if (dateString.trim().length() == 0) {
                cal2 = null;
            } else {
                try {
                    cal2.setTime(f.parse(dateString));
                } catch (Exception e) {
                    cal2 = null;
                }
            }
            user.setLastConnection(cal2);
            user.setMail(userNode.getAttributes().getNamedItem("Mail").getNodeValue ());
            user.setName(userNode.getAttributes().getNamedItem("Name").getNodeValue ());
            user.setOgnId(userNode.getAttributes().getNamedItem("OgnId").getNodeValue ());
            user.setOgnName(userNode.getAttributes().getNamedItem("OgnName").getNodeValue ());
            user.setPassword(userNode.getAttributes().getNamedItem("Password").getNodeValue ());
            user.setPhone(userNode.getAttributes().getNamedItem("Phone").getNodeValue ());
            user.setPreferenceLan(userNode.getAttributes().getNamedItem("PreferenceLan").getNodeValue ());
            user.setStatus(Short.parseShort(userNode.getAttributes().getNamedItem("Status").getNodeValue ()));
            user.setUsername(userNode.getAttributes().getNamedItem("Username").getNodeValue ());
            user.setValid(Boolean.parseBoolean(userNode.getAttributes().getNamedItem("Valid").getNodeValue ()));
            user.setCodeLoginModule(userNode.getAttributes().getNamedItem("CodeLoginModule").getNodeValue ());

            // Only direct children are scanned. Whitespace text nodes and other elements fail the
            // name check and are skipped, and several privileges children are merged into the one
            // map.
            NodeList listNodes = userNode.getChildNodes();
            HashMap<String, FunctionVO> priv = new LinkedHashMap<String, FunctionVO>();
            
            for (int i = 0; i < listNodes.getLength(); i++) {
                Node childNode = listNodes.item(i);
                if(childNode.getNodeName().equalsIgnoreCase("privileges")) {
                    
                    NodeList privsNodes = childNode.getChildNodes();
                    for (int j = 0; j < privsNodes.getLength(); j++) {
                        Node privNode = privsNodes.item(j);
                        
                        if(privNode.getNodeName().equalsIgnoreCase("priv")) {
                            FunctionVO p = new FunctionVO();
                            p.setName(privNode.getAttributes().getNamedItem("name").getNodeValue());
                            p.setDescription(privNode.getAttributes().getNamedItem("desc").getNodeValue());
                            p.setType(privNode.getAttributes().getNamedItem("type").getNodeValue());
                            p.setLevel(Integer.parseInt (privNode.getAttributes().getNamedItem("level").getNodeValue ()));
                            priv.put(p.getName(), p);
                        }
                        
                    }
                }   
                
            }     

            user.Privileges=priv;
          
        }

        return user;
    }    
    

    /**
     * Assembles an attention from the first tx element, which carries codes, times and durations,
     * and the first info element, which carries the matching display names; both must exist with
     * every attribute read below. It then adds visit reasons, tasks and task states; the last two
     * stop quietly at the first incomplete entry.
     */
    public AttentionVO attentionVo(Document doc) throws Exception {
        AttentionVO at = new AttentionVO();
        NodeList list = doc.getElementsByTagName("tx");
        Node nod = list.item(0);
        list = doc.getElementsByTagName("info");
        Node info = list.item(0);
        at.setBranch(nod.getAttributes().getNamedItem("b").getNodeValue());
        at.setBranchName(info.getAttributes().getNamedItem("bName").getNodeValue());
        at.setClientId(nod.getAttributes().getNamedItem("cliId").getNodeValue());
        at.setClientName(nod.getAttributes().getNamedItem("cli").getNodeValue());
        at.setClientInfo(nod.getAttributes().getNamedItem("cliInfo").getNodeValue());
        at.setCommentaries(nod.getAttributes().getNamedItem("com").getNodeValue());
        at.setConduct(nod.getAttributes().getNamedItem("c").getNodeValue());
        at.setConductName(info.getAttributes().getNamedItem("cName").getNodeValue());
        at.setKiosk(nod.getAttributes().getNamedItem("k").getNodeValue());
        at.setKioskName(info.getAttributes().getNamedItem("kName").getNodeValue());
        at.setOrganization(nod.getAttributes().getNamedItem("o").getNodeValue());
        at.setOrganizationName(info.getAttributes().getNamedItem("oName").getNodeValue());
        at.setQueue(nod.getAttributes().getNamedItem("q").getNodeValue());
        at.setQueueName(info.getAttributes().getNamedItem("qName").getNodeValue());
        at.setSegApproach(nod.getAttributes().getNamedItem("sap").getNodeValue());
        at.setSegAttention(nod.getAttributes().getNamedItem("sat").getNodeValue());
        at.setSegPostAttention(nod.getAttributes().getNamedItem("spo").getNodeValue());
        at.setSegTotal(nod.getAttributes().getNamedItem("stt").getNodeValue());
        at.setSegWait(nod.getAttributes().getNamedItem("swa").getNodeValue());
        at.setTicket(nod.getAttributes().getNamedItem("t").getNodeValue());
        at.setTimeAttention(nod.getAttributes().getNamedItem("tma").getNodeValue());
        at.setTimeCall(nod.getAttributes().getNamedItem("tmc").getNodeValue());
        at.setTimeFinish(nod.getAttributes().getNamedItem("tmf").getNodeValue());
        at.setTimePostAttention(nod.getAttributes().getNamedItem("tmp").getNodeValue());
        at.setTimeTicket(nod.getAttributes().getNamedItem("tmt").getNodeValue());
        at.setTypeClient(nod.getAttributes().getNamedItem("tc").getNodeValue());
        at.setTypeClientName(info.getAttributes().getNamedItem("tcName").getNodeValue());
        at.setUsername(nod.getAttributes().getNamedItem("u").getNodeValue());
        at.setValidation(nod.getAttributes().getNamedItem("v").getNodeValue());
        at.setStatus(nod.getAttributes().getNamedItem("status").getNodeValue());
        at.setUsernameName(info.getAttributes().getNamedItem("uName").getNodeValue());

        // Timestamps tb and te use fourteen digits with no separators, the same layout as the
        // server date in userVo.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");

        // Keyed by reason id in document order; a repeated id keeps the last element's data.
        HashMap<String, ReasonAttentionVO> reasons = new LinkedHashMap<String, ReasonAttentionVO>();

        list = doc.getElementsByTagName("rv");
        for (int i = 0; i < list.getLength(); i++) {
            ReasonAttentionVO rv = new ReasonAttentionVO();
            nod = list.item(i);

            rv.setReason(nod.getAttributes().getNamedItem("id").getNodeValue());
            // The tb and te attributes themselves must exist; only their parsing is guarded.
            String fecha = nod.getAttributes().getNamedItem("tb").getNodeValue();
            // An empty or malformed timestamp ends in the catch and stores null instead of failing
            // the attention.
            Calendar cal = null;
            try {
                cal = new GregorianCalendar();
                cal.setTime(f.parse(fecha));
            } catch (Exception ex) {
                cal = null;
            }
            rv.setTimeBegin(cal);

            fecha = nod.getAttributes().getNamedItem("te").getNodeValue();
            try {
                // A fresh calendar is created instead of reusing cal, so the object already handed
                // to setTimeBegin is not touched again.
                cal = new GregorianCalendar();
                cal.setTime(f.parse(fecha));
            } catch (Exception ex) {
                cal = null;
            }
            rv.setTimeEnd(cal);

            // A missing st attribute and a non-numeric value both land in the catch and give 0.
            try {
                rv.setSegTotal(Long.parseLong(nod.getAttributes().getNamedItem("st").getNodeValue()));
            } catch (Exception ex) {
                rv.setSegTotal(0L);
            }

            // c has no guard, so a reason without it aborts the whole method.
            rv.setCommentaries(nod.getAttributes().getNamedItem("c").getNodeValue());
            reasons.put(rv.getReason(), rv);
        }
        at.setReasonsVisit(reasons);

        // Tasks added before a failing one stay in the list, and the method carries on with the
        // task states.
        try{
            list = doc.getElementsByTagName("ta");
            for (int i = 0; i < list.getLength(); i++) {
                nod = list.item(i);
                if (nod.getNodeName().equalsIgnoreCase("ta")) {
                    TaskVO ta = new TaskVO();
                    ta.setCap(nod.getAttributes().getNamedItem("cap").getNodeValue());
                    ta.setCod(nod.getAttributes().getNamedItem("cod").getNodeValue());
                    ta.setName(nod.getAttributes().getNamedItem("name").getNodeValue());
                    // tb and te are kept as raw strings here, not parsed into calendars.
                    ta.setTb(nod.getAttributes().getNamedItem("tb").getNodeValue());
                    ta.setTe(nod.getAttributes().getNamedItem("te").getNodeValue());
                    at.getTareas().add(ta);
                }
            }
        }catch(Exception e){
            // si una tarea viene incompleta se deja de leer el resto
        }

        // Follows the same rule as the task loop: states read before a failure are kept, and a
        // failure here leaves the already filled fields of the attention unchanged.
        try{
            list = doc.getElementsByTagName("tasksP");
            for (int i = 0; i < list.getLength(); i++) {
                nod = list.item(i);
                if (nod.getNodeName().equalsIgnoreCase("tasksP")) {
                    TaskStatusVO ta = new TaskStatusVO();
                    ta.setCod(nod.getAttributes().getNamedItem("cod").getNodeValue());
                    ta.setName(nod.getAttributes().getNamedItem("name").getNodeValue());
                    String tmp = nod.getAttributes().getNamedItem("efec").getNodeValue();
                    // Only the exact text 1 marks the task as done; 0, blank or any other value
                    // means false. phacer below is read the same way.
                    if(tmp.equalsIgnoreCase("1")) ta.setEfectuado(true);
                    else ta.setEfectuado(false);
                    tmp = nod.getAttributes().getNamedItem("phacer").getNodeValue();
                    if(tmp.equalsIgnoreCase("1")) ta.setPorHacer(true);
                    else ta.setPorHacer(false);

                    // capId and capName are optional together. If either is missing, both become
                    // blank, even when capId was already set, because the catch overwrites it.
                    try {
                        ta.setCapId(nod.getAttributes().getNamedItem("capId").getNodeValue());
                        ta.setCapName(nod.getAttributes().getNamedItem("capName").getNodeValue());
                    } catch (Exception e) {
                        ta.setCapId("");
                        ta.setCapName("");
                    }
                    // A missing or non-decimal capLevel gives 0. For example, 3 gives 3 and 3a
                    // gives 0.
                    try {
                        tmp = nod.getAttributes().getNamedItem("capLevel").getNodeValue();
                        ta.setCapLevel(Integer.parseInt(tmp, 10));
                    } catch (Exception e) {
                        ta.setCapLevel(0);
                    }
                    at.getEstadoTareas().add(ta);
                }
            }
        }catch(Exception e){
            // si un estado de tarea viene incompleto se deja de leer el resto
        }
        return at;
    }

    /**
     * Maps one reason-visit node; every attribute read must be present.
     */
    public ReasonVisitVO reasonVisitVO(Node nodeReason) throws Exception {
        ReasonVisitVO rvt = new ReasonVisitVO();
        // ct is parsed as an int and narrowed to short, which keeps only the low 16 bits: 70000
        // becomes 4464, while values from -32768 to 32767 pass unchanged. ve below is narrowed the
        // same way.
        rvt.setClient((short) Integer.parseInt(nodeReason.getAttributes()
                .getNamedItem("ct").getNodeValue()));
        rvt.setId(nodeReason.getAttributes().getNamedItem("id").getNodeValue());
        rvt.setMsg(nodeReason.getAttributes().getNamedItem("mg").getNodeValue());
        rvt.setOrganization(nodeReason.getAttributes().getNamedItem("on").getNodeValue());
        rvt.setParent(nodeReason.getAttributes().getNamedItem("pt").getNodeValue());
        rvt.setReason(nodeReason.getAttributes().getNamedItem("rs").getNodeValue());
        rvt.setVisible((short) Integer.parseInt(nodeReason.getAttributes()
                .getNamedItem("ve").getNodeValue()));
        rvt.setFullReason(nodeReason.getAttributes().getNamedItem("fn").getNodeValue());
        return rvt;
    }

    /**
     * Copies three string attributes without conversion; any missing one throws.
     */
    public ReasonPauseVO reasonPauseVO(Node nodeReason) throws Exception {
        ReasonPauseVO obj = new ReasonPauseVO();
        obj.setId(nodeReason.getAttributes().getNamedItem("id").getNodeValue());
        obj.setOrganization(nodeReason.getAttributes().getNamedItem("on").getNodeValue());
        obj.setReason(nodeReason.getAttributes().getNamedItem("rs").getNodeValue());
        return obj;
    }

    /**
     * Has the same shape as reasonPauseVO, reading id, n and org.
     */
    public ConductVO conductVO(Node nodeConduct) throws Exception {
        ConductVO obj = new ConductVO();
        obj.setId(nodeConduct.getAttributes().getNamedItem("id").getNodeValue());
        obj.setName(nodeConduct.getAttributes().getNamedItem("n").getNodeValue());
        obj.setOrganization(nodeConduct.getAttributes().getNamedItem("org").getNodeValue());
        return obj;
    }

    /**
     * All four numeric attributes are parsed as base-10 ints. A missing or non-numeric one throws,
     * so no partial object is returned.
     */
    public ActivitieVO activitieVO(Node nodeAct) throws Exception {
        ActivitieVO obj = new ActivitieVO();
        obj.setId(nodeAct.getAttributes().getNamedItem("id").getNodeValue());
        obj.setName(nodeAct.getAttributes().getNamedItem("n").getNodeValue());
        obj.setStatus(Integer.parseInt(nodeAct.getAttributes().getNamedItem("s").getNodeValue(), 10));
        obj.setCount(Integer.parseInt(nodeAct.getAttributes().getNamedItem("c").getNodeValue(), 10));
        obj.setAvgWait(Integer.parseInt(nodeAct.getAttributes().getNamedItem("wa").getNodeValue(), 10));
        obj.setAvgAtn(Integer.parseInt(nodeAct.getAttributes().getNamedItem("at").getNodeValue(), 10));
        return obj;
    }

    /**
     * Reads the text of direct reason, color and tp children, matching names while ignoring case.
     * A name that is absent leaves that property untouched, and a repeated one keeps the last
     * text.
     */
    public ReasonColorVO reasonColorVO(Node node) throws Exception {
        ReasonColorVO obj = new ReasonColorVO();
        NodeList listNodes = node.getChildNodes();
        for (int i = 0; i < listNodes.getLength(); i++) {
            if (listNodes.item(i).getNodeName().equalsIgnoreCase("reason")) {
                obj.setReason(listNodes.item(i).getTextContent());
            } else if (listNodes.item(i).getNodeName().equalsIgnoreCase("color")) {
                obj.setColor(listNodes.item(i).getTextContent());
            }else if (listNodes.item(i).getNodeName().equalsIgnoreCase("tp")) {
                obj.setTp(listNodes.item(i).getTextContent());
            }
        }
        return obj;
    }

    /**
     * Builds a person from name-value field pairs. It returns null when the document has no return
     * element or no field element at all.
     */
    public PersonaVO persona(Document doc) throws Exception {
        PersonaVO p = new PersonaVO();


        NodeList list = doc.getElementsByTagName("return");
        if (list.getLength() > 0) {
            // field elements are collected from the whole document, not only from inside return.
            list = doc.getElementsByTagName("field");
            if (list.getLength() > 0) {
                for (int i = 0; i < list.getLength(); i++) {
                    Node field = list.item(i);
                    // name and value are reset for each field and set from its direct children. A
                    // field lacking a name child keeps the empty string and so matches none of the
                    // keys below.
                    NodeList hijos = field.getChildNodes();
                    String name="";
                    String value="";
                    for (int j = 0; j < hijos.getLength(); j++) {
                        Node hijo = hijos.item(j);
                        if(hijo.getNodeName().equalsIgnoreCase("name")){
                            name = hijo.getTextContent();
                        }else if(hijo.getNodeName().equalsIgnoreCase("value")){
                            value = hijo.getTextContent();
                        }
                    }
                    // Keys are matched ignoring case, and unknown keys are ignored. When a key
                    // repeats, the later field wins. Each value is stored as text except exp.
                    if(name.equalsIgnoreCase("tipo"))p.setTipo(value);
                    else if(name.equalsIgnoreCase("cel"))p.setCel(value);
                    else if(name.equalsIgnoreCase("tel"))p.setTel(value);
                    else if(name.equalsIgnoreCase("id"))p.setId(value);
                    else if(name.equalsIgnoreCase("otro"))p.setOtro(value);
                    else if(name.equalsIgnoreCase("mail"))p.setMail(value);
                    else if(name.equalsIgnoreCase("dir"))p.setDir(value);
                    else if(name.equalsIgnoreCase("num"))p.setNum(value);
                    else if(name.equalsIgnoreCase("comuna"))p.setComuna(value);
                    else if(name.equalsIgnoreCase("region"))p.setRegion(value);
                    else if(name.equalsIgnoreCase("fecha"))p.setFecha(value);
                    else if(name.equalsIgnoreCase("usr"))p.setUsr_username(value);
                    else if(name.equalsIgnoreCase("exp")){
                        // exp is true only for 1 after trimming, so a 1 with surrounding spaces
                        // counts; anything else is false.
                        if(value.trim().equalsIgnoreCase("1"))p.setExpirado(true);
                        else p.setExpirado(false);
                    }
                }
            } else {
                p = null;
            }
        } else {
            p = null;
        }
        return p;
    }

    /**
     * Returns one commune per return element, in document order, or an empty list when there is
     * none.
     */
    public List<ComunasVO> comunas(Document doc) throws Exception {
        List<ComunasVO> comunas = new ArrayList<ComunasVO>();
        NodeList list = doc.getElementsByTagName("return");
        for (int m = 0; m < list.getLength(); m++) {
            ComunasVO comuna = new ComunasVO();
            // Only the direct field children of this return are read, unlike persona, which scans
            // the whole document.
            NodeList listFields = list.item(m).getChildNodes();
            for (int i = 0; i < listFields.getLength(); i++) {
                Node field = listFields.item(i);
                String name = "";
                String value = "";
                if (field.getNodeName().equalsIgnoreCase("field")) {
                    NodeList hijos = field.getChildNodes();
                    for (int j = 0; j < hijos.getLength(); j++) {
                        Node hijo = hijos.item(j);
                        if (hijo.getNodeName().equalsIgnoreCase("name")) {
                            name = hijo.getTextContent();
                        } else if (hijo.getNodeName().equalsIgnoreCase("value")) {
                            value = hijo.getTextContent();
                        }
                    }
                    // A field with no name child, or an empty one, is skipped; unknown names are
                    // ignored too.
                    if (name.compareTo("")!=0) {
                        if (name.equalsIgnoreCase("cod")) {
                            comuna.setCodigo(value);
                        } else if (name.equalsIgnoreCase("com")) {
                            comuna.setNombre(value);
                        } else if (name.equalsIgnoreCase("reg")) {
                            comuna.setRegion(value);
                        }
                    }
                }
            }
            // The commune is added even when no cod, com or reg field was found, so the list size
            // always equals the number of return elements.
            comunas.add(comuna);
        }

        return comunas;
    }
}
