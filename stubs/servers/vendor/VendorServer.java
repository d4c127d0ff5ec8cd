// Stand-in for the mail vendor's HTTP API and its IAM sign-in, in tests: MockWebServer on the port of
// "serverUrl" in src/main/res/raw/mail_config.json, answering the sign-in chain of
// com.net.eyou.contactdata.util.network.HttpUrls with the JSON LoginActivity parses.
//   GET /plugin/user/jsonapi/?q=server_map  no Authorization -> {"server_map": {"mfalogin": [IAM page]}}
//                                           signed           -> the account's map: mfalogin, imap, smtp and the
//                                                               addresses given by addServer (caldav, carddav, diskapi, pushapi)
//   GET /plugin/user/jsonapi/?q=me          signed           -> {"info": {real_name, real_acct_name, has_* of the user's modules}}
//   POST /api/disk/token/                   signed           -> the disk token, asked of the diskapi server for the user
// The contacts calls, signed, answered from a directory a test or the start command fills (addDomain,
// addDepartment, addMember, addMailList, addRecipient):
//   q=struct        the user's directory tabs: [{name, type global|domain|group, is_default}]
//   q=contacts      {"recent_contacts": [{ei, name}], "recommended_contacts": [...]} of the user
//   q=domain        {"domain": [{domain_name, display_name, description}]}
//   q=group         {"group": [{group_id, group_name}], "pid"}: pid 0 the top departments of "domain"
//                   (default the user's), -1 the user's department, -2 every top department, else pid's
//   q=user          {"user": [{an, dn, rn, real_name, role, org_name}], "pid"}: members of pid (-1 the user's)
//   q=search_user   {"user": [{acct_name, domain_name, real_name, role, gn, org_unit}]}: members whose name
//                   or address holds "keyword", in "domain" or (pid -1) in the user's department
//   q=search_mlist  {"mlist": [{email, name}]}: mail lists whose name or address holds "keyword"
// Lists are paged by "offset" and "limit" where Protocol sends them.
//   GET  ...?q=get_mail_status&mail_id=<uid>  signed, recall module -> {recipient: {"can_recall": 1|2|0}}
//   POST ...?q=recall_mail&mail_id=<uid>, emails=a,b                 -> {recipient: "1"|"2"}
//        (uid: the sender's Sent folder on the stand-in mail server; see recall())
//   POST /client/qrcode/scaned, /client/qrcode/state  {code[, state]}  -> {"errno": "0", "device": ...} (qrLogin())
// "Signed" is the client's bearer JWT: base64(header).base64({access_token, timestamp}).hex HMAC-SHA256
// keyed with the devicekey the sign-in handed out. Other calls, or a bad signature, get 401/404.
// The mail, CalDAV and CardDAV stand-ins take the same JWT as a user's password (signs, signsBasic).
package vendor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.icegreen.greenmail.imap.commands.IdRange;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jakarta.mail.Address;
import jakarta.mail.Flags;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import mail.MailServer;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class VendorServer extends Dispatcher implements java.io.Closeable {

    private final MockWebServer server = new MockWebServer();
    private final String imap, smtp;
    /** email -> real name */
    private final Map<String, String> users = new ConcurrentHashMap<>();
    /** access token -> {email, devicekey}; shared with the mail, CalDAV and CardDAV stand-ins through signs() */
    private static final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    /** users with the mail recall module */
    private final Set<String> mailRecall = ConcurrentHashMap.newKeySet();
    /** "email has_caldav", "email has_carddav", "email has_clouddisk" of the users with those modules */
    private final Set<String> modules = ConcurrentHashMap.newKeySet();
    /** server map entries beside imap and smtp: name -> address */
    private final Map<String, String> servers = new ConcurrentHashMap<>();
    /** "X-VMAIL-ID recipient" of each recalled copy */
    private final Set<String> recalled = ConcurrentHashMap.newKeySet();
    /** pending web logins: QR code -> {device, ip, device_type, state, email of the app that answered} */
    private final Map<String, String[]> qrLogins = new ConcurrentHashMap<>();
    private MailServer mail;
    /** The directory: domain -> display name; {id, parent id or null, domain, name}; {email, name,
     *  department id, role}; {email, name}; user -> {email, name, "recent" or "recommended"} */
    private final Map<String, String> domains = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<String[]> departments = new CopyOnWriteArrayList<>(), members = new CopyOnWriteArrayList<>(),
            mailLists = new CopyOnWriteArrayList<>();
    private final Map<String, List<String[]>> recipients = new ConcurrentHashMap<>();

    /** imap, smtp: "host:port" of the account's mail servers. */
    public VendorServer(int port, String imap, String smtp) throws IOException {
        this.imap = imap;
        this.smtp = smtp;
        server.setDispatcher(this);
        server.start(port);
    }

    /** With the mail server, mail recall works on its mailboxes. */
    public VendorServer(int port, MailServer mail) throws IOException {
        this(port, MailServer.HOST + ":" + MailServer.IMAP_PORT, MailServer.HOST + ":" + MailServer.SMTP_PORT);
        this.mail = mail;
    }

    public void addUser(String email, String realName) {
        users.put(email, realName);
    }

    public void addDomain(String domain, String displayName) {
        domains.put(domain, displayName);
    }

    /** parentId null: a top department of the domain. */
    public void addDepartment(String id, String parentId, String domain, String name) {
        departments.add(new String[]{id, parentId, domain, name});
    }

    public void addMember(String email, String realName, String departmentId, String role) {
        members.add(new String[]{email, realName, departmentId, role});
    }

    public void addMailList(String email, String name) {
        mailLists.add(new String[]{email, name});
    }

    /** A recipient the user wrote to lately, or one the server recommends to the user. */
    public void addRecipient(String user, String email, String name, boolean recommended) {
        recipients.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>())
                .add(new String[]{email, name, recommended ? "recommended" : "recent"});
    }

    /** A user who has the mail recall module or not ("has_mailrecall" of "me"). */
    public void addUser(String email, String realName, boolean hasMailRecall) {
        addUser(email, realName);
        if (hasMailRecall) mailRecall.add(email);
    }

    /** A user with the recall, calendar, cloud contacts and cloud disk modules or not ("has_*" of "me"). */
    public void addUser(String email, String realName, boolean hasMailRecall, boolean hasCaldav, boolean hasCarddav, boolean hasClouddisk) {
        addUser(email, realName, hasMailRecall);
        if (hasCaldav) modules.add(email + " has_caldav");
        if (hasCarddav) modules.add(email + " has_carddav");
        if (hasClouddisk) modules.add(email + " has_clouddisk");
    }

    /** The address the signed server map names for "caldav", "carddav", "diskapi" or "pushapi". */
    public void addServer(String name, String address) {
        servers.put(name, address);
    }

    /** What a web login page does: asks for a QR code for a login from this device and address. */
    public String qrCode(String device, String ip) {
        String code = UUID.randomUUID().toString();
        qrLogins.put(code, new String[]{device, ip, "0", "STATE_PENDING", null});
        return code;
    }

    /** The state of the web login and the email of the user who answered it, as the web page polls it. */
    public String[] qrState(String code) {
        String[] login = qrLogins.get(code);
        return new String[]{login[3], login[4]};
    }

    /** What the IAM page hands the app after the user signed in there. */
    public String signIn(String email) {
        // the device keeps the key it was given: the page hands out a new one only to a user without one
        String token = UUID.randomUUID().toString(), devicekey = sessions.values().stream().filter(s -> s[0].equals(email))
                .map(s -> s[1]).findFirst().orElse(UUID.randomUUID().toString());
        sessions.put(token, new String[]{email, devicekey});
        JSONObject result = new JSONObject();
        result.put("email", email);
        result.put("devicekey", devicekey);
        result.put("real_name", users.get(email));
        result.put("access_token", token);
        return result.toJSONString();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String q = request.getRequestUrl().queryParameter("q");
        if (request.getRequestUrl().encodedPath().startsWith("/client/qrcode/")) {
            return qrLogin(request);
        }
        String email = signedBy(request.getHeader("Authorization"));
        if (request.getRequestUrl().encodedPath().equals("/api/disk/token/") && email != null && servers.containsKey("diskapi")) {
            return diskToken(request);
        }
        if (!request.getRequestUrl().encodedPath().equals("/plugin/user/jsonapi/") || q == null) {
            return new MockResponse().setResponseCode(404);
        }
        String answer = email == null ? null : directory(q, email, request.getRequestUrl());
        if (answer != null) {
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer);
        }
        JSONObject body = new JSONObject();
        if (q.equals("server_map")) {
            JSONObject map = new JSONObject();
            map.put("mfalogin", new JSONArray().fluentAdd(server.url("/client/iam/login").toString()));
            if (email != null) {
                map.put("imap", new JSONArray().fluentAdd(imap));
                map.put("smtp", new JSONArray().fluentAdd(smtp));
                servers.forEach((name, address) -> map.put(name, new JSONArray().fluentAdd(address)));
            }
            body.put("server_map", map);
        } else if (q.equals("me") && email != null) {
            JSONObject info = new JSONObject();
            info.put("real_name", users.get(email));
            info.put("real_acct_name", email.substring(0, email.indexOf('@')));
            info.put("real_domain_name", email.substring(email.indexOf('@') + 1));
            info.put("has_mailrecall", mailRecall.contains(email) ? "1" : "0");
            for (String module : new String[]{"has_carddav", "has_caldav", "has_clouddisk"}) {
                info.put(module, modules.contains(email + " " + module) ? "1" : "0");
            }
            body.put("info", info);
        } else if ((q.equals("get_mail_status") || q.equals("recall_mail")) && email != null && mailRecall.contains(email)) {
            String emails = q.equals("recall_mail") ? HttpUrl.get("http://form/?" + request.getBody().readUtf8()).queryParameter("emails") : null;
            body = recall(email, request.getRequestUrl().queryParameter("mail_id"), emails);
            if (body == null) return new MockResponse().setResponseCode(404);
        } else {
            return new MockResponse().setResponseCode(email == null ? 401 : 404);
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toJSONString());
    }

    /** The directory's answer to the user's query q, or null when q asks something else. */
    private String directory(String q, String user, HttpUrl url) {
        String pid = url.queryParameter("pid"), keyword = url.queryParameter("keyword");
        String mine = null;
        for (String[] m : members) {
            if (m[0].equals(user)) mine = m[2];
        }
        JSONObject body = new JSONObject();
        JSONArray list = new JSONArray();
        switch (q) {
            case "struct":
                if (domains.size() > 1) list.add(tab("All", "global", false));
                if (domains.containsKey(domainOf(user))) list.add(tab(domains.get(domainOf(user)), "domain", true));
                if (mine != null) list.add(tab(department(mine)[3], "group", !domains.containsKey(domainOf(user))));
                return list.toJSONString();
            case "contacts":
                JSONArray recommended = new JSONArray();
                for (String[] r : recipients.getOrDefault(user, new ArrayList<>())) {
                    JSONObject contact = new JSONObject().fluentPut("ei", r[0]).fluentPut("name", r[1]);
                    (r[2].equals("recent") ? list : recommended).add(contact);
                }
                return body.fluentPut("recent_contacts", list).fluentPut("recommended_contacts", recommended).toJSONString();
            case "domain":
                domains.forEach((domain, name) -> list.add(new JSONObject().fluentPut("domain_name", domain)
                        .fluentPut("display_name", name).fluentPut("description", name)));
                return body.fluentPut("domain", page(list, url)).toJSONString();
            case "group":
                String domain = url.queryParameter("domain") != null ? url.queryParameter("domain") : domainOf(user);
                String parent = "-1".equals(pid) ? mine : pid;
                for (String[] d : departments) {
                    boolean top = d[1] == null;
                    if ("-2".equals(pid) ? top : "0".equals(pid) ? top && d[2].equals(domain) : d[1] != null && d[1].equals(parent)) {
                        list.add(new JSONObject().fluentPut("group_id", d[0]).fluentPut("group_name", d[3]));
                    }
                }
                return body.fluentPut("group", page(list, url)).fluentPut("pid", parent).toJSONString();
            case "user":
                String group = "-1".equals(pid) ? mine : pid;
                for (String[] m : members) {
                    if (m[2].equals(group)) {
                        list.add(new JSONObject().fluentPut("an", m[0].substring(0, m[0].indexOf('@'))).fluentPut("dn", domainOf(m[0]))
                                .fluentPut("rn", m[1]).fluentPut("real_name", m[1]).fluentPut("role", m[3])
                                .fluentPut("org_name", department(m[2])[3]));
                    }
                }
                return body.fluentPut("user", page(list, url)).fluentPut("pid", group).toJSONString();
            case "search_user":
                String in = url.queryParameter("domain");
                for (String[] m : members) {
                    if (holds(keyword, m) && (in == null || in.equals(domainOf(m[0]))) && (!"-1".equals(pid) || within(m[2], mine))) {
                        List<String> path = new ArrayList<>();
                        for (String[] d = department(m[2]); d != null; d = department(d[1])) path.add(0, d[3]);
                        list.add(new JSONObject().fluentPut("acct_name", m[0].substring(0, m[0].indexOf('@')))
                                .fluentPut("domain_name", domainOf(m[0])).fluentPut("real_name", m[1]).fluentPut("role", m[3])
                                .fluentPut("gn", new JSONArray().fluentAdd(path)).fluentPut("org_unit", department(m[2])[3]));
                    }
                }
                return body.fluentPut("user", list).toJSONString();
            case "search_mlist":
                for (String[] l : mailLists) {
                    if (holds(keyword, l)) list.add(new JSONObject().fluentPut("email", l[0]).fluentPut("name", l[1]));
                }
                return body.fluentPut("mlist", list).toJSONString();
            default:
                return null;
        }
    }

    private static JSONObject tab(String name, String type, boolean isDefault) {
        return new JSONObject().fluentPut("name", name).fluentPut("type", type).fluentPut("is_default", isDefault ? 1 : 0);
    }

    private static String domainOf(String email) {
        return email.substring(email.indexOf('@') + 1);
    }

    private String[] department(String id) {
        for (String[] d : departments) {
            if (d[0].equals(id)) return d;
        }
        return null;
    }

    /** True when department id is ancestor or lies below it. */
    private boolean within(String id, String ancestor) {
        for (String[] d = department(id); d != null; d = department(d[1])) {
            if (d[0].equals(ancestor)) return true;
        }
        return false;
    }

    /** True when a keyword is given and the entry's address or name holds it, in any case. */
    private static boolean holds(String keyword, String[] entry) {
        return keyword != null && !keyword.isEmpty() && (entry[0].toLowerCase().contains(keyword.toLowerCase())
                || entry[1].toLowerCase().contains(keyword.toLowerCase()));
    }

    /** The slice "offset" and "limit" ask for, all of it when they are absent. */
    private static JSONArray page(JSONArray list, HttpUrl url) {
        int offset = Math.min(list.size(), url.queryParameter("offset") == null ? 0 : Integer.parseInt(url.queryParameter("offset")));
        int limit = url.queryParameter("limit") == null ? list.size() : Integer.parseInt(url.queryParameter("limit"));
        return new JSONArray(new ArrayList<>(list.subList(offset, Math.min(list.size(), offset + limit))));
    }

    /**
     * The sender's mail with this uid in Sent, per recipient: without emails its status (can_recall 1
     * while the copy is still in the recipient's INBOX, 2 once recalled, 0 otherwise); with emails
     * (comma separated) it removes the copy from those recipients' INBOX (1 recalled, 2 not possible).
     * The copies are known by the X-VMAIL-ID header the app gives each mail. Null when there is no such mail.
     */
    private JSONObject recall(String sender, String uid, String emails) {
        try {
            StoredMessage sent = mail.folder(sender, "Sent").getMessage(Long.parseLong(uid));
            MimeMessage message = sent.getMimeMessage();
            String id = message.getHeader("X-VMAIL-ID", null);
            JSONObject body = new JSONObject();
            for (Address address : message.getAllRecipients()) {
                String to = ((InternetAddress) address).getAddress(), key = id + " " + to;
                MailFolder inbox = mail.greenMail.getUserManager().getUserByEmail(to) == null ? null : mail.folder(to, "INBOX");
                StoredMessage copy = null;
                for (StoredMessage m : inbox == null ? List.<StoredMessage>of() : inbox.getMessages()) {
                    if (id.equals(m.getMimeMessage().getHeader("X-VMAIL-ID", null))) copy = m;
                }
                if (emails == null) {
                    body.put(to, new JSONObject().fluentPut("can_recall", recalled.contains(key) ? 2 : copy != null ? 1 : 0));
                } else if (Arrays.asList(emails.split(",")).contains(to)) {
                    if (copy != null) {
                        inbox.setFlags(new Flags(Flags.Flag.DELETED), true, copy.getUid(), null, false);
                        inbox.expunge(new IdRange[]{new IdRange(copy.getUid())});
                        recalled.add(key);
                    }
                    body.put(to, copy != null ? "1" : "2");
                }
            }
            return body;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The app's answers to a QR code of a web login: "scaned" gives the login's device, "state" records
     * STATE_CONFIRMED or STATE_CANCELED. errno 3001 unsigned, 2013 no code, 2014 unknown code, 2016 the
     * login was answered already, 2001 another state.
     */
    private MockResponse qrLogin(RecordedRequest request) {
        JSONObject params = JSON.parseObject(request.getBody().readUtf8()), body = new JSONObject();
        String email = signedBy(request.getHeader("Authorization")), code = params.getString("code"),
                state = params.getString("state"), path = request.getRequestUrl().encodedPath();
        String[] login = code == null ? null : qrLogins.get(code);
        String error = email == null ? "3001 not signed in" : code == null ? "2013 no code" : login == null ? "2014 unknown code"
                : !login[3].equals("STATE_PENDING") ? "2016 login answered already" : null;
        if (error == null && path.equals("/client/qrcode/scaned")) {
            body.put("device", new JSONObject().fluentPut("device", login[0]).fluentPut("ip", login[1]).fluentPut("device_type", login[2]));
        } else if (error == null && path.equals("/client/qrcode/state")
                && ("STATE_CONFIRMED".equals(state) || "STATE_CANCELED".equals(state))) {
            login[3] = state;
            login[4] = email;
        } else if (error == null) {
            error = "2001 bad request";
        }
        body.put("errno", error == null ? "0" : error.substring(0, 4));
        if (error != null) body.put("error", error.substring(5));
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toJSONString());
    }

    /** The mail server's disk-token call: it asks the disk API for the user's token and hands on the answer. */
    private MockResponse diskToken(RecordedRequest request) {
        Request ask = new Request.Builder().url(servers.get("diskapi") + "/api/disk/token/")
                .header("Authorization", request.getHeader("Authorization")).post(RequestBody.create(new byte[0])).build();
        try (Response answer = new OkHttpClient().newCall(ask).execute()) {
            return new MockResponse().setResponseCode(answer.code()).setHeader("Content-Type", "application/json").setBody(answer.body().string());
        } catch (IOException e) {
            return new MockResponse().setResponseCode(502);
        }
    }

    /**
     * Whether a server password is the user's own or the JWT that Account.getPasswordJWT makes for a
     * multi-factor account from the access token and device key this stand-in issued to the user.
     */
    public static boolean signs(String email, String password, String given) {
        return password.equals(given) || email.equals(signedBy(given));
    }

    /** signs() for a Basic Authorization header, as the CalDAV and CardDAV clients send it. */
    public static boolean signsBasic(String email, String password, String authorization) {
        try {
            String[] credentials = new String(Base64.getDecoder().decode(authorization.substring("Basic ".length())),
                    StandardCharsets.UTF_8).split(":", 2);
            return credentials[0].equals(email) && signs(email, password, credentials[1]);
        } catch (Exception e) {
            return false;
        }
    }

    /** The signed-in user's email, or null when the header is no JWT of a live session. */
    private static String signedBy(String authorization) {
        try {
            String[] parts = authorization.split("\\.");
            JSONObject claims = JSON.parseObject(new String(Base64.getMimeDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            String[] session = sessions.get(claims.getString("access_token"));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(session[1].getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(parts[2]) ? session[0] : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
