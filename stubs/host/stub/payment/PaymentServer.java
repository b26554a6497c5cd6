/*
 * Stand-in for the hospital's bank-transfer payment web service that CCallWebServices calls (GetBankList,
 * GetBankByHospital, GetPayInfo3, GetReceiptList2, Payment2). It answers JSON on 127.0.0.1, checks each authKey,
 * and keeps the banks, patients and bills of payment-data.json in memory; Payment2 marks the bills it pays.
 */
package stub.payment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class PaymentServer {
    private static final String PATH = "/BTIS.Web/services/bank2.asmx";
    private static final String SALT = "YOUR_AUTH_SALT"; // the app's CMD5.getAuthKey2 salt
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, String[]> KEY_FIELDS = Map.of(
            "GetBankList", new String[]{"hospitalID", "language"},
            "GetBankByHospital", new String[]{"hospitalID", "bankNo", "language"},
            "GetPayInfo3", new String[]{"hospitalID", "idNum", "birthday", "barcodeNo", "transNo", "payStatus", "language"},
            "GetReceiptList2", new String[]{"hospitalID", "clinicNo", "payStatus", "language"},
            "Payment2", new String[]{"hospitalID", "paySource", "payList", "bankFee", "totalAmt", "payMedia", "idNum",
                    "outBank", "outAccountNo", "language"});
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    private static String base;
    private static Data data;
    private static int seq;

    static final class Data { List<Bank> banks; List<Patient> patients; }
    static final class Bank { String bankNo, bankName, bankFee; }
    static final class Patient { String idNum, chartNo, name, birthday, sex, insuranceInfo; List<Bill> bills; }
    static final class Bill {
        String clinicNo, opdTimeName, deptName, doctorName, patientClass, receiptNo, voucherNo;
        String receiveMedicineNo = "", lockYN = "N", lockDecription = "", specialFlag = "N";
        int daysAgo;
        Integer paidDaysAgo;
        List<Map<String, String>> accounts;
        transient Patient patient;
        transient String transNo = "";
        transient LocalDateTime paidAt;

        boolean paid() { return paidAt != null; }
        LocalDate opdDate() { return LocalDate.now().minusDays(daysAgo); }
        int amount() { return accounts.stream().mapToInt(a -> Integer.parseInt(a.get("PatientOwnAmt"))).sum(); }
        void pay(String no, LocalDateTime at) { transNo = no; paidAt = at; }
    }

    /** Starts the server (once per JVM; each call reloads the data file) and returns the base URL that the calls append "/" + method name to. */
    public static synchronized String start() {
        try {
            data = GSON.fromJson(Files.readString(Path.of("stubs/host/stub/payment/payment-data.json")), Data.class);
            for (Patient p : data.patients) for (Bill b : p.bills) {
                b.patient = p;
                if (b.paidDaysAgo != null) {
                    LocalDateTime at = LocalDate.now().minusDays(b.paidDaysAgo).atTime(10, 30);
                    b.pay(transNo(at), at);
                }
            }
            if (base != null) return base;
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext(PATH + "/", PaymentServer::handle);
            server.start();
            return base = "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestURI().getPath().substring(PATH.length() + 1);
        Map<String, String> in = new HashMap<>();
        if ("GET".equals(ex.getRequestMethod())) {
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                in.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        } else {
            in = GSON.fromJson(new String(ex.getRequestBody().readAllBytes(), ISO_8859_1),
                    new TypeToken<Map<String, String>>() {}.getType());
        }
        Map<String, Object> reply;
        synchronized (PaymentServer.class) {
            reply = answer(method, in);
        }
        byte[] out = GSON.toJson(reply).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static Map<String, Object> answer(String method, Map<String, String> in) {
        String[] fields = KEY_FIELDS.get(method);
        if (fields == null) return fail("無此服務：" + method);
        StringBuilder key = new StringBuilder(SALT);
        for (String f : fields) key.append(in.get(f)); // a missing field counts as "null", as the client concatenates it
        if (!md5(key.toString()).equals(in.get("authKey"))) return fail("驗證碼錯誤");
        switch (method) {
            case "GetBankList": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Bank b : data.banks) rows.add(row("bankNo", b.bankNo, "bankName", b.bankName));
                return ok("", rows);
            }
            case "GetBankByHospital": {
                Bank b = bank(in.get("bankNo"));
                return b == null ? fail("查無此銀行") : ok("", List.of(row("bankNo", b.bankNo, "bankNa", b.bankName, "bankFee", b.bankFee)));
            }
            case "GetPayInfo3": return payInfo(in);
            case "GetReceiptList2": {
                Bill b = bill(in.get("clinicNo"));
                if (b == null || b.paid() != "Y".equals(in.get("payStatus"))) return fail("查無收據資料");
                return ok("", List.of(receipt(b)));
            }
            default: return payment(in);
        }
    }

    private static Map<String, Object> payInfo(Map<String, String> in) {
        boolean paid = "Y".equals(in.get("payStatus"));
        String code = in.getOrDefault("barcodeNo", "");
        List<Map<String, String>> rows = new ArrayList<>();
        if (code.isEmpty()) {
            String id = in.getOrDefault("idNum", ""), birthday = roc(in.getOrDefault("birthday", ""));
            Patient p = data.patients.stream().filter(x -> (x.idNum.equalsIgnoreCase(id) || x.chartNo.equals(id))
                    && x.birthday.equals(birthday)).findFirst().orElse(null);
            if (p == null) return fail("查無病患資料，請確認證號及出生日期");
            for (Bill b : p.bills) if (b.paid() == paid) rows.add(payRow(b));
        } else {
            Bill b = bill(code);
            if (b != null && b.paid() == paid) rows.add(payRow(b));
        }
        return rows.isEmpty() ? fail(paid ? "查無繳費紀錄" : "查無待繳費用") : ok("", rows);
    }

    /** Bills to pay: "patientClass:clinicNo:payAmt" joined by ","; the fee and total must match the bank and the bills. */
    private static Map<String, Object> payment(Map<String, String> in) {
        Bank bank = bank(in.get("outBank"));
        if (bank == null) return fail("轉出銀行代碼錯誤");
        List<Bill> bills = new ArrayList<>();
        int sum = 0;
        for (String item : in.getOrDefault("payList", "").split(",")) {
            String[] f = item.split(":");
            Bill b = f.length == 3 ? bill(f[1]) : null;
            if (b == null || bills.contains(b) || !b.patientClass.equals(f[0]) || !b.patient.idNum.equalsIgnoreCase(in.get("idNum")))
                return fail("繳費項目有誤：" + item);
            if (b.paid()) return fail("門診號" + b.clinicNo + "已繳費");
            if ("Y".equalsIgnoreCase(b.lockYN)) return fail("門診號" + b.clinicNo + "已鎖定：" + b.lockDecription);
            if (!f[2].equals(String.valueOf(b.amount()))) return fail("門診號" + b.clinicNo + "金額不符");
            bills.add(b);
            sum += b.amount();
        }
        if (!bank.bankFee.equals(in.get("bankFee"))) return fail("手續費不符");
        if (!String.valueOf(sum + Integer.parseInt(bank.bankFee)).equals(in.get("totalAmt"))) return fail("繳費總額不符");
        LocalDateTime now = LocalDateTime.now().withNano(0);
        String transNo = transNo(now);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Bill b : bills) {
            b.pay(transNo, now);
            rows.add(row("bankRc", "0000", "bankMsg", "扣款成功", "transNo", transNo, "payStat", "1",
                    "receiveMedicineNo", b.receiveMedicineNo, "transDate", now.format(DateTimeFormatter.BASIC_ISO_DATE),
                    "transTime", now.format(DateTimeFormatter.ofPattern("HHmmss")), "transFee", bank.bankFee));
        }
        return ok("繳費成功，交易序號" + transNo, rows);
    }

    /** Unpaid rows carry the visit date as ROC yyyMMdd (the fee list shows it so), paid rows as yyyyMMdd (the query parses it so). */
    private static Map<String, String> payRow(Bill b) {
        Patient p = b.patient;
        String stamp = b.paid() ? b.paidAt.format(STAMP) : "";
        return row("clinicNo", b.clinicNo, "opdDate", b.paid() ? ad(b.opdDate()) : roc(ad(b.opdDate())),
                "opdTimeName", b.opdTimeName, "deptName", b.deptName, "doctorName", b.doctorName,
                "payAmt", String.valueOf(b.amount()), "chartNo", p.chartNo, "patientName", p.name, "idNum", p.idNum,
                "birthday", p.birthday, "lockYN", b.lockYN, "receiveMedicineNo", b.receiveMedicineNo,
                "feesDate", stamp, "feeeDate", stamp, "lockDecription", b.lockDecription, "transNo", b.transNo,
                "transTime", b.paid() ? b.paidAt.format(SHOWN) : "", "specialFlag", b.specialFlag, "patientClass", b.patientClass);
    }

    private static Map<String, Object> receipt(Bill b) {
        Patient p = b.patient;
        Map<String, Object> r = new LinkedHashMap<>(row("opdDate", ad(b.opdDate()), "opdTimeName", b.opdTimeName,
                "deptName", b.deptName, "doctorName", b.doctorName));
        r.put("AccountList", b.accounts);
        r.putAll(row("payAmt", String.valueOf(b.amount()), "idNum", p.idNum,
                "idNum_hidden", p.idNum.substring(0, 3) + "****" + p.idNum.substring(7), "chartNo", p.chartNo,
                "patientName", p.name, "insuranceInfo", p.insuranceInfo, "patientClass", b.patientClass,
                "clinicNo", b.clinicNo, "receiptNo", b.receiptNo,
                "birthday", (Integer.parseInt(p.birthday.substring(0, 3)) + 1911) + p.birthday.substring(3), "sex", p.sex,
                "transNo", b.transNo, "transTime", b.paid() ? b.paidAt.format(SHOWN) : "", "voucherNo", b.voucherNo));
        return r;
    }

    private static Bank bank(String no) {
        return data.banks.stream().filter(b -> b.bankNo.equals(no)).findFirst().orElse(null);
    }

    private static Bill bill(String clinicNo) {
        for (Patient p : data.patients) for (Bill b : p.bills) if (b.clinicNo.equals(clinicNo)) return b;
        return null;
    }

    private static String transNo(LocalDateTime at) {
        return String.format("T%s%03d", at.format(STAMP), ++seq);
    }

    private static String ad(LocalDate d) {
        return d.format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** ROC yyyMMdd from yyyMMdd, yyyyMMdd or either with slashes. */
    private static String roc(String date) {
        String d = date.replace("/", "");
        return d.length() == 8 ? String.format("%03d", Integer.parseInt(d.substring(0, 4)) - 1911) + d.substring(4) : d;
    }

    private static String md5(String s) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> reply(String success, String message, List<?> rows) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("isSuccess", success);
        m.put("message", message);
        m.put("resultList", rows);
        return m;
    }

    private static Map<String, Object> ok(String message, List<?> rows) {
        return reply("Y", message, rows);
    }

    private static Map<String, Object> fail(String message) {
        return reply("N", message, List.of());
    }
}
