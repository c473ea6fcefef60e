// Stand-in for the SstQCMSystemBranch branch server: Jetty wiring (form endpoints, SOAP qmsWs, websocket realtimeWs) and test accessors.
// Read accessors for tests:
//   Map<String, String> ticket(String t)  the latest visit of ticket t: the tx attributes of the ATTENTION block plus asg (assigned executive), pr (priority), rv (reason ids), calls (times called); null when unknown
//   String executiveStatus(String username)  null when not logged in, else "available", "paused <reasonId>", "called <t>", "attention <t>" or "post <t>"
//   List<String> waiting()  the numbers of the waiting tickets, oldest first
//   long lastActivity(String username)  when the executive's session last marked activity (login or Activity), 0 when not logged in
// void seed(username, attr, value)  sets a seed attribute until the next reset(): the branch's (username null, e.g. segWaitWarning) or that user's (e.g. allocation)
//   (branch qmsWs="down": the SOAP service qmsWs does not answer, 404)
package qmsserver;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler;

public class BranchServer {

    static final String PREFIX = "/SstQCMSystemBranch/";
    private final Server server = new Server();
    private final State state;
    private final Soap soap;
    private WebSocketUpgradeHandler ws;

    /** The realtimeWs endpoint: the client only listens. */
    public static final class Ws implements Session.Listener.AutoDemanding {
    }

    private BranchServer() throws Exception {
        state = new State(this::update);
        soap = new Soap(state);
    }

    public static BranchServer start(int port) throws Exception {
        BranchServer b = new BranchServer();
        ServerConnector c = new ServerConnector(b.server);
        c.setHost("127.0.0.1");
        c.setPort(port);
        b.server.addConnector(c);
        b.ws = WebSocketUpgradeHandler.from(b.server, w -> {
            w.setIdleTimeout(Duration.ofDays(1));
            w.addMapping(PREFIX + "realtimeWs", (rq, rs, cb) -> new Ws());
        });
        b.ws.setHandler(new Handler.Abstract() {
            @Override
            public boolean handle(Request rq, Response rs, Callback cb) throws Exception {
                return b.handle(rq, rs, cb);
            }
        });
        b.server.setHandler(b.ws);
        b.server.start();
        return b;
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() {
        try {
            server.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void reset() {
        try {
            state.reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String issueTicket(String queueId) {
        return state.issue(queueId);
    }

    public Map<String, String> ticket(String t) {
        return state.ticket(t);
    }

    public String executiveStatus(String username) {
        return state.executiveStatus(username);
    }

    public List<String> waiting() {
        return state.waiting();
    }

    public long lastActivity(String username) {
        synchronized (state) {
            State.Sess s = state.sessions.get(username);
            return s == null ? 0 : s.last;
        }
    }

    public void seed(String username, String attr, String value) {
        synchronized (state) {
            (username == null ? state.root : state.find("user", "username", username)).setAttribute(attr, value);
        }
    }

    private void update() {
        if (ws != null) {
            for (Session s : ws.getServerWebSocketContainer().getOpenSessions()) {
                s.sendText("update", org.eclipse.jetty.websocket.api.Callback.NOOP);
            }
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.ISO_8859_1), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.ISO_8859_1));
            }
        }
        return m;
    }

    private boolean handle(Request rq, Response rs, Callback cb) throws Exception {
        String path = Request.getPathInContext(rq);
        if (!path.startsWith(PREFIX)) {
            return false;
        }
        String name = path.substring(PREFIX.length());
        ByteBuffer buf = Content.Source.asByteBuffer(rq);
        byte[] body = new byte[buf.remaining()];
        buf.get(body);
        String out;
        synchronized (state) {
            if (name.equals("qmsWs") && "down".equals(state.root.getAttribute("qmsWs"))) {
                return false;
            }
        }
        if (name.equals("qmsWs")) {
            try {
                out = soap.handle(body);
            } catch (IllegalArgumentException e) {
                out = Soap.fault(e.getMessage());
                rs.setStatus(500);
            }
        } else {
            Map<String, String> p = form(rq.getHttpURI().getQuery());
            p.putAll(form(new String(body, StandardCharsets.ISO_8859_1)));
            out = state.form(name, p);
            if (out == null) {
                return false;
            }
            out = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + out + "</response>";
        }
        rs.getHeaders().put(HttpHeader.CONTENT_TYPE, "text/xml; charset=utf-8");
        rs.write(true, ByteBuffer.wrap(out.getBytes(StandardCharsets.UTF_8)), cb);
        return true;
    }

    public static void main(String[] args) throws Exception {
        BranchServer b = start(Integer.getInteger("qms.port", 8080));
        System.out.println("SstQCMSystemBranch stand-in listening on 127.0.0.1:" + b.getPort()
                + " - user ejecutivo / 1234 (also ejecutivo2 / ejecutivo2, non-executive admin / 1234); kiosk: http://localhost:"
                + b.getPort() + PREFIX + "Kiosk?queue=caja");
        b.server.join();
    }
}
