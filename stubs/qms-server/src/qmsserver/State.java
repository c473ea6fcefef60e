// Stand-in for the SstQCMSystemBranch branch server: the branch state and the form endpoints.
package qmsserver;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class State {

    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneId.systemDefault());
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault());
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm").withZone(ZoneId.systemDefault());

    /** One reason of visit of a visit: id, comment, begin and end (ms). */
    static final class R {
        String id, c = "";
        long tb, te;
        R(String id, long tb) { this.id = id; this.tb = tb; }
    }

    /** A visit: a ticket number and its emission time tmt (a ticket gets new visits by transfer, recall...). */
    static final class Visit {
        String t, q, v, cliId = "", cli = "", cliInfo = "", com = "", c = "", u = "", asg = "";
        long tmt, tmc, tma, tmp, tmf;
        int status, calls;
        boolean pr, transferred;
        List<R> rv = new ArrayList<>();
        List<String> tasks = new ArrayList<>();
    }

    static final class Sess {
        String macs, pause;
        Visit cur;
        long last;
    }

    static final class Due {
        String user;
        long due;
        Visit src;
    }

    private final Runnable onChange;
    private final Random random = new Random();
    Element root;
    final List<Visit> visits = new ArrayList<>();
    final Map<String, Sess> sessions = new HashMap<>();
    final Map<String, Integer> numbers = new HashMap<>();
    final Map<String, Long> lastLogin = new HashMap<>();
    final List<Due> recurrent = new ArrayList<>();

    State(Runnable changed) throws Exception {
        this.onChange = changed;
        reset();
    }

    synchronized void reset() throws Exception {
        try (InputStream in = BranchServer.class.getResourceAsStream("/qms-server-data.xml")) {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        for (Element u : els("user")) {
            u.setAttribute("password", sha(u.getAttribute("password")));
        }
        visits.clear();
        sessions.clear();
        numbers.clear();
        lastLogin.clear();
        recurrent.clear();
    }

    // ---- helpers ----

    void changed() { onChange.run(); }

    static long now() { return System.currentTimeMillis(); }

    static String ts(long ms) { return ms == 0 ? "" : TS.format(Instant.ofEpochMilli(ms)); }

    static String sec(long from, long to) { return from == 0 || to == 0 ? "0" : String.valueOf(Math.max(0, (to - from) / 1000)); }

    static String g(Map<String, String> p, String k) { return p.containsKey(k) ? p.get(k) : ""; }

    static String sha(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static String x(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String attrs(String... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(' ').append(kv[i]).append("=\"").append(x(kv[i + 1])).append('"');
        }
        return sb.toString();
    }

    static String el(String name, String... kv) { return "<" + name + attrs(kv) + "/>"; }

    static String tag(String name, Object value) { return "<" + name + ">" + x(String.valueOf(value)) + "</" + name + ">"; }

    static String code(String c) { return tag("code", c); }

    String b(String attr) { return root.getAttribute(attr); }

    List<Element> els(String tag) {
        NodeList n = root.getElementsByTagName(tag);
        List<Element> l = new ArrayList<>();
        for (int i = 0; i < n.getLength(); i++) {
            l.add((Element) n.item(i));
        }
        return l;
    }

    Element find(String tag, String attr, String value) {
        for (Element e : els(tag)) {
            if (e.getAttribute(attr).equalsIgnoreCase(value.trim())) {
                return e;
            }
        }
        return null;
    }

    String name(String tag, String id) {
        Element e = find(tag, tag.equals("user") ? "username" : "id", id);
        return e == null ? "" : e.getAttribute("name");
    }

    static String norm(String id) { return id.replace(".", "").replace("-", "").trim().toUpperCase(); }

    Element customer(String id) {
        for (Element e : els("customer")) {
            if (norm(e.getAttribute("id")).equals(norm(id))) {
                return e;
            }
        }
        return null;
    }

    static String info(Element c) {
        return "NAMES=" + c.getAttribute("names") + ";NAMESAPPAT=" + c.getAttribute("pat") + ";NAMESAPMAT=" + c.getAttribute("mat")
                + (c.hasAttribute("msg") ? ";" + c.getAttribute("msg") : "");
    }

    static String fullName(Element c) {
        return (c.getAttribute("names") + " " + c.getAttribute("pat") + " " + c.getAttribute("mat")).trim();
    }

    void setClient(Visit v, String type, String id) {
        v.cliId = type + " # " + id;
        Element c = customer(id);
        if (c != null) {
            v.cli = fullName(c);
            v.cliInfo = info(c);
        }
    }

    boolean leaf(Element r) {
        return r != null && find("reason", "parent", r.getAttribute("id")) == null;
    }

    String reasonOf(String queue) {
        for (Element r : els("reason")) {
            if (leaf(r) && r.getAttribute("queue").equalsIgnoreCase(queue)) {
                return r.getAttribute("id");
            }
        }
        return "";
    }

    static String lastRv(Visit v) { return v.rv.isEmpty() ? "" : v.rv.get(v.rv.size() - 1).id; }

    static void closeRv(Visit v) {
        R r = v.rv.isEmpty() ? null : v.rv.get(v.rv.size() - 1);
        if (r != null && r.tb > 0 && r.te == 0) {
            r.te = now();
        }
    }

    Visit latest(String t) {
        for (int i = visits.size() - 1; i >= 0; i--) {
            if (visits.get(i).t.equalsIgnoreCase(t.trim())) {
                return visits.get(i);
            }
        }
        return null;
    }

    Visit visit(String t, String tmt) {
        for (Visit v : visits) {
            if (v.t.equalsIgnoreCase(t.trim()) && ts(v.tmt).equals(tmt.trim())) {
                return v;
            }
        }
        return null;
    }

    /** A new waiting visit in queue q: a new ticket number, or a new visit of from's ticket (tmt kept unique per ticket). */
    Visit add(String q, Visit from, String reason) {
        Visit v = new Visit();
        v.q = q;
        v.tmt = now();
        if (from == null) {
            String letter = find("queue", "id", q).getAttribute("letter");
            v.t = letter + String.format("%03d", numbers.merge(letter, 1, Integer::sum));
            v.v = String.valueOf(100 + random.nextInt(900));
        } else {
            v.t = from.t;
            v.v = from.v;
            v.cliId = from.cliId;
            v.cli = from.cli;
            v.cliInfo = from.cliInfo;
            v.tmt = Math.max(v.tmt, latest(from.t).tmt / 1000 * 1000 + 1000);
        }
        v.rv.add(new R(reason, 0));
        visits.add(v);
        return v;
    }

    synchronized String issue(String queue) {
        Element q = find("queue", "id", queue);
        if (q == null) {
            return null;
        }
        Visit v = add(q.getAttribute("id"), null, reasonOf(q.getAttribute("id")));
        changed();
        return v.t;
    }

    /** Waiting visits an executive may take, in the order Next takes them. */
    List<Visit> waiting(Element user) {
        String u = user.getAttribute("username");
        List<String> qs = Arrays.asList(user.getAttribute("queues").split(","));
        List<Visit> w = new ArrayList<>();
        for (Visit v : visits) {
            if (v.status == 0 && (v.asg.equals(u) || v.asg.isEmpty() && qs.contains(v.q))) {
                w.add(v);
            }
        }
        w.sort(Comparator.comparing((Visit v) -> !v.asg.equals(u)).thenComparing(v -> !v.pr).thenComparingLong(v -> v.tmt));
        return w;
    }

    boolean assigned(String u) {
        for (Visit v : visits) {
            if (v.status == 0 && v.asg.equals(u)) {
                return true;
            }
        }
        return false;
    }

    void due() {
        for (Iterator<Due> it = recurrent.iterator(); it.hasNext();) {
            Due d = it.next();
            if (d.due <= now()) {
                it.remove();
                add(d.src.q, d.src, lastRv(d.src)).asg = d.user;
                changed();
            }
        }
    }

    Map<String, String> tx(Visit v) {
        long end = v.tmf > 0 ? v.tmf : now();
        String[] kv = {"t", v.t, "tmt", ts(v.tmt), "tmc", ts(v.tmc), "tma", ts(v.tma), "tmp", ts(v.tmp), "tmf", ts(v.tmf),
            "swa", sec(v.tmt, v.tmc > 0 ? v.tmc : end), "sap", sec(v.tmc, v.tma), "sat", sec(v.tma, v.tmp > 0 ? v.tmp : end),
            "spo", sec(v.tmp, end), "stt", sec(v.tmt, end), "status", String.valueOf(v.status), "v", v.v, "cliId", v.cliId,
            "cli", v.cli, "cliInfo", v.cliInfo, "com", v.com, "c", v.c, "q", v.q, "b", b("id"), "o", b("org"), "k", b("kiosk"),
            "tc", b("tc"), "u", v.u};
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The ATTENTION block: tx, info, rv*, tasksP*. */
    String att(Visit v) {
        StringBuilder sb = new StringBuilder("<tx");
        tx(v).forEach((k, val) -> sb.append(attrs(k, val)));
        sb.append("/>").append(el("info", "bName", b("name"), "cName", name("conduct", v.c), "kName", b("kioskName"), "oName", b("orgName"),
                "qName", name("queue", v.q), "tcName", b("tcName"), "uName", name("user", v.u)));
        for (R r : v.rv) {
            sb.append(el("rv", "id", r.id, "tb", ts(r.tb), "te", ts(r.te), "st", sec(r.tb, r.te), "c", r.c));
        }
        for (String id : v.tasks) {
            Element cap = find("cap", "id", id);
            String n = cap == null ? id : cap.getAttribute("name");
            sb.append(el("tasksP", "cod", id, "name", n, "efec", "0", "phacer", id.equals(v.tasks.get(0)) ? "1" : "0", "capId", id, "capName", n,
                    "capLevel", cap == null ? "1" : cap.getAttribute("level")));
        }
        return sb.toString();
    }

    /** The user element (login and infoExecutive), privileges nested. */
    String user(Element e, String username, boolean valid, String codeLogin) {
        boolean ex = e != null && e.getAttribute("executive").equals("1");
        Long last = lastLogin.get(username);
        StringBuilder sb = new StringBuilder("<user" + attrs("AdmSystem", ex ? "0" : "1", "Answer", "", "Ask", "", "Executive", ex ? "1" : "0",
                "allocation", e == null ? "0" : e.getAttribute("allocation"), "allocationOrg", b("allocationOrg"), "Expiration", "",
                "LastConnection", last == null ? "" : DMY.format(Instant.ofEpochMilli(last)), "Mail", e == null ? "" : e.getAttribute("mail"),
                "Name", e == null ? "" : e.getAttribute("name"), "OgnId", e != null && e.hasAttribute("org") ? e.getAttribute("org") : b("org"), "OgnName", b("orgName"), "Password", "",
                "Phone", e == null ? "" : e.getAttribute("phone"), "PreferenceLan", "es", "Status", "1", "Username", username,
                "Valid", String.valueOf(valid), "CodeLoginModule", codeLogin) + "><privileges>");
        for (Element p : els("priv")) {
            if (valid && ex) {
                sb.append(el("priv", "name", p.getAttribute("name"), "desc", p.getAttribute("desc"), "type", "exe", "level", "1"));
            }
        }
        return sb.append("</privileges></user>").toString();
    }

    String recall() {
        return tag("autoCall", b("autoCall")) + tag("autoCallSeg", b("autoCallSeg")) + tag("autoCallTimes", b("autoCallTimes"));
    }

    // ---- form endpoints: the reply body inside <response>, null for an unknown name ----

    synchronized String form(String name, Map<String, String> p) throws Exception {
        due();
        String u = g(p, "username").toLowerCase(), m = g(p, "macs");
        String t = (p.containsKey("ticket") ? g(p, "ticket") : g(p, "t")).trim().toUpperCase();
        String tt = p.containsKey("timeTicket") ? g(p, "timeTicket") : g(p, "tmt");
        Element user = find("user", "username", u);
        Sess s = sessions.get(u);
        Visit cur = s != null && s.cur != null && s.cur.t.equals(t) ? s.cur : null;
        if (s == null && Arrays.asList("Pause", "Next", "NextConfirm", "Straggler", "Finish", "PostAttention", "OtherReason", "Transfer").contains(name)) {
            return code("003");
        }
        StringBuilder sb = new StringBuilder(code("000"));
        Visit v;
        switch (name) {
            case "Kiosk": {
                String n = issue(g(p, "queue"));
                return n == null ? code("001") : code("000") + el("ticket", "t", n, "tmt", ts(latest(n).tmt), "v", latest(n).v, "q", latest(n).q);
            }
            case "Login": {
                boolean valid = user != null && user.getAttribute("password").equalsIgnoreCase(g(p, "password"));
                String cl = "000";
                if (valid && user.getAttribute("executive").equals("1")) {
                    if (m.isEmpty()) {
                        cl = "002";
                    } else if (s != null && !s.macs.equals(m)) {
                        cl = "001";
                    } else {
                        if (s == null) {
                            sessions.put(u, s = new Sess());
                        }
                        s.macs = m;
                        s.pause = null;
                        s.last = now();
                        changed();
                    }
                }
                String out = user(user, user == null ? "" : u, valid, cl) + el("dateSystem", "date", ts(now())) + recall();
                if (valid && cl.equals("000")) {
                    lastLogin.put(u, now());
                }
                return out;
            }
            case "Logout":
                if (s == null) {
                    return sb.toString();
                }
                if ((s.cur != null || assigned(u)) && !g(p, "force").equals("1")) {
                    return code("001");
                }
                if (s.cur != null && s.cur.status == 1) {
                    s.cur.status = 0;
                    s.cur.u = "";
                    s.cur.tmc = 0;
                } else if (s.cur != null) {
                    s.cur.status = 7;
                    s.cur.tmf = now();
                }
                for (Visit w : visits) {
                    if (w.status == 0 && w.asg.equals(u)) {
                        w.asg = "";
                    }
                }
                sessions.remove(u);
                changed();
                return sb.toString();
            case "ReasonsPause":
                for (Element e : els("pause")) {
                    sb.append(el("rp", "id", e.getAttribute("id"), "on", b("org"), "rs", e.getAttribute("name")));
                }
                return sb.toString();
            case "Pause":
                if (g(p, "typePause").equals("0")) {
                    if (s.cur != null || assigned(u)) {
                        return code("001");
                    }
                    s.pause = g(p, "reasonId");
                } else {
                    s.pause = null;
                }
                changed();
                return sb.toString();
            case "QueueTimes": {
                List<Visit> w = user == null ? new ArrayList<>() : waiting(user);
                long sum = 0, max = 0;
                for (Visit x : w) {
                    long d = Math.max(0, (now() - x.tmt) / 1000);
                    sum += d;
                    max = Math.max(max, d);
                }
                boolean free = s != null && s.cur == null && s.pause == null;
                return sb.append(tag("queueTimeWait", w.isEmpty() ? 0 : sum / w.size())).append(tag("queueTimeMaxWait", max))
                        .append(tag("queueTickets", w.size())).append(tag("segWaitWarning", b("segWaitWarning")))
                        .append(tag("segWaitError", b("segWaitError")))
                        .append(tag("executiveAllocation", user == null ? "0" : user.getAttribute("allocation")))
                        .append(tag("executiveAllocationOrg", b("allocationOrg"))).append(tag("executiveCallNextClient", free && !w.isEmpty() ? "1" : "0"))
                        .append(recall()).append(tag("type", "0")).append(tag("finishDialog", b("finishDialog")))
                        .append(tag("internalCode", b("internalCode"))).toString();
            }
            case "Next":
                if (s.pause != null) {
                    return code("callNoValid");
                }
                if (s.cur == null) {
                    List<Visit> w = waiting(user);
                    if (w.isEmpty()) {
                        return code("002");
                    }
                    v = w.get(0);
                    v.status = 1;
                    v.tmc = now();
                    v.u = u;
                    v.calls = 1;
                    s.cur = v;
                    changed();
                }
                return sb.append(att(s.cur)).toString();
            case "ReasonsVisit":
                for (Element e : els("reason")) {
                    String pt = e.getAttribute("parent");
                    sb.append(el("rv", "id", e.getAttribute("id"), "pt", pt, "rs", e.getAttribute("name"),
                            "fn", (pt.isEmpty() ? "" : name("reason", pt) + " - ") + e.getAttribute("name"),
                            "ct", "0", "ve", "1", "on", b("org"), "mg", ""));
                }
                return sb.toString();
            case "NextConfirm":
                if (cur == null || cur.status > 2) {
                    return code("001");
                }
                if (cur.status == 1) {
                    cur.status = 2;
                    cur.tma = now();
                    if (cur.rv.isEmpty()) {
                        cur.rv.add(new R("", 0));
                    }
                    if (!g(p, "reasonVisit").isEmpty()) {
                        cur.rv.get(0).id = g(p, "reasonVisit");
                    }
                    cur.rv.get(0).tb = cur.tma;
                    changed();
                }
                return sb.append(att(cur)).toString();
            case "Info":
                v = latest(t);
                return v == null ? code("001") : sb.append(att(v)).toString();
            case "Straggler":
                if (cur == null || cur.status != 1) {
                    return code("001");
                }
                cur.status = 5;
                cur.tmf = now();
                s.cur = null;
                changed();
                return sb.toString();
            case "Conducts":
                for (Element e : els("conduct")) {
                    sb.append(el("cn", "id", e.getAttribute("id"), "n", e.getAttribute("name"), "org", b("org")));
                }
                return sb.toString();
            case "Finish":
                v = cur != null ? cur : visit(t, tt);
                if (v == null || v.status < 1 || v.status > 3 || !v.u.equals(u)) {
                    return code("001");
                }
                closeRv(v);
                v.status = 4;
                v.tmf = now();
                v.c = g(p, "conduct");
                v.com = g(p, "comment");
                for (String part : g(p, "rvComment").split("#@@@RV@@@#")) {
                    String[] kv = part.split("#@@@=@@@#", 2);
                    for (R r : v.rv) {
                        if (kv.length == 2 && r.id.equals(kv[0])) {
                            r.c = kv[1];
                        }
                    }
                }
                if (s.cur == v) {
                    s.cur = null;
                }
                if (g(p, "typePause").equals("0")) {
                    s.pause = g(p, "reasonId");
                }
                changed();
                return sb.toString();
            case "PostAttention":
                if (cur == null || cur.status != 2) {
                    return code("001");
                }
                cur.status = 3;
                cur.tmp = now();
                return sb.append(att(cur)).toString();
            case "OtherReason":
                if (cur == null || cur.status < 2) {
                    return code("callNoValid");
                }
                closeRv(cur);
                cur.rv.add(new R(g(p, "reasonVisit"), now()));
                return sb.append(att(cur)).toString();
            case "StragglerIn":
                v = latest(t);
                if (v == null || v.status != 5) {
                    return code("001");
                }
                v.status = 0;
                v.tmc = v.tmf = 0;
                v.u = "";
                v.asg = u;
                v.calls = 0;
                changed();
                return sb.toString();
            case "Special":
                v = latest(t);
                if (v == null || v.status != 0) {
                    return code("001");
                }
                v.pr = true;
                changed();
                return sb.toString();
            case "Recall":
                v = latest(t);
                if (v == null || v.status >= 1 && v.status <= 3) {
                    return code("001");
                }
                if (v.status != 0) {
                    v = add(v.q, v, lastRv(v));
                }
                if (g(p, "asign").equals("1")) {
                    v.asg = u;
                }
                changed();
                return sb.toString();
            case "Executives":
                for (Element e : els("user")) {
                    if (e.getAttribute("executive").equals("1")) {
                        sb.append(el("e", "Name", e.getAttribute("name"), "Username", e.getAttribute("username")));
                    }
                }
                return sb.toString();
            case "Queues":
                for (Element e : els("queue")) {
                    sb.append(el("q", "id", e.getAttribute("id"), "n", e.getAttribute("name"), "au", "0"));
                }
                return sb.toString();
            case "Transfer": {
                v = cur != null ? cur : visit(t, tt);
                String ex = g(p, "executive").toLowerCase(), reason = g(p, "reason");
                Element to = ex.isEmpty() ? find("queue", "id", g(p, "queue")) : find("user", "username", ex);
                if (v == null || !v.u.equals(u) || v.status < 1 || v.status > 3 || to == null
                        || !ex.isEmpty() && !to.getAttribute("executive").equals("1")) {
                    return code("callNoValid");
                }
                Visit n = add(ex.isEmpty() ? to.getAttribute("id") : v.q, v, reason.isEmpty() ? lastRv(v) : reason);
                n.asg = ex;
                n.pr = g(p, "priority").equals("1");
                v.transferred = true;
                changed();
                return sb.toString();
            }
            case "InfoExecutive":
                return user == null ? code("001") : sb.append(user(user, u, true, s == null ? "" : "000")).toString();
            case "CallDisplay":
                v = visit(t, tt);
                if (v == null || v.status != 1) {
                    return code("001");
                }
                v.calls++;
                return sb.toString();
            case "UpdateCustomer": {
                v = visit(t, tt);
                String ci = g(p, "customerInfo");
                if (v == null) {
                    return code("001");
                }
                if (ci.contains("#")) {
                    setClient(v, ci.substring(0, ci.indexOf('#')).trim(), ci.substring(ci.indexOf('#') + 1).trim());
                } else {
                    v.cliInfo = ci;
                }
                return sb.append(att(v)).toString();
            }
            case "Activity":
                if (s != null) {
                    s.last = now();
                }
                return sb.toString();
            case "AttentionsExe":
                for (Visit w : visits) {
                    if (w.status == 0 && w.asg.equals(u)) {
                        sb.append(el("tx", "t", w.t, "tmt", ts(w.tmt), "cli", w.cli, "cliInfo", w.cliInfo));
                    }
                }
                return sb.toString();
            case "AttentionsRecurrent":
                for (Due d : recurrent) {
                    if (d.user.equals(u)) {
                        sb.append(el("tx", "time", HM.format(Instant.ofEpochMilli(d.due)), "t", d.src.t, "id", d.src.cliId,
                                "cli", d.src.cli, "tid", ts(d.src.tmt)));
                    }
                }
                return sb.toString();
            case "AttentionsRecurrentOp": {
                v = latest(t);
                if (v == null || !g(p, "op").equals("add")) {
                    return code("001");
                }
                Due d = new Due();
                d.user = u;
                d.src = v;
                d.due = now() + 60000L * Long.parseLong(g(p, "min").trim());
                recurrent.add(d);
                return sb.toString();
            }
            case "Caps":
                for (Element e : els("cap")) {
                    sb.append(el("cap", "id", e.getAttribute("id"), "n", e.getAttribute("name"), "level", e.getAttribute("level")));
                }
                return sb.toString();
            case "Activities":
                for (Element e : els("cap")) {
                    int c = 0;
                    long wa = 0;
                    for (Visit w : visits) {
                        if (w.status == 8 && w.tasks.contains(e.getAttribute("id"))) {
                            c++;
                            wa += (now() - w.tmt) / 1000;
                        }
                    }
                    sb.append(el("act", "id", e.getAttribute("id"), "n", e.getAttribute("name"), "s", "1", "c", String.valueOf(c),
                            "wa", String.valueOf(c == 0 ? 0 : wa / c / 60), "at", "0"));
                }
                return sb.toString();
            case "WorkflowNeeds":
                v = visit(t, tt);
                return sb.append(el("workflow", "conectivity", "ok", "manual", String.valueOf(v == null || v.tasks.isEmpty())))
                        .append(v == null ? "" : att(v)).toString();
            case "WFSave":
            case "TriageSave": {
                v = visit(t, tt);
                if (v == null) {
                    return code("001") + el("workflow", "error", "true");
                }
                String n = g(p, "name"), pat = g(p, "pat"), mat = g(p, "mat");
                if (!g(p, "id").isEmpty()) {
                    v.cliId = g(p, "type") + " # " + g(p, "id");
                }
                v.cli = (n + " " + pat + " " + mat).trim();
                v.cliInfo = "NAMES=" + n + ";NAMESAPPAT=" + pat + ";NAMESAPMAT=" + mat + ";CALLBY=" + (n + " " + pat).trim();
                if (name.equals("WFSave")) {
                    v.tasks.clear();
                    for (String c : g(p, "codes").split(",")) {
                        if (!c.trim().isEmpty()) {
                            v.tasks.add(c.trim());
                        }
                    }
                } else {
                    v.cliInfo += ";TRIAGE=" + g(p, "codes") + ";URGPED=" + g(p, "urgPed") + ";DIAG=" + g(p, "urgDiag");
                }
                return sb.append(el("workflow", "error", "false")).append(att(v)).toString();
            }
            case "TriageAdmisionSave":
                return visit(t, tt) == null ? code("001") : sb.toString();
            case "ActivitieManual": {
                v = visit(t, tt);
                if (v == null || g(p, "capId").isEmpty()) {
                    return code("002");
                }
                if (latest(t).status == 8) {
                    return code("001");
                }
                Visit n = add(v.q, v, lastRv(v));
                n.status = 8;
                n.cliInfo = (n.cliInfo.isEmpty() ? "" : n.cliInfo + ";") + "MANUAL=SI";
                n.tasks.addAll(Arrays.asList(g(p, "capId").split(",")));
                return sb.toString();
            }
            case "ActivitieManualIn":
                v = visit(t, tt);
                if (v == null || v.status != 8) {
                    return code("001");
                }
                v.status = 0;
                changed();
                return sb.toString();
            default:
                return null;
        }
    }

    // ---- read accessors for tests ----

    synchronized Map<String, String> ticket(String t) {
        Visit v = latest(t);
        if (v == null) {
            return null;
        }
        Map<String, String> m = tx(v);
        m.put("asg", v.asg);
        m.put("pr", String.valueOf(v.pr));
        StringBuilder rv = new StringBuilder();
        for (R r : v.rv) {
            rv.append(rv.length() > 0 ? "," : "").append(r.id);
        }
        m.put("rv", rv.toString());
        m.put("calls", String.valueOf(v.calls));
        return m;
    }

    synchronized String executiveStatus(String username) {
        Sess s = sessions.get(username.toLowerCase());
        if (s == null) {
            return null;
        }
        if (s.cur != null) {
            return new String[] {"called", "attention", "post"}[s.cur.status - 1] + " " + s.cur.t;
        }
        return s.pause != null ? "paused " + s.pause : "available";
    }

    synchronized List<String> waiting() {
        due();
        List<Visit> w = new ArrayList<>();
        for (Visit v : visits) {
            if (v.status == 0) {
                w.add(v);
            }
        }
        w.sort(Comparator.comparingLong(v -> v.tmt));
        List<String> l = new ArrayList<>();
        for (Visit v : w) {
            l.add(v.t);
        }
        return l;
    }
}
