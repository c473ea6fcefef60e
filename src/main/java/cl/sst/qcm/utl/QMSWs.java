/*
 * Client for a SOAP 1.1 service at one endpoint: the constructor builds the service URL from a
 * host string and stores the connect and read timeouts. Each public method builds one request
 * whose body holds a single element named after the remote operation, with one child element per
 * argument. It opens its own HttpURLConnection to that URL, applies the timeouts, calls
 * saveChanges and hands the message to the private call, which posts it and parses the reply. The
 * caller gets the DOM Document owning the reply's SOAP body, or null after a logged error.
 */
package cl.sst.qcm.utl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class QMSWs {

    /**
     * Path the constructor appends to the host to form the endpoint URL.
     */
    private final String wsName = "SstQCMSystemBranch/qmsWs";
    private static final Logger log = Logger.getLogger(QMSWs.class.getName());
    /**
     * Both end up holding the same full endpoint URL; only destination is read when requests are
     * opened.
     */
    String host = "", destination = "";
    /**
     * Connect and read timeouts in milliseconds, handed to HttpURLConnection on every request; per
     * the JDK, 0 means wait without limit.
     */
    int toc = 0, tor = 0;

    public QMSWs(String host, int toc, int tor) {

        if (host.contains(":8080")) {
            host = host.replace(":8080/", "").replace(":8080", "").replace("http://", "");
            host = "http://" + host + ":8080/" + wsName;
        } else {
            host = "http://" + host.replace("http://", "") + "/" + wsName;
        }
        this.host = host;
        this.toc = toc;
        this.tor = tor;
        this.destination = host;
        // The level check skips building the message string when info logging is off.
        if (log.isInfoEnabled()) {
            log.info("Load QMSWs for " + host);
        }
    }

    /**
     * Sends addMeeting with idCustomer, name, meeting, idDoc, idMeet and data children in that
     * order; nameCustomer travels under the element name "name".
     */
    public Document addMeet(String idCustomer, String nameCustomer, String meeting,
            String idDoc, String idMeet, String data) {
        Document retDoc = null;
        // operation is the local name of the body element, qualified below with the ws prefix.
        String operation = "addMeeting";
        SOAPConnection connection = null;
        SOAPMessage response = null;
        SOAPMessage message = null;
        try {
            // The SOAPConnection created here is only closed in finally; the request itself goes
            // through the HttpURLConnection opened below.
            SOAPConnectionFactory soapConnFactory = SOAPConnectionFactory.newInstance();
            connection = soapConnFactory.createConnection();
            // A malformed destination makes the URI constructor throw before anything is sent,
            // which ends in the catch with a null result.
            URI uri = new URI(this.destination);
            // openConnection does not connect yet, so the timeouts set next still apply when call
            // first writes to it.
            HttpURLConnection endpoint = (HttpURLConnection) uri.toURL().openConnection();
            endpoint.setConnectTimeout(this.toc);
            endpoint.setReadTimeout(this.tor);
            MessageFactory messageFactory = MessageFactory.newInstance("SOAP 1.1 Protocol");
            message = messageFactory.createMessage();
            SOAPPart soapPart = message.getSOAPPart();
            SOAPEnvelope envelope = soapPart.getEnvelope();
            // Declares the ws prefix on the envelope so the operation element can be qualified
            // with it; the argument children are added without a prefix.
            envelope.addNamespaceDeclaration("ws", "http://ws.qcm.sst.cl/");
            SOAPBody body = envelope.getBody();
            Name name = envelope.createName(operation, "ws", "");
            SOAPElement javaVar = body.addChildElement(name);
            SOAPElement soapVar = javaVar.addChildElement("idCustomer");
            soapVar.addTextNode(idCustomer);
            soapVar = javaVar.addChildElement("name");
            soapVar.addTextNode(nameCustomer);
            soapVar = javaVar.addChildElement("meeting");
            soapVar.addTextNode(meeting);
            soapVar = javaVar.addChildElement("idDoc");
            soapVar.addTextNode(idDoc);
            soapVar = javaVar.addChildElement("idMeet");
            soapVar.addTextNode(idMeet);
            soapVar = javaVar.addChildElement("data");
            soapVar.addTextNode(data);
            // saveChanges must come before call, since call copies the message's MIME headers onto
            // the HTTP request and they are brought up to date here.
            message.saveChanges();
            response = call(message, endpoint);
            // The owner document of the reply body is the whole parsed reply, so callers navigate
            // from the envelope root, not from the body.
            Node filhoResponse = response.getSOAPBody();
            retDoc = filhoResponse.getOwnerDocument();
        } catch (Exception ex) {
            log.error("Close QMSWs connection err ", ex);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception exC) {
                    log.error("Close QMSWs connection err ", exC);
                }
            }
            // Because the return sits in finally, the method yields retDoc, which is null after an
            // error, and does not propagate the exception; close failures are only logged.
            return retDoc;
        }
    }

    /**
     * Sends getDocs with the single macs argument; the flow and the null-on-error result match
     * addMeet.
     */
    public Document getDocs(String macs) {
        Document retDoc = null;
        String operation = "getDocs";
        SOAPConnection connection = null;
        SOAPMessage response = null;
        SOAPMessage message = null;
        try {
            SOAPConnectionFactory soapConnFactory = SOAPConnectionFactory.newInstance();
            connection = soapConnFactory.createConnection();
            URI uri = new URI(this.destination);
            HttpURLConnection endpoint = (HttpURLConnection) uri.toURL().openConnection();
            endpoint.setConnectTimeout(this.toc);
            endpoint.setReadTimeout(this.tor);
            MessageFactory messageFactory = MessageFactory.newInstance("SOAP 1.1 Protocol");
            message = messageFactory.createMessage();
            SOAPPart soapPart = message.getSOAPPart();
            SOAPEnvelope envelope = soapPart.getEnvelope();
            envelope.addNamespaceDeclaration("ws", "http://ws.qcm.sst.cl/");
            SOAPBody body = envelope.getBody();
            Name name = envelope.createName(operation, "ws", "");
            SOAPElement javaVar = body.addChildElement(name);
            SOAPElement soapVar = javaVar.addChildElement("macs");
            soapVar.addTextNode(macs);
            message.saveChanges();
            response = call(message, endpoint);
            Node filhoResponse = response.getSOAPBody();
            retDoc = filhoResponse.getOwnerDocument();
        } catch (Exception ex) {
            log.error("Close QMSWs connection err ", ex);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception exC) {
                    log.error("Close QMSWs connection err ", exC);
                }
            }
        }
        // Here the return follows the finally block, so the result is the same retDoc, returned
        // once the connection has been closed.
        return retDoc;
    }

    /**
     * Sends getCustomer; after macs, the id and type arguments travel as clienteId and
     * clienteTipoIdentificacion.
     */
    public Document getCustomer(String id, String type, String macs) {
        Document retDoc = null;
        String operation = "getCustomer";
        SOAPConnection connection = null;
        SOAPMessage response = null;
        SOAPMessage message = null;
        try {
            SOAPConnectionFactory soapConnFactory = SOAPConnectionFactory.newInstance();
            connection = soapConnFactory.createConnection();
            URI uri = new URI(this.destination);
            HttpURLConnection endpoint = (HttpURLConnection) uri.toURL().openConnection();
            endpoint.setConnectTimeout(this.toc);
            endpoint.setReadTimeout(this.tor);
            MessageFactory messageFactory = MessageFactory.newInstance("SOAP 1.1 Protocol");
            message = messageFactory.createMessage();
            SOAPPart soapPart = message.getSOAPPart();
            SOAPEnvelope envelope = soapPart.getEnvelope();
            envelope.addNamespaceDeclaration("ws", "http://ws.qcm.sst.cl/");
            SOAPBody body = envelope.getBody();
            Name name = envelope.createName(operation, "ws", "");
            SOAPElement javaVar = body.addChildElement(name);
            SOAPElement soapVar = javaVar.addChildElement("macs");
            soapVar.addTextNode(macs);
            soapVar = javaVar.addChildElement("clienteId");
            soapVar.addTextNode(id);
            soapVar = javaVar.addChildElement("clienteTipoIdentificacion");
            soapVar.addTextNode(type);
            message.saveChanges();
            response = call(message, endpoint);
            Node filhoResponse = response.getSOAPBody();
            retDoc = filhoResponse.getOwnerDocument();
        } catch (Exception ex) {
            log.error("Close QMSWs connection err ", ex);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception exC) {
                    log.error("Close QMSWs connection err ", exC);
                }
            }
            return retDoc;
        }
    }

    /**
     * Sends addCustomer2 with macs, id, idType, nombres, paterno and materno, taken from the
     * arguments in that order.
     */
    public Document addCustomer(String id, String type, String macs, String names, String apPat, String apMat) {
        Document retDoc = null;
        String operation = "addCustomer2";
        SOAPConnection connection = null;
        SOAPMessage response = null;
        SOAPMessage message = null;
        try {
            SOAPConnectionFactory soapConnFactory = SOAPConnectionFactory.newInstance();
            connection = soapConnFactory.createConnection();
            URI uri = new URI(this.destination);
            HttpURLConnection endpoint = (HttpURLConnection) uri.toURL().openConnection();
            endpoint.setConnectTimeout(this.toc);
            endpoint.setReadTimeout(this.tor);
            MessageFactory messageFactory = MessageFactory.newInstance("SOAP 1.1 Protocol");
            message = messageFactory.createMessage();
            SOAPPart soapPart = message.getSOAPPart();
            SOAPEnvelope envelope = soapPart.getEnvelope();
            envelope.addNamespaceDeclaration("ws", "http://ws.qcm.sst.cl/");
            SOAPBody body = envelope.getBody();
            Name name = envelope.createName(operation, "ws", "");
            SOAPElement javaVar = body.addChildElement(name);
            SOAPElement soapVar = javaVar.addChildElement("macs");
            soapVar.addTextNode(macs);
            soapVar = javaVar.addChildElement("id");
            soapVar.addTextNode(id);
            soapVar = javaVar.addChildElement("idType");
            soapVar.addTextNode(type);
            soapVar = javaVar.addChildElement("nombres");
            soapVar.addTextNode(names);
            soapVar = javaVar.addChildElement("paterno");
            soapVar.addTextNode(apPat);
            soapVar = javaVar.addChildElement("materno");
            soapVar.addTextNode(apMat);
            // codigo is always included as an element with no text; no argument feeds it.
            soapVar = javaVar.addChildElement("codigo");
            soapVar.addTextNode("");
            message.saveChanges();
            response = call(message, endpoint);
            Node filhoResponse = response.getSOAPBody();
            retDoc = filhoResponse.getOwnerDocument();
        } catch (Exception ex) {
            log.error("Close QMSWs connection err ", ex);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception exC) {
                    log.error("Close QMSWs connection err ", exC);
                }
            }
            return retDoc;
        }
    }

    /**
     * Sends ticketManual2 with macs, username, reasonVisit, clientId and clientType, followed by a
     * dt timestamp and a key computed from part of the request.
     */
    public Document ticketManual(String macs, String username, String reasonVisit, String clientId, String clientType) {
        Document retDoc = null;
        String operation = "ticketManual2";
        SOAPConnection connection = null;
        SOAPMessage response = null;
        SOAPMessage message = null;
        try {
            SOAPConnectionFactory soapConnFactory = SOAPConnectionFactory.newInstance();
            connection = soapConnFactory.createConnection();
            URI uri = new URI(this.destination);
            HttpURLConnection endpoint = (HttpURLConnection) uri.toURL().openConnection();
            endpoint.setConnectTimeout(this.toc);
            endpoint.setReadTimeout(this.tor);
            MessageFactory messageFactory = MessageFactory.newInstance("SOAP 1.1 Protocol");
            message = messageFactory.createMessage();
            SOAPPart soapPart = message.getSOAPPart();
            SOAPEnvelope envelope = soapPart.getEnvelope();
            envelope.addNamespaceDeclaration("ws", "http://ws.qcm.sst.cl/");
            SOAPBody body = envelope.getBody();
            Name name = envelope.createName(operation, "ws", "");
            SOAPElement javaVar = body.addChildElement(name);
            SOAPElement soapVar = javaVar.addChildElement("macs");
            soapVar.addTextNode(macs);
            soapVar = javaVar.addChildElement("username");
            soapVar.addTextNode(username);
            soapVar = javaVar.addChildElement("reasonVisit");
            soapVar.addTextNode(reasonVisit);
            soapVar = javaVar.addChildElement("clientId");
            soapVar.addTextNode(clientId);
            soapVar = javaVar.addChildElement("clientType");
            soapVar.addTextNode(clientType);

            // Request signature: timestamp plus request data, keyed with a shared secret
            Functions fnc = new Functions();
            // Formats the current local time as 14 digits: four for the year, then two each for
            // month, day, hour, minute and second.
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
            String mtime = f.format(Calendar.getInstance().getTime());
            // Only the time, username, macs and reasonVisit enter this string, in that order;
            // clientId and clientType are sent but not included. If any of the three arguments is
            // null, concat throws, the request is never sent and null is returned.
            String mData = mtime.concat(username).concat(macs).concat(reasonVisit);
            // The key is whatever Functions.generateKey returns for this string and the fixed
            // second argument.
            String mKey = fnc.generateKey(mData, "SHARED_SECRET_PLACEHOLDER");

            // dt carries the exact mtime used in mData, so the timestamp and the key come from one
            // clock reading.
            soapVar = javaVar.addChildElement("dt");
            soapVar.addTextNode(mtime);
            soapVar = javaVar.addChildElement("key");
            soapVar.addTextNode(mKey);

            message.saveChanges();
            response = call(message, endpoint);
            Node filhoResponse = response.getSOAPBody();
            retDoc = filhoResponse.getOwnerDocument();
        } catch (Exception ex) {
            log.error("Close QMSWs connection err ", ex);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception exC) {
                    log.error("Close QMSWs connection err ", exC);
                }
            }
            return retDoc;
        }
    }

    /**
     * Sends reasonsColors with the single macs argument; the flow matches getDocs.
     */
    public Document reasonsColors(String macs) {
        Document retDoc = null;
        String operation = "reasonsColors";
        SOAPConnection connection = null;
        SOAPMessage response = null;
        SOAPMessage message = null;
        try {
            SOAPConnectionFactory soapConnFactory = SOAPConnectionFactory.newInstance();
            connection = soapConnFactory.createConnection();
            URI uri = new URI(this.destination);
            HttpURLConnection endpoint = (HttpURLConnection) uri.toURL().openConnection();
            endpoint.setConnectTimeout(this.toc);
            endpoint.setReadTimeout(this.tor);
            MessageFactory messageFactory = MessageFactory.newInstance("SOAP 1.1 Protocol");
            message = messageFactory.createMessage();
            SOAPPart soapPart = message.getSOAPPart();
            SOAPEnvelope envelope = soapPart.getEnvelope();
            envelope.addNamespaceDeclaration("ws", "http://ws.qcm.sst.cl/");
            SOAPBody body = envelope.getBody();
            Name name = envelope.createName(operation, "ws", "");
            SOAPElement javaVar = body.addChildElement(name);
            SOAPElement soapVar = javaVar.addChildElement("macs");
            soapVar.addTextNode(macs);

            Functions fnc = new Functions();
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");

            message.saveChanges();
            response = call(message, endpoint);
            Node filhoResponse = response.getSOAPBody();
            retDoc = filhoResponse.getOwnerDocument();
        } catch (Exception ex) {
            log.error("Close QMSWs connection err ", ex);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception exC) {
                    log.error("Close QMSWs connection err ", exC);
                }
            }
            return retDoc;
        }
    }

    /**
     * Generic call that sends callBOMethod with the target method name and a list of string
     * parameters built from the map.
     */
    public Document callBOMethod(String method, HashMap<String, String> params) {
        Document retDoc = null;
        String operation = "callBOMethod";
        SOAPConnection connection = null;
        SOAPMessage response = null;
        SOAPMessage message = null;
        try {
            SOAPConnectionFactory soapConnFactory = SOAPConnectionFactory.newInstance();
            connection = soapConnFactory.createConnection();
            URI uri = new URI(this.destination);
            HttpURLConnection endpoint = (HttpURLConnection) uri.toURL().openConnection();
            endpoint.setConnectTimeout(this.toc);
            endpoint.setReadTimeout(this.tor);
            MessageFactory messageFactory = MessageFactory.newInstance("SOAP 1.1 Protocol");
            message = messageFactory.createMessage();
            SOAPPart soapPart = message.getSOAPPart();
            SOAPEnvelope envelope = soapPart.getEnvelope();
            envelope.addNamespaceDeclaration("ws", "http://ws.qcm.sst.cl/");
            SOAPBody body = envelope.getBody();
            Name name = envelope.createName(operation, "ws", "");
            SOAPElement javaVar = body.addChildElement(name);
            SOAPElement soapVar = javaVar.addChildElement("method");
            soapVar.addTextNode(method);
            // A null map sends only the method element, and an empty map does the same.
            if (params != null) {
                // HashMap iteration order is unspecified, so params elements may not follow the
                // order in which entries were put.
                Iterator it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry e = (Map.Entry) it.next();
                    String key = (String) e.getKey();
                    String value = (String) e.getValue();
                    log.info("Key " + key + " Value " + value);
                    // Each entry gets its own params element: key "a" with value "1" becomes a
                    // params holding name a, type string, value 1.
                    soapVar = javaVar.addChildElement("params");
                    SOAPElement paramsChild;
                    paramsChild = soapVar.addChildElement("name");
                    paramsChild.addTextNode(key);
                    // The type is the literal "string" for every entry, matching the String-only
                    // map.
                    paramsChild = soapVar.addChildElement("type");
                    paramsChild.addTextNode("string");
                    paramsChild = soapVar.addChildElement("value");
                    paramsChild.addTextNode(value);
                }
            }
            message.saveChanges();
            response = call(message, endpoint);
            Node filhoResponse = response.getSOAPBody();
            retDoc = filhoResponse.getOwnerDocument();
        } catch (Exception ex) {
            log.error("QMSWs err ", ex);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception exC) {
                    log.error("Close QMSWs connection err ", exC);
                }
            }
        }
        return retDoc;
    }

    /**
     * Envia el mensaje por la conexion ya abierta, con sus tiempos de espera
     * (SOAPConnection.call abriria otra conexion, sin ellos).
     */
    private SOAPMessage call(SOAPMessage message, HttpURLConnection endpoint) throws Exception {
        // POST with output enabled is required before getOutputStream can send the body.
        endpoint.setRequestMethod("POST");
        endpoint.setDoOutput(true);
        // Copies each MIME header of the saved message onto the HTTP request; for SOAP 1.1 these
        // include Content-Type and SOAPAction.
        Iterator it = message.getMimeHeaders().getAllHeaders();
        while (it.hasNext()) {
            MimeHeader h = (MimeHeader) it.next();
            endpoint.setRequestProperty(h.getName(), h.getValue());
        }
        // Writing the body opens the connection, so the connect timeout applies here.
        message.writeTo(endpoint.getOutputStream());
        // A SOAP fault comes back with status 500, and getInputStream throws for that status, so
        // the fault body is read from the error stream instead. Any other error status throws here
        // and ends in the caller's catch.
        InputStream in = endpoint.getResponseCode() == 500 ? endpoint.getErrorStream() : endpoint.getInputStream();
        MimeHeaders headers = new MimeHeaders();
        // Passing the reply's Content-Type lets the factory parse the body with the type and
        // encoding the server declared.
        headers.addHeader("Content-Type", endpoint.getContentType());
        // The whole reply is read into memory and then parsed as a SOAP 1.1 message; a reply that
        // is not SOAP makes this throw.
        return MessageFactory.newInstance("SOAP 1.1 Protocol").createMessage(headers, new ByteArrayInputStream(in.readAllBytes()));
    }
}
