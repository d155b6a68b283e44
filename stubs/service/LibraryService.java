// Stand-in for the library web service that TLib talks SOAP to (FetchD.asmx at /services/ and at
// /DL/WebServices/), which can't be had here. Plain JDK: its HTTP server and XML parser.
// It keeps its data in memory, loaded from seed.txt beside it, computes every answer from that
// data and the request, and remembers what the app sends. An activation code goes out by "SMS":
// a line on the console. Start it with   java stubs/service/LibraryService.java 8080
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LibraryService {
    static final String NS = "http://library-service.example";
    /** Methods whose V_UN is the branch's token; all others carry the service key. */
    static final Set<String> WITH_TOKEN = Set.of("F_SendFile", "F_MyActions", "F_UserBranchName", "F_getURLs",
            "F_Reserve", "F_RequestN", "F_Shopping", "F_Renew", "F_Lend2MeBarcodeData", "F_Lend2Me",
            "F_ASKInsert", "F_ASKGet", "F_SendPicASK");
    /** The word that marks a digital copy in a holding's comment, as the app looks for it. */
    static final String DIGITAL = "\u062f\u064a\u062c\u064a\u062a\u0627\u0644";
    /** Server ids of branches are never given twice in one JVM, so no stale app meets a new branch. */
    static int lastBranchId = 0;

    static class Branch {
        int id;
        String name = "", family = "", phone = "", code = "", token = "", logo;
        boolean active;
        int library;
        Map<String, String[]> books = new HashMap<>();
        Map<String, Integer> published = new HashMap<>();
        Map<String, byte[]> voices = new HashMap<>();
    }

    static class Ask {
        int id, sender, recipient;
        String type, text, libraryCode, senderName, picture;
    }

    final Path dir;
    final SecureRandom random = new SecureRandom();
    String key = "";
    /** The current app version; one with a "*" must be replaced. */
    public String version = "";
    byte[] banner;
    final List<String[]> libraries = new ArrayList<>(), members = new ArrayList<>(), catalogue = new ArrayList<>(),
            holdings = new ArrayList<>(), items = new ArrayList<>(), entries = new ArrayList<>();
    final Map<String, List<byte[]>> pages = new HashMap<>();
    final TreeMap<Integer, String[]> serverBooks = new TreeMap<>();
    final Map<Integer, byte[][]> serverFiles = new HashMap<>();
    final Map<String, int[]> grades = new HashMap<>();
    final Map<Integer, Branch> branches = new LinkedHashMap<>();
    final List<Ask> asks = new ArrayList<>();
    HttpServer server;

    public LibraryService(Path dir) throws IOException {
        this.dir = dir;
        for (String line : Files.readAllLines(dir.resolve("seed.txt"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            String[] v = java.util.Arrays.copyOfRange(f, 1, f.length);
            switch (f[0]) {
                case "key": key = v[0]; break;
                case "version": version = v[0]; break;
                case "banner": banner = file(v[0]); break;
                case "library": libraries.add(v); break;
                case "member": members.add(v); break;
                case "book": catalogue.add(v); break;
                case "holding": holdings.add(v); break;
                case "page": pages.computeIfAbsent(v[0], k -> new ArrayList<>()).add(file(v[1])); break;
                case "item": items.add(v); break;
                case "serverbook":
                    serverBooks.put(Integer.parseInt(v[0]), java.util.Arrays.copyOfRange(v, 1, 14));
                    serverFiles.put(Integer.parseInt(v[0]), new byte[][]{file(v[14]), file(v[15])});
                    break;
                default: throw new IOException("seed: " + line);
            }
        }
    }

    byte[] file(String name) {
        try {
            return name.isEmpty() ? null : Files.readAllBytes(dir.resolve("files").resolve(name));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public LibraryService start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/services/FetchD.asmx", this::serve);
        server.createContext("/DL/WebServices/FetchD.asmx", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new LibraryService(Paths.get(System.getProperty("seed.dir", "stubs/service"))).start(Integer.parseInt(args[0]));
        System.out.println("library service on port " + args[0]);
    }

    void serve(HttpExchange exchange) throws IOException {
        String method = "", answer;
        int status = 200;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element call = first(first(factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement()));
            method = call.getLocalName();
            Map<String, String> p = new HashMap<>();
            for (Element e = first(call); e != null; e = next(e))
                p.put(e.getLocalName(), "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil")) ? null : e.getTextContent());
            answer = "<" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>"
                    + escape(answer(method, p)) + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            answer = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + answer + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One SOAP method: its answer from the parameters, or an exception that becomes a soap:Fault. */
    public synchronized String answer(String method, Map<String, String> p) {
        Branch me = branches.get(number(p.get("V_BrancheServerID")));
        if (WITH_TOKEN.contains(method)) {
            if (me == null || !me.active || !me.token.equals(p.get("V_UN"))) throw new IllegalArgumentException("invalid token");
        } else if (!key.equals(p.get("V_UN"))) throw new IllegalArgumentException("invalid key");
        switch (method) {
            case "F_SetBranches": return setBranch(p);
            case "F_CheckValidBranche": return me != null && me.active ? me.token : "0";
            case "F_Ver": return version;
            case "F_getURLs": {
                StringBuilder s = new StringBuilder();
                for (String[] l : libraries) s.append(l[1]).append('*').append(l[0]).append('*').append(l[2]).append('*');
                return s.toString();
            }
            case "F_ISBN": {
                String[] b = find(catalogue, r -> r[1].equals(p.get("V_ISBN")));
                return b == null ? "" : join(b, 2, 10);
            }
            case "F_Book": return book(me, p);
            case "F_SendFile": {
                String id = p.get("V_ID");
                if (p.get("V_Sound") == null || !me.books.containsKey(id)) return "0";
                me.voices.put(id, Base64.getDecoder().decode(p.get("V_Sound")));
                publish(me, id);
                return id;
            }
            case "F_ServerBooks": {
                Map.Entry<Integer, String[]> e = serverBooks.higherEntry(number(p.get("V_LastServerID")));
                return e == null ? "" : join(e.getValue(), 0, 10) + "*" + e.getKey() + "*" + join(e.getValue(), 10, 13);
            }
            case "F_SendPic": {
                String id = p.get("V_ID");
                String[] h = find(holdings, r -> r[0].equals(id));
                byte[] picture = "-1".equals(id) ? banner : h != null ? file(h[7]) : serverFile(id, 0);
                return picture == null ? "" : Base64.getEncoder().encodeToString(picture);
            }
            case "F_RecieveFile": {
                byte[] voice = serverFile(p.get("V_ID"), 1);
                return voice == null ? "" : Base64.getEncoder().encodeToString(voice);
            }
            case "F_SetGrade": return grade("s" + number(p.get("V_ID")), p.get("VG"));
            case "F_SetGradeMainBooks": return grade("c" + p.get("V_ID"), p.get("VG"));
            case "F_Search": {
                String text = p.get("V_Txt").toLowerCase();
                List<String> found = new ArrayList<>();
                for (String[] b : catalogue)
                    if (!text.isEmpty() && String.join(" ", b).toLowerCase().contains(text))
                        found.add(b[0] + "*" + join(b, 2, 7) + "*" + b[9] + "*" + b[10]);
                return found.isEmpty() ? "$@$" : String.join("*", found);
            }
            case "F_SearchbyID": {
                String[] b = find(catalogue, r -> r[0].equals(p.get("V_ID")));
                if (b == null) return "";
                StringBuilder s = new StringBuilder(join(b, 1, 10));
                for (String[] h : holdings) {
                    if (!h[1].equals(b[0])) continue;
                    boolean digital = pages.containsKey(h[2] + "/" + h[4] + "/" + h[5] + "/" + h[6]);
                    s.append('*').append(h[0]).append('*').append(h[3]).append(digital ? " " + DIGITAL : "").append('*')
                            .append(library(h[2])[1]).append('*').append(h[7].isEmpty() ? 0 : 1).append('*').append(h[2])
                            .append('*').append(join(h, 4, 7));
                }
                return s.toString();
            }
            case "F_Reserve": return order(me, p.get("V_ID"), "3", "reserved");
            case "F_RequestN": return order(me, p.get("V_ID"), "4", "ordered");
            case "F_Shopping": return order(me, p.get("V_ID"), "5", "bought");
            case "F_UserBranchName": {
                List<String[]> mine = myLibraries(me);
                if (mine.isEmpty()) return "$@$";
                if ("1".equals(p.get("V_SetNew"))) me.library = (me.library + 1) % mine.size();
                String[] l = mine.get(me.library % mine.size());
                return l[1] + "*" + l[0] + "*" + l[4] + "*" + l[5];
            }
            case "F_MyActions": {
                String code = currentLibrary(me);
                List<String> mine = new ArrayList<>();
                for (String[] e : entries)
                    if (e[0].equals(Integer.toString(me.id)) && e[1].equals(code)) mine.add(join(e, 1, 13));
                return String.join("*", mine);
            }
            case "F_Renew": {
                String[] e = find(entries, r -> r[0].equals(Integer.toString(me.id)) && r[1].equals(p.get("V_LibraryCode"))
                        && r[3].equals(p.get("V_DTC")) && r[4].equals(p.get("V_CC")) && r[2].equals(p.get("V_Status")));
                if (e == null) return "Nothing to renew or delete.";
                if (e[2].equals("1") || e[2].equals("2")) {
                    e[10] = LocalDate.parse(e[10]).plusDays(Long.parseLong(e[9])).toString();
                    return e[5] + " renewed until " + e[10] + ".";
                }
                entries.remove(e);
                return e[5] + " deleted.";
            }
            case "F_Lend2MeBarcodeData": {
                List<String> found = new ArrayList<>();
                for (String[] i : items)
                    if (i[0].equals(currentLibrary(me)) && i[1].equals(p.get("V_Barcode")))
                        found.add(join(i, 2, 7));
                return String.join("*", found);
            }
            case "F_Lend2Me": {
                String[] i = find(items, r -> r[0].equals(currentLibrary(me)) && r[2].equals(p.get("V_DTC")) && r[3].equals(p.get("V_CC")));
                if (i == null) return "No such item.";
                String back = LocalDate.now().plusDays(Long.parseLong(i[6])).toString();
                entries.add(new String[]{Integer.toString(me.id), i[0], "1", i[2], i[3], i[4], i[1], i[5],
                        LocalDate.now().toString(), i[6], back, "0", "0"});
                return i[4] + " lent to you until " + back + ".";
            }
            case "F_ASKInsert": {
                Ask a = new Ask();
                a.id = asks.size() + 1;
                a.sender = me.id;
                a.senderName = me.family;
                a.type = p.get("V_Type");
                a.text = p.get("V_Text");
                a.libraryCode = p.get("V_LibraryCode");
                a.picture = p.get("V_Pic");
                int to = number(p.get("V_PreUserServerId"));
                a.recipient = a.type.equals("6") ? 0 : to == 0 ? -1 : to;
                asks.add(a);
                return p.get("V_ID");
            }
            case "F_ASKGet": {
                Ask a = find(asks, r -> isFor(r, me) && r.id > number(p.get("V_LastServerID")));
                return a == null ? "" : a.id + "*" + a.sender + "*" + a.type + "*" + a.text + "*" + a.libraryCode + "*" + a.senderName;
            }
            case "F_SendPicASK": {
                Ask a = find(asks, r -> r.id == number(p.get("V_ID")) && (isFor(r, me) || r.sender == me.id));
                return a == null || a.picture == null ? "" : a.picture;
            }
            case "F_GetPageCount":
            case "F_GetImage4Digital": {
                String code = p.get("V_LibraryCode") == null || p.get("V_LibraryCode").isEmpty() ? ""
                        : p.get("V_LibraryCode") + "/" + p.get("V_DTC") + "/" + p.get("V_DC") + "/" + p.get("V_CC");
                List<byte[]> copy = pages.getOrDefault(code, List.of());
                if (method.equals("F_GetPageCount")) return Integer.toString(copy.size());
                int page = number(p.get("V_PageNO"));
                return page < 1 || page > copy.size() ? "" : Base64.getEncoder().encodeToString(copy.get(page - 1));
            }
            default: throw new IllegalArgumentException("no method " + method);
        }
    }

    /** A question (recipient 0) is for the staff of its library, the branch with the staff phone. */
    boolean isFor(Ask a, Branch me) {
        String[] l = library(a.libraryCode);
        return a.recipient == 0 ? l != null && l[3].equals(me.phone) : a.recipient == me.id;
    }

    String setBranch(Map<String, String> p) {
        String phone = p.get("V_FTel");
        if (phone == null || phone.length() != 11) return "0";
        Branch b = find(branches.values(), r -> r.phone.equals(phone));
        if ("1".equals(p.get("V_Type"))) {
            if (b == null) return "0";
            if (!b.code.isEmpty() && b.code.equals(p.get("V_FActiveCode")) && !b.active) {
                b.active = true;
                StringBuilder token = new StringBuilder();
                while (token.length() < 10) token.append((char) ('A' + random.nextInt(26)));
                b.token = token.toString();
            }
            return Integer.toString(b.id);
        }
        if (b == null) {
            b = new Branch();
            b.id = ++lastBranchId;
            b.phone = phone;
            branches.put(b.id, b);
        }
        b.name = p.get("V_BranchName");
        b.family = p.get("V_Family");
        if (p.get("V_Pic") != null) b.logo = p.get("V_Pic");
        b.code = Integer.toString(10000 + random.nextInt(90000));
        System.out.println("SMS to " + phone + ": your activation code is " + b.code);
        return Integer.toString(b.id);
    }

    /** The activation code last sent by SMS to that phone (what its owner reads on the phone). */
    public synchronized String smsTo(String phone) {
        Branch b = find(branches.values(), r -> r.phone.equals(phone));
        return b == null ? null : b.code;
    }

    String book(Branch me, Map<String, String> p) {
        if (me == null) throw new IllegalArgumentException("unknown branch");
        String id = p.get("V_ID0");
        String[] names = {"V_ISBN", "V_Title", "V_FAuthor", "V_FTranslator", "V_FPub", "V_FPubYear", "V_FSubject",
                "V_FLC", "V_FPrice", "V_FComment", "V_FPubOK", "V_FDel", "V_Pic"};
        String[] book = new String[names.length];
        for (int i = 0; i < names.length; i++) book[i] = p.get(names[i]) == null ? "" : p.get(names[i]);
        me.books.put(id, book);
        publish(me, id);
        return id;
    }

    /** A published, not deleted book of a branch is a server book under a new id; any older copy goes. */
    void publish(Branch me, String id) {
        Integer old = me.published.remove(id);
        if (old != null) {
            serverBooks.remove(old);
            serverFiles.remove(old);
        }
        String[] b = me.books.get(id);
        if (!"1".equals(b[10]) || "1".equals(b[11])) return;
        int serverId = serverBooks.isEmpty() ? 1 : serverBooks.lastKey() + 1;
        byte[] voice = me.voices.get(id);
        String[] s = java.util.Arrays.copyOf(b, 13);
        s[10] = me.name;
        s[11] = Integer.toString(me.id);
        s[12] = Integer.toString(voice == null ? 0 : voice.length);
        serverBooks.put(serverId, s);
        serverFiles.put(serverId, new byte[][]{b[12].isEmpty() ? null : Base64.getDecoder().decode(b[12]), voice});
        me.published.put(id, serverId);
    }

    byte[] serverFile(String id, int which) {
        byte[][] files = serverFiles.get(number(id));
        return files == null ? null : files[which];
    }

    String grade(String what, String vg) {
        int[] g = grades.computeIfAbsent(what, k -> new int[2]);
        if ("1".equals(vg)) g[0]++;
        if ("-1".equals(vg)) g[1]++;
        return g[0] + "*" + g[1];
    }

    String order(Branch me, String holdingId, String status, String done) {
        String[] h = find(holdings, r -> r[0].equals(holdingId));
        if (h == null) return "No such holding.";
        String[] b = find(catalogue, r -> r[0].equals(h[1]));
        long reserved = entries.stream().filter(e -> e[3].equals(h[4]) && e[4].equals(h[6]) && e[2].equals("3")).count();
        entries.add(new String[]{Integer.toString(me.id), h[2], status, h[4], h[6], b[2], "", library(h[2])[1],
                LocalDate.now().toString(), "", "", "0", Long.toString(status.equals("3") ? reserved + 1 : 0)});
        return b[2] + " " + done + " at " + library(h[2])[1] + ".";
    }

    List<String[]> myLibraries(Branch me) {
        List<String[]> mine = new ArrayList<>();
        for (String[] l : libraries)
            if (find(members, m -> m[0].equals(l[0]) && m[1].equals(me.phone)) != null) mine.add(l);
        return mine;
    }

    String currentLibrary(Branch me) {
        List<String[]> mine = myLibraries(me);
        return mine.isEmpty() ? "" : mine.get(me.library % mine.size())[0];
    }

    String[] library(String code) {
        return find(libraries, l -> l[0].equals(code));
    }

    static <T> T find(Iterable<T> rows, Predicate<T> test) {
        for (T row : rows) if (test.test(row)) return row;
        return null;
    }

    static String join(String[] row, int from, int to) {
        return String.join("*", java.util.Arrays.copyOfRange(row, from, to));
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Element first(Node node) {
        Node n = node.getFirstChild();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
        return (Element) n;
    }

    static Element next(Node node) {
        Node n = node.getNextSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
        return (Element) n;
    }
}
