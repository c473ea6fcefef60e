// Stand-in for the SstQCMSystemBranch branch server: the SOAP 1.1 service qmsWs (namespace http://ws.qcm.sst.cl/).
package qmsserver;

import static qmsserver.State.tag;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Soap {

    private static final String ENV = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>";
    private final State st;

    Soap(State st) { this.st = st; }

    /** The reply envelope; a failure throws IllegalArgumentException, answered with fault(message). */
    String handle(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Node op = d.getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
        while (!(op instanceof Element)) {
            op = op.getNextSibling();
        }
        Map<String, String> p = new HashMap<>();
        for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getLocalName().equals("params")) {
                p.put("param." + child(n, "name"), child(n, "value"));
            } else if (n instanceof Element) {
                p.put(n.getLocalName(), n.getTextContent());
            }
        }
        String ret;
        synchronized (st) {
            ret = call(op.getLocalName(), p);
        }
        return ENV + "<ns2:" + op.getLocalName() + "Response xmlns:ns2=\"http://ws.qcm.sst.cl/\">" + ret + "</ns2:" + op.getLocalName()
                + "Response></S:Body></S:Envelope>";
    }

    static String fault(String message) {
        return ENV + "<S:Fault><faultcode>S:Server</faultcode><faultstring>" + State.x(message) + "</faultstring></S:Fault></S:Body></S:Envelope>";
    }

    private static String child(Node n, String name) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (name.equals(c.getLocalName())) {
                return c.getTextContent();
            }
        }
        return "";
    }

    private static String ret(String... kv) {
        StringBuilder sb = new StringBuilder("<return>");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(tag(kv[i], kv[i + 1]));
        }
        return sb.append("</return>").toString();
    }

    private static String fields(Element e, String... names) {
        StringBuilder sb = new StringBuilder("<return>");
        for (int i = 0; i < names.length; i += 2) {
            sb.append("<field>").append(tag("name", names[i])).append(tag("value", e.getAttribute(names[i + 1]))).append("</field>");
        }
        return sb.append("</return>").toString();
    }

    private static String customer(Element c) {
        return c == null ? "" : ret("id", c.getAttribute("id"), "name", State.fullName(c), "info", State.info(c), "codigo", c.getAttribute("code"));
    }

    private String call(String op, Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        Element c;
        switch (op) {
            case "getDocs":
                for (Element e : st.els("doctor")) {
                    sb.append(ret("name", e.getAttribute("name"), "username", e.getAttribute("username")));
                }
                return sb.toString();
            case "getCustomer": // an unknown customer: an empty record, which the client offers to create
                c = st.customer(State.g(p, "clienteId"));
                return c != null ? customer(c) : ret("id", State.g(p, "clienteId"), "name", "", "info", "NAMES=;NAMESAPPAT=;NAMESAPMAT=", "codigo", "");
            case "addCustomer2":
                c = st.customer(State.g(p, "id"));
                if (c == null) {
                    c = st.root.getOwnerDocument().createElement("customer");
                    c.setAttribute("id", State.g(p, "id"));
                    c.setAttribute("code", State.g(p, "codigo"));
                    st.root.appendChild(c);
                }
                c.setAttribute("type", State.g(p, "idType"));
                c.setAttribute("names", State.g(p, "nombres"));
                c.setAttribute("pat", State.g(p, "paterno"));
                c.setAttribute("mat", State.g(p, "materno"));
                return customer(c);
            case "ticketManual2": {
                Element u = st.find("user", "username", State.g(p, "username")), r = st.find("reason", "id", State.g(p, "reasonVisit"));
                if (u == null || !u.getAttribute("executive").equals("1") || !st.leaf(r) || st.find("queue", "id", r.getAttribute("queue")) == null) {
                    throw new IllegalArgumentException("ticketManual2: usuario o motivo no valido");
                }
                State.Visit v = st.add(r.getAttribute("queue").toLowerCase(), null, r.getAttribute("id"));
                v.asg = u.getAttribute("username");
                v.pr = true; // the Next that follows calls it before older tickets assigned to the executive
                if (!State.g(p, "clientId").trim().isEmpty()) {
                    st.setClient(v, State.g(p, "clientType"), State.g(p, "clientId").trim());
                }
                st.changed();
                return tag("return", v.t);
            }
            case "reasonsColors":
                for (Element e : st.els("color")) {
                    sb.append(ret("reason", e.getAttribute("reason"), "color", e.getAttribute("color"), "tp", e.getAttribute("tp")));
                }
                return sb.toString();
            case "callBOMethod":
                c = st.customer(State.g(p, "param.id"));
                switch (State.g(p, "method")) {
                    case "loadData":
                        return c == null || !c.hasAttribute("exp") ? "" : fields(c, "tipo", "type", "id", "id", "tel", "tel", "cel", "cel",
                                "mail", "mail", "dir", "dir", "num", "num", "otro", "otro", "comuna", "comuna", "region", "region",
                                "fecha", "fecha", "usr", "usr", "exp", "exp");
                    case "comunas":
                        for (Element e : st.els("comuna")) {
                            sb.append(fields(e, "cod", "cod", "com", "com", "reg", "reg"));
                        }
                        return sb.toString();
                    case "saveData":
                        if (c == null) {
                            c = st.root.getOwnerDocument().createElement("customer");
                            c.setAttribute("id", State.g(p, "param.id"));
                            st.root.appendChild(c);
                        }
                        for (String k : new String[] {"tipo", "tel", "cel", "mail", "dir", "num", "otro", "comuna", "region", "usr"}) {
                            c.setAttribute(k.equals("tipo") ? "type" : k, State.g(p, "param." + k));
                        }
                        c.setAttribute("fecha", LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
                        c.setAttribute("exp", "0");
                        return "<return>000</return>";
                    default:
                        throw new IllegalArgumentException("callBOMethod: metodo desconocido " + State.g(p, "method"));
                }
            case "addMeeting": {
                Element doc = st.find("doctor", "username", State.g(p, "idDoc"));
                if (doc == null) {
                    throw new IllegalArgumentException("addMeeting: profesional desconocido");
                }
                State.Visit from = st.latest(State.g(p, "meeting"));
                String q = from != null ? from.q : st.els("queue").get(0).getAttribute("id");
                State.Visit v = st.add(q, from, from != null ? State.lastRv(from) : st.reasonOf(q));
                v.asg = doc.getAttribute("username");
                String id = State.g(p, "idCustomer").trim(), data = State.g(p, "data");
                if (!id.isEmpty()) {
                    v.cliId = id.contains("#") ? id : "Rut # " + id;
                }
                if (!State.g(p, "name").isEmpty()) {
                    v.cli = State.g(p, "name");
                }
                if (!data.isEmpty()) {
                    v.cliInfo = (v.cliInfo.isEmpty() ? "" : v.cliInfo + ";") + data;
                }
                st.changed();
                return "<return>000</return>";
            }
            default:
                throw new IllegalArgumentException("operacion desconocida " + op);
        }
    }
}
