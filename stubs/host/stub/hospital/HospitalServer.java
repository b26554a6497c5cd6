/*
 * Stand-in for the hospital's ASP.NET SOAP 1.2 service (Pat_App_External_Encrypt/WebService.asmx) that Webservice.java
 * calls: WS01–WS18, AES-encrypted JSON in <JSONString> and in <{M}Result>, on 127.0.0.1. It keeps the departments,
 * sessions, patients, bookings, refills, counters and admissions of hospital-data.json in memory and works on them.
 */
package stub.hospital;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class HospitalServer {
    private static final String PATH = "/Pat_App_External_Encrypt/WebService.asmx";
    private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
    private static final SecretKeySpec KEY = new SecretKeySpec("KEY_PLACEHOLDER0".getBytes(UTF_8), "AES"); // CAES.sKey
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final String NO_PATIENT = "查無病患資料，請確認身分證號及出生日期";
    private static String url;
    private static Data data;
    private static LocalDate today;
    private static final Map<String, Session> sessions = new LinkedHashMap<>();
    private static final List<Booking> bookings = new ArrayList<>();

    static final class Data {
        String hospitalId, notice;
        Map<String, String> periodStart;
        int minutesPerNo;
        List<Map<String, String>> departments, bookings;
        List<int[]> ranges;
        List<Plan> sessions;
        List<String> roomTypes;
        List<Patient> patients;
        List<Counter> pharmacy, billing;
    }
    static final class Plan { String secNo, docNo, docName, room, roomName, pnc, status = "", memo = ""; int[] days; int quota, taken; }
    static final class Patient { String id, name, birthday; List<Refill> refills = List.of(); List<Admission> admissions = List.of(); Map<String, String> inpatient; }
    static final class Refill {
        String chLngDiagCardNo, deptNo, deptName, docNo, docName, pnc, room, regNo, pay;
        int seeDay, maxQty, doneQty, maxDay, bDay, eDay;
        Integer fvDay;
        transient LocalDate fv;
    }
    static final class Admission { String DeptID, DeptName, DrId, DrName, roomtype, roomtype1, roomtype2; int rsDay; }
    static final class Counter { String counterName; int currentNo, waitingCount, step; }

    static final class Session {
        Plan plan;
        LocalDate date;
        int issued, seats;

        String status() { return !plan.status.isEmpty() ? plan.status : seats >= plan.quota ? "額滿" : ""; }
    }
    record Booking(Patient patient, Session session, int no) {}

    /** Starts the server (once per JVM; each call reloads the data file) and returns the service URL. */
    public static synchronized String start() {
        try {
            sessions.clear();
            bookings.clear();
            data = GSON.fromJson(Files.readString(Path.of("stubs/host/stub/hospital/hospital-data.json")), Data.class);
            today = LocalDate.now();
            for (Plan p : data.sessions) for (int day : p.days) {
                Session s = new Session();
                s.plan = p;
                s.date = today.plusDays(day);
                s.issued = s.seats = p.taken;
                sessions.put(key(p.secNo, roc(s.date), p.pnc, p.room), s);
            }
            for (Map<String, String> b : data.bookings)
                book(patient(b.get("chMRNo")), sessions.get(key(b.get("secNo"), roc(today.plusDays(Integer.parseInt(b.get("day")))), b.get("pnc"), b.get("room"))));
            for (Patient p : data.patients) for (Refill r : p.refills) if (r.fvDay != null) r.fv = today.plusDays(r.fvDay);
            if (url != null) return url;
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext(PATH, HospitalServer::handle);
            server.start();
            return url = "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        byte[] out;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Node n = f.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()))
                    .getElementsByTagNameNS(SOAP12, "Body").item(0).getFirstChild();
            while (!(n instanceof Element)) n = n.getNextSibling();
            String method = n.getLocalName();
            String json = new String(aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(
                    ((Element) n).getElementsByTagNameNS("*", "JSONString").item(0).getTextContent().trim())), UTF_8);
            Map<String, Object> reply;
            synchronized (HospitalServer.class) {
                reply = answer(method, GSON.fromJson(json, new TypeToken<Map<String, String>>() {}.getType()));
            }
            String result = Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, GSON.toJson(reply).getBytes(UTF_8)));
            out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP12 + "\"><soap:Body><" + method
                    + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + result + "</" + method + "Result></"
                    + method + "Response></soap:Body></soap:Envelope>").getBytes(UTF_8);
        } catch (Exception e) {
            // Any failure, from a bad envelope to an exception in answer, gives HTTP 500 with no
            // body here, whereas an ASP.NET SOAP service reports a fault as a soap:Fault envelope
            // in the response body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static Map<String, Object> answer(String method, Map<String, String> in) {
        if (!data.hospitalId.equals(in.containsKey("hospitalID") ? in.get("hospitalID") : in.get("hospitalId"))) return fail("醫院代碼錯誤");
        switch (method) {
            case "WS01_AlertMessage_External": return ok(data.notice, null);
            case "WS13_GetSecNo_External": return ok("", data.departments);
            case "WS14_GetPeriodSchedule_External": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (int[] r : data.ranges) rows.add(row("chStratDate", roc(today.plusDays(r[0])), "chEndDate", roc(today.plusDays(r[1]))));
                return ok("", rows);
            }
            case "WS15_GetOPDSchedule_External": return schedule(in);
            case "WS02_QryChargeProgress_External": return progress(data.billing, true);
            case "WS03_QryPharmacyProgress_External": return progress(data.pharmacy, false);
            case "WS05_ReserveLong_External":
            case "WS07_CancelRsvLong_External": {
                Patient p = patient(in.get("chMRNo"));
                if (p == null) return fail(NO_PATIENT);
                Refill r = p.refills.stream().filter(x -> roc(today.plusDays(x.seeDay)).equals(in.get("chSeeDate"))
                        && x.pnc.equals(in.get("chPNC")) && x.room.equals(in.get("chRoom")) && x.regNo.equals(in.get("intRegNo"))
                        && x.deptNo.equals(in.get("chDeptNo")) && x.docNo.equals(in.get("chDocNo"))).findFirst().orElse(null);
                if (r == null) return fail("查無此慢箋資料");
                return method.startsWith("WS05") ? reserve(r, in.get("fvDate")) : cancelReserve(r, in);
            }
            default:
        }
        Patient p = patient(in.get("chMRNo"));
        if (p == null || !p.birthday.equals(in.get("chBirthday"))) return fail(NO_PATIENT);
        switch (method) {
            case "WS16_DoReg_External": return register(p, in);
            case "WS17_RegQuery_External": {
                List<Map<String, String>> rows = new ArrayList<>();
                bookings.stream().filter(b -> b.patient == p).sorted(Comparator.comparing(b -> roc(b.session.date) + b.session.plan.pnc))
                        .forEach(b -> rows.add(bookingRow(b, "chName", p.name, "intRegNo", String.valueOf(b.no))));
                return rows.isEmpty() ? fail("查無掛號資料") : ok("", rows);
            }
            case "WS18_DoRegCancel_External": {
                Booking b = bookings.stream().filter(x -> x.patient == p && roc(x.session.date).equals(in.get("chSeeDate"))
                        && x.session.plan.pnc.equals(in.get("chPNC")) && x.session.plan.room.equals(in.get("chRoom"))
                        && String.valueOf(x.no).equals(in.get("intRegNo"))).findFirst().orElse(null);
                if (b == null) return fail("查無此掛號資料");
                bookings.remove(b);
                b.session.seats--;
                return ok("已取消 " + rocDisp(b.session.date) + " " + b.session.plan.docName + " 醫師第" + b.no + "號掛號", null);
            }
            case "WS04_QryLong_External": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Refill r : p.refills) if (r.fv == null && r.doneQty < r.maxQty) rows.add(refillRow(p, r));
                return rows.isEmpty() ? fail("查無可預約之慢箋資料") : ok("", rows);
            }
            case "WS06_QryRsvLong_External": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Refill r : p.refills) if (r.fv != null) {
                    Map<String, String> m = refillRow(p, r);
                    m.putAll(row("fvDate_Disp", rocDisp(r.fv), "fvDate", roc(r.fv), "chStat", "1"));
                    rows.add(m);
                }
                return rows.isEmpty() ? fail("查無已預約之慢箋資料") : ok("", rows);
            }
            case "WS08_QryAdmReserve_External": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Admission a : p.admissions) rows.add(row("PaName", p.name, "DeptID", a.DeptID, "DeptName", a.DeptName,
                        "DrId", a.DrId, "DrName", a.DrName, "roomtype", a.roomtype, "roomname", roomName(a.roomtype),
                        "roomtype1", a.roomtype1, "roomname1", roomName(a.roomtype1), "roomtype2", a.roomtype2,
                        "roomname2", roomName(a.roomtype2), "chRsPDate", roc(today.plusDays(a.rsDay))));
                return rows.isEmpty() ? fail("查無預約住院資料") : ok("", rows);
            }
            case "WS09_ModAdmReserve_External": {
                Admission a = p.admissions.stream().filter(x -> x.DeptID.equals(in.get("DeptID")) && x.DrId.equals(in.get("DrId"))
                        && roc(today.plusDays(x.rsDay)).equals(in.get("chRsPDate"))).findFirst().orElse(null);
                if (a == null) return fail("查無此預約住院資料");
                String type = in.getOrDefault("roomtype", "");
                if (roomName(type).isEmpty()) return fail("無此房型");
                a.roomtype = type;
                return ok("預約房型已變更為" + roomName(type), null);
            }
            case "WS11_QryAdmPatient_External":
                return p.inpatient == null ? fail("查無住院資料")
                        : ok("", List.of(row("PaName", p.name, "Bid", p.inpatient.get("Bid"), "chAd1BLoc", p.inpatient.get("chAd1BLoc"))));
            default: return fail("無此服務：" + method);
        }
    }

    private static Map<String, Object> schedule(Map<String, String> in) {
        LocalDate from = date(in.get("chStartDate")), to = date(in.get("chEndDate"));
        String doc = in.getOrDefault("chDocNo", "");
        List<Map<String, String>> rows = new ArrayList<>();
        sessions.values().stream().filter(s -> s.plan.secNo.equals(in.get("chSecNo")) && !s.date.isBefore(from) && !s.date.isAfter(to)
                        && (doc.isEmpty() || doc.equals(s.plan.docNo)))
                .sorted(Comparator.comparing(s -> roc(s.date) + s.plan.pnc + s.plan.room)).forEach(s -> rows.add(row(
                        "chSecNo", s.plan.secNo, "chSecName", secName(s.plan.secNo), "chSeeDate", roc(s.date),
                        "weekDay", String.valueOf("日一二三四五六".charAt(s.date.getDayOfWeek().getValue() % 7)), "chPNC", s.plan.pnc,
                        "chRoom", s.plan.room, "chRoomName", s.plan.roomName, "chDocNo", s.plan.docNo, "chDocName", s.plan.docName,
                        "chStatusCode", s.status().isEmpty() ? "0" : "1", "chStatusName", s.status(), "memo", s.plan.memo)));
        return rows.isEmpty() ? fail("此期間無門診資料") : ok("", rows);
    }

    private static Map<String, Object> register(Patient p, Map<String, String> in) {
        Session s = sessions.get(key(in.get("chSecNo"), in.get("chSeeDate"), in.get("chPNC"), in.get("chRoom")));
        if (s == null) return fail("查無此門診");
        if (!s.status().isEmpty()) return fail("此門診" + s.status() + "，無法掛號");
        for (Booking b : bookings) if (b.patient == p && b.session == s) return fail("您已掛此門診，掛號號碼為" + b.no + "號");
        Booking b = book(p, s);
        return ok("掛號成功", bookingRow(b, "regNumber", String.valueOf(b.no)));
    }

    private static Booking book(Patient p, Session s) {
        Booking b = new Booking(p, s, ++s.issued);
        s.seats++;
        bookings.add(b);
        return b;
    }

    private static Map<String, String> bookingRow(Booking b, String... extra) {
        Plan p = b.session.plan;
        String esti = LocalTime.parse(data.periodStart.get(p.pnc)).plusMinutes((long) (b.no - 1) * data.minutesPerNo).toString();
        Map<String, String> m = row("chSecNo", p.secNo, "chSecName", secName(p.secNo), "chSeeDate", roc(b.session.date), "chPNC", p.pnc,
                "chRoom", p.room, "chRoomName", p.roomName, "chDocNo", p.docNo, "chDocName", p.docName, "estiTime", esti, "memo", p.memo);
        m.putAll(row(extra));
        return m;
    }

    private static Map<String, Object> reserve(Refill r, String fvDate) {
        if (r.fv != null) return fail("此慢箋已預約於" + rocDisp(r.fv) + "領藥");
        LocalDate fv = date(fvDate);
        if (!fv.isAfter(today) || fv.isBefore(today.plusDays(r.bDay)) || fv.isAfter(today.plusDays(r.eDay)))
            return fail("預約領藥日須在領藥期限 " + ad(today.plusDays(r.bDay)) + "~" + ad(today.plusDays(r.eDay)) + " 內，且不可為當日");
        r.fv = fv;
        return ok("預約成功，請於" + rocDisp(fv) + "至藥局領藥", null);
    }

    private static Map<String, Object> cancelReserve(Refill r, Map<String, String> in) {
        if (r.fv == null || !roc(r.fv).equals(in.get("fvDate")) || !String.valueOf(r.doneQty).equals(in.get("intDoneQty")))
            return fail("查無此預約領藥資料");
        r.fv = null;
        return ok("已取消預約領藥", null);
    }

    private static Map<String, String> refillRow(Patient p, Refill r) {
        LocalDate see = today.plusDays(r.seeDay), end = today.plusDays(r.eDay);
        return row("intMaxQty", String.valueOf(r.maxQty), "intMaxDay", String.valueOf(r.maxDay), "chLngDiagCardNo", r.chLngDiagCardNo,
                "intDoneQty", String.valueOf(r.doneQty), "chPatName", p.name, "chMRNo", p.id, "chSeeDate_Disp", rocDisp(see),
                "chDeptName", r.deptName, "chDocName", r.docName, "chValidDate", rocDisp(see.plusDays((long) r.maxDay * r.maxQty)),
                "BDate", ad(today.plusDays(r.bDay)), "EDate", ad(end), "intRemainTime", String.valueOf(r.maxQty - r.doneQty),
                "chDeptNo", r.deptNo, "chDocNo", r.docNo, "pay", r.pay, "chSeeDate", roc(see), "chPNC", r.pnc, "chRoom", r.room,
                "intRegNo", r.regNo, "EDate_7", roc(end));
    }

    /** Each query moves every counter on by its step; a billing counter's queue gains one and loses step. */
    private static Map<String, Object> progress(List<Counter> counters, boolean billing) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Counter c : counters) {
            c.currentNo += c.step;
            Map<String, String> m = row("counterName", c.counterName, "currentNo", String.valueOf(c.currentNo));
            if (billing) m.put("waitingCount", String.valueOf(c.waitingCount = Math.max(0, c.waitingCount + 1 - c.step)));
            rows.add(m);
        }
        return ok("", rows);
    }

    private static Patient patient(String id) {
        return data.patients.stream().filter(p -> p.id.equalsIgnoreCase(id)).findFirst().orElse(null);
    }

    private static String secName(String secNo) {
        return data.departments.stream().filter(d -> d.get("chSecNo").equals(secNo)).findFirst().orElseThrow().get("chSecName");
    }

    private static String roomName(String type) {
        int i = type == null || !type.matches("\\d+") ? 0 : Integer.parseInt(type);
        return i >= 1 && i <= data.roomTypes.size() ? data.roomTypes.get(i - 1) : "";
    }

    private static String key(String secNo, String rocDate, String pnc, String room) {
        return secNo + "|" + rocDate + "|" + pnc + "|" + room;
    }

    /** ROC yyyMMdd, e.g. 2024-05-06 → "1130506". */
    private static String roc(LocalDate d) {
        return String.format("%03d%02d%02d", d.getYear() - 1911, d.getMonthValue(), d.getDayOfMonth());
    }

    private static String rocDisp(LocalDate d) {
        String s = roc(d);
        return s.substring(0, 3) + "/" + s.substring(3, 5) + "/" + s.substring(5);
    }

    private static String ad(LocalDate d) {
        return String.format("%04d/%02d/%02d", d.getYear(), d.getMonthValue(), d.getDayOfMonth());
    }

    private static LocalDate date(String roc) {
        int n = roc.length();
        return LocalDate.of(Integer.parseInt(roc.substring(0, n - 4)) + 1911, Integer.parseInt(roc.substring(n - 4, n - 2)),
                Integer.parseInt(roc.substring(n - 2)));
    }

    private static byte[] aes(int mode, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, KEY);
        return c.doFinal(in);
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> reply(String success, String message, Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("isSuccess", success);
        m.put("message", message);
        m.put("resultList", result);
        return m;
    }

    private static Map<String, Object> ok(String message, Object result) {
        return reply("Y", message, result);
    }

    private static Map<String, Object> fail(String message) {
        return reply("N", message, null);
    }
}
