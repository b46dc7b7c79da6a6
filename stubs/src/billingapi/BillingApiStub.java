// A stand-in for the app's billing API server, used by the tests and by hand.
// It serves the JSON endpoints the app calls (see APIManager / JsonUtil in the app), keeps its state
// in memory only, and is seeded from a JSON file (stubs/seed.json) that it reads once and never writes.
// Dependencies: the JDK (com.sun.net.httpserver) and Gson.
package billingapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-process HTTP stand-in for the billing API. All endpoints are POST under /jrf_billing/api/.
 * State lives in the public fields below; read or change it while holding the lock of this object
 * ({@code synchronized (stub) { ... }}). Nothing here ever sets {@link Bill#paid}: payment happens on
 * the customer's side, so only a test marks a bill paid by setting that field.
 */
public final class BillingApiStub {

    public static final String API_PREFIX = "/jrf_billing/api/";
    public static final DateTimeFormatter DATETIME_FORMAT = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    private static final DateTimeFormatter REQUEST_DATE_FORMAT =
            DateTimeFormatter.ofPattern("uuuu/M/d").withResolverStyle(ResolverStyle.STRICT);
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    // ------------------------------------------------------------------ state records

    /** The merchant (store) account. */
    public static final class Merchant {
        public String id;
        public String password;
        public String name;
    }

    /** A staff member of the merchant. Flags are 0 or 1. */
    public static final class Staff {
        public String id;
        public String password;
        public String firstName;
        public String familyName;
        public int ownerFlag;
        public int administratorFlag;
        public int deleteFlag;
    }

    /**
     * A bill. {@code status} is "reserved" (made by the reserve call, waiting for payment),
     * "cancelled" or "settled" (a bill receipt: confirmed after payment, or seeded as such).
     * {@code paid} is set by tests only.
     */
    public static final class Bill {
        public long transactionId;
        public BigDecimal amount;
        public String reason;
        public String staffId;
        public String encryptKey;
        public String status;
        public boolean paid;
        public LocalDateTime createdAt;
        /** When it became settled; null unless status is "settled". */
        public LocalDateTime settledAt;
    }

    /** A withdrawal (pay-out) from the merchant's balance. */
    public static final class Withdrawal {
        public long transactionId;
        public BigDecimal amount;
        public LocalDateTime datetime;
    }

    /** Raised by a handler to answer with an error body. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int httpStatus;
        final String code;

        ApiError(int httpStatus, String code, String message) {
            super(message);
            this.httpStatus = httpStatus;
            this.code = code;
        }
    }

    private interface Handler {
        JsonObject handle(JsonObject body) throws ApiError;
    }

    // ------------------------------------------------------------------ public state

    public final Merchant merchant = new Merchant();
    /** Staff by id, in registration order. */
    public final Map<String, Staff> staffMembers = new LinkedHashMap<>();
    /** Bills (receipts, reserved and cancelled bills) by transaction id. */
    public final Map<Long, Bill> bills = new LinkedHashMap<>();
    public final List<Withdrawal> withdrawals = new ArrayList<>();

    private String token;
    private long lastReservedId = -1;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    private BillingApiStub() {
        routes.put("merchant/login.html", this::merchantLogin);
        routes.put("merchant/staff/login.html", this::staffLogin);
        routes.put("merchant/balance.html", this::balanceCall);
        routes.put("merchant/staff/list.html", this::staffList);
        routes.put("merchant/staff/register.html", this::staffRegister);
        routes.put("merchant/staff/edit.html", this::staffEdit);
        routes.put("transactions/list.html", this::transactionList);
        routes.put("bill/transaction/reserve.html", this::billReserve);
        routes.put("bill/transaction/cancel.html", this::billCancel);
        routes.put("bill/transaction/confirm.html", this::billConfirm);
        // Both pages return fixed placeholder text built by page(), not the service's real privacy
        // policy or terms.
        routes.put("merchant/privacypolicy.html", b -> page("Privacy Policy",
                "This stand-in keeps the merchant, staff and transaction data it is given in memory only and shares it with no one."));
        routes.put("merchant/terms/conditions.html", b -> page("Terms and Conditions",
                "This stand-in billing service is provided for testing only; no real payment or withdrawal takes place."));
    }

    // ------------------------------------------------------------------ lifecycle

    /** Starts a stand-in on 127.0.0.1:port (0 picks a free port), seeded from seedFile. */
    public static BillingApiStub start(int port, Path seedFile) throws IOException {
        BillingApiStub stub = new BillingApiStub();
        stub.loadSeed(seedFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", stub::serve);
        stub.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "billing-api-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(stub.executor);
        server.start();
        stub.server = server;
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/seed.json");
        BillingApiStub stub = start(port, seed);
        System.out.println("Billing API stand-in listening on " + stub.baseUrl());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ helpers for tests

    /** The token issued at the last staff login (the only valid one), or null before any. */
    public synchronized String currentToken() {
        return token;
    }

    public synchronized Staff staff(String id) {
        return staffMembers.get(id);
    }

    public synchronized Bill bill(long transactionId) {
        return bills.get(transactionId);
    }

    /** The bill made by the latest reserve call (whatever its status is now), or null if none yet. */
    public synchronized Bill lastBill() {
        return bills.get(lastReservedId);
    }

    /** Sum of settled receipts minus sum of withdrawals, over all time. */
    public synchronized BigDecimal balance() {
        BigDecimal sum = BigDecimal.ZERO;
        for (Bill b : bills.values()) {
            if ("settled".equals(b.status)) sum = sum.add(b.amount);
        }
        for (Withdrawal w : withdrawals) sum = sum.subtract(w.amount);
        return sum;
    }

    // ------------------------------------------------------------------ seed

    private void loadSeed(Path seedFile) throws IOException {
        JsonObject seed;
        try {
            seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new IOException("bad seed file " + seedFile + ": " + e.getMessage(), e);
        }
        JsonObject m = seed.getAsJsonObject("merchant");
        merchant.id = m.get("merchant_id").getAsString();
        merchant.password = m.get("password").getAsString();
        merchant.name = m.get("merchant_name").getAsString();
        for (JsonElement e : seed.getAsJsonArray("staff")) {
            JsonObject o = e.getAsJsonObject();
            Staff s = new Staff();
            s.id = o.get("merchant_staff_id").getAsString();
            s.password = o.get("password").getAsString();
            s.firstName = str(o, "staff_first_name");
            s.familyName = str(o, "staff_family_name");
            s.ownerFlag = flag(o.get("owners_flag"));
            s.administratorFlag = flag(o.get("administrator_flag"));
            s.deleteFlag = flag(o.get("delete_flag"));
            staffMembers.put(s.id, s);
        }
        LocalDate today = LocalDate.now();
        JsonArray receipts = seed.getAsJsonArray("bill_receipts");
        if (receipts != null) {
            for (JsonElement e : receipts) {
                JsonObject o = e.getAsJsonObject();
                Bill b = new Bill();
                b.transactionId = o.get("transaction_id").getAsLong();
                b.amount = o.get("amount").getAsBigDecimal();
                b.reason = str(o, "reason");
                b.staffId = str(o, "staff_id");
                b.encryptKey = newKey(16);
                b.status = "settled";
                b.createdAt = seedTime(today, o);
                b.settledAt = b.createdAt;
                bills.put(b.transactionId, b);
            }
        }
        JsonArray ws = seed.getAsJsonArray("withdrawals");
        if (ws != null) {
            for (JsonElement e : ws) {
                JsonObject o = e.getAsJsonObject();
                Withdrawal w = new Withdrawal();
                w.transactionId = o.get("transaction_id").getAsLong();
                w.amount = o.get("amount").getAsBigDecimal();
                w.datetime = seedTime(today, o);
                withdrawals.add(w);
            }
        }
    }

    private static LocalDateTime seedTime(LocalDate today, JsonObject o) {
        LocalTime time = o.has("time") ? LocalTime.parse(o.get("time").getAsString()) : LocalTime.NOON;
        return today.minusDays(o.get("days_ago").getAsLong()).atTime(time);
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject reply;
        try {
            String path = ex.getRequestURI().getPath();
            Handler h = path.startsWith(API_PREFIX) ? routes.get(path.substring(API_PREFIX.length())) : null;
            if (h == null || !"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                throw new ApiError(404, "40007", "Not found.");
            }
            byte[] raw;
            try (InputStream in = ex.getRequestBody()) {
                raw = in.readAllBytes();
            }
            JsonObject body = parseBody(new String(raw, StandardCharsets.UTF_8), path);
            synchronized (this) {
                reply = h.handle(body);
            }
        } catch (ApiError e) {
            status = e.httpStatus;
            reply = new JsonObject();
            reply.addProperty("status", "ng");
            reply.addProperty("code", e.code);
            reply.addProperty("message", e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = new JsonObject();
            reply.addProperty("status", "ng");
            reply.addProperty("message", "Internal error in the stand-in: " + e);
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject parseBody(String text, String path) throws ApiError {
        boolean noBodyCall = path.endsWith("merchant/privacypolicy.html") || path.endsWith("merchant/terms/conditions.html");
        if (noBodyCall) return new JsonObject(); // the app posts these without a body
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e != null && e.isJsonObject()) return e.getAsJsonObject();
        } catch (JsonParseException ignored) {
            // fall through
        }
        throw missing();
    }

    // ------------------------------------------------------------------ errors

    private static ApiError merchantCredentials() {
        return new ApiError(401, "40001", "The merchant ID or password is incorrect.");
    }

    private static ApiError staffCredentials() {
        return new ApiError(401, "40002", "The staff ID or password is incorrect.");
    }

    private static ApiError badSession() {
        return new ApiError(401, "40003", "Your session is no longer valid. Please log in again.");
    }

    private static ApiError notAdministrator() {
        return new ApiError(403, "40004", "Only an administrator can do this.");
    }

    private static ApiError missing() {
        return new ApiError(400, "40015", "The request is missing required information.");
    }

    private static ApiError transactionNotChangeable(boolean known) {
        return new ApiError(known ? 409 : 404, "40013", "The transaction was not found or can no longer be changed.");
    }

    // ------------------------------------------------------------------ request field helpers

    /** The string value of a field, or null when absent, JSON null or not a primitive. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static String required(JsonObject o, String key) throws ApiError {
        String v = str(o, key);
        if (v == null || v.trim().isEmpty()) throw missing();
        return v;
    }

    /** A 0/1 flag sent as a number, numeric string or boolean; absent gives 0. */
    private static int flag(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return 0;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean() ? 1 : 0;
        try {
            return new BigDecimal(p.getAsString().trim()).intValue() != 0 ? 1 : 0;
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static BigDecimal positiveAmount(JsonObject o, String key) throws ApiError {
        String v = str(o, key);
        if (v == null) throw missing();
        try {
            BigDecimal d = new BigDecimal(v.trim());
            if (d.signum() <= 0) throw missing();
            return d;
        } catch (NumberFormatException ex) {
            throw missing();
        }
    }

    private static long longValue(JsonObject o, String key) throws ApiError {
        String v = required(o, key);
        try {
            return new BigDecimal(v.trim()).longValueExact();
        } catch (NumberFormatException | ArithmeticException ex) {
            throw missing();
        }
    }

    private static LocalDate date(JsonObject o, String key) throws ApiError {
        try {
            return LocalDate.parse(required(o, key).trim(), REQUEST_DATE_FORMAT);
        } catch (DateTimeParseException ex) {
            throw missing();
        }
    }

    private static String plain(BigDecimal d) {
        return d.stripTrailingZeros().toPlainString();
    }

    private String newKey(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        return sb.toString();
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return o;
    }

    // ------------------------------------------------------------------ checks

    private void checkMerchant(JsonObject body) throws ApiError {
        String id = str(body, "merchant_id");
        if (id == null) throw missing();
        if (!id.equals(merchant.id)) throw merchantCredentials();
    }

    /** Merchant id, then the token of the last staff login. */
    private void checkSession(JsonObject body) throws ApiError {
        checkMerchant(body);
        String t = str(body, "token");
        if (t == null || token == null || !t.equals(token)) throw badSession();
    }

    private void checkAdministrator(JsonObject body) throws ApiError {
        Staff actor = staffMembers.get(str(body, "login_merchant_staff_id"));
        if (actor == null || actor.administratorFlag != 1 || actor.deleteFlag == 1) throw notAdministrator();
    }

    // ------------------------------------------------------------------ endpoints

    private JsonObject merchantLogin(JsonObject body) throws ApiError {
        String id = str(body, "merchant_id");
        String password = str(body, "password");
        if (id == null || password == null) throw missing();
        if (!id.equals(merchant.id) || !password.equals(merchant.password)) throw merchantCredentials();
        JsonObject r = ok();
        r.addProperty("merchant_name", merchant.name);
        return r;
    }

    private JsonObject staffLogin(JsonObject body) throws ApiError {
        checkMerchant(body);
        String id = str(body, "merchant_staff_id");
        String password = str(body, "password");
        if (id == null || password == null) throw missing();
        Staff s = staffMembers.get(id);
        if (s == null || s.deleteFlag == 1 || !password.equals(s.password)) throw staffCredentials();
        token = newKey(32);
        JsonObject r = ok();
        r.addProperty("token", token);
        r.addProperty("staff_first_name", s.firstName);
        r.addProperty("staff_family_name", s.familyName);
        r.addProperty("merchant_name", merchant.name);
        r.addProperty("owners_flag", s.ownerFlag);
        r.addProperty("administrator_flag", s.administratorFlag);
        return r;
    }

    private JsonObject balanceCall(JsonObject body) throws ApiError {
        checkSession(body);
        JsonObject m = new JsonObject();
        m.addProperty("balance", balance().setScale(2, RoundingMode.HALF_UP).toPlainString());
        JsonObject r = ok();
        r.add("merchant", m);
        return r;
    }

    private JsonObject staffList(JsonObject body) throws ApiError {
        checkSession(body);
        JsonArray list = new JsonArray();
        for (Staff s : staffMembers.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("merchant_staff_id", s.id);
            o.addProperty("staff_first_name", s.firstName);
            o.addProperty("staff_family_name", s.familyName);
            o.addProperty("staff_password", s.password);
            o.addProperty("owners_flag", s.ownerFlag);
            o.addProperty("administrator_flag", s.administratorFlag);
            o.addProperty("delete_flag", s.deleteFlag);
            JsonObject wrap = new JsonObject();
            wrap.add("staff", o);
            list.add(wrap);
        }
        JsonObject r = ok();
        r.add("staff_list", list);
        return r;
    }

    private static JsonObject staffObject(JsonObject body) throws ApiError {
        JsonElement e = body.get("staff");
        if (e == null || !e.isJsonObject()) throw missing();
        return e.getAsJsonObject();
    }

    private JsonObject staffRegister(JsonObject body) throws ApiError {
        checkSession(body);
        checkAdministrator(body);
        JsonObject in = staffObject(body);
        Staff s = new Staff();
        s.id = required(in, "merchant_staff_id").trim();
        s.firstName = required(in, "staff_first_name");
        s.familyName = required(in, "staff_family_name");
        s.password = required(in, "staff_password");
        s.ownerFlag = 0;
        s.administratorFlag = flag(in.get("administrator_flag"));
        s.deleteFlag = 0;
        if (staffMembers.containsKey(s.id)) {
            throw new ApiError(409, "40005", "This staff ID is already registered.");
        }
        staffMembers.put(s.id, s);
        return ok();
    }

    private JsonObject staffEdit(JsonObject body) throws ApiError {
        checkSession(body);
        checkAdministrator(body);
        JsonObject in = staffObject(body);
        String id = required(in, "merchant_staff_id").trim();
        Staff s = staffMembers.get(id);
        if (s == null) throw new ApiError(404, "40012", "The staff member was not found.");
        String first = str(in, "staff_first_name");
        String family = str(in, "staff_family_name");
        String password = str(in, "staff_password");
        if (first != null && !first.trim().isEmpty()) s.firstName = first;
        if (family != null && !family.trim().isEmpty()) s.familyName = family;
        if (in.has("administrator_flag")) s.administratorFlag = flag(in.get("administrator_flag"));
        if (in.has("delete_flag")) s.deleteFlag = flag(in.get("delete_flag"));
        if (password != null && !password.trim().isEmpty()) s.password = password;
        return ok();
    }

    private JsonObject transactionList(JsonObject body) throws ApiError {
        checkSession(body);
        long type = longValue(body, "type");
        if (type != 2 && type != 4) throw missing();
        LocalDate start = date(body, "start_date");
        LocalDate end = date(body, "end_date");
        List<Object[]> found = new ArrayList<>();
        if (type == 2) {
            for (Bill b : bills.values()) {
                if (!"settled".equals(b.status) || b.settledAt == null) continue;
                LocalDate d = b.settledAt.toLocalDate();
                if (d.isBefore(start) || d.isAfter(end)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("transaction_id", b.transactionId);
                o.addProperty("bill_amount", plain(b.amount));
                o.addProperty("settlement_datetime", DATETIME_FORMAT.format(b.settledAt));
                JsonObject wrap = new JsonObject();
                wrap.add("bill_receipt", o);
                found.add(new Object[]{b.settledAt, b.transactionId, wrap});
            }
        } else {
            for (Withdrawal w : withdrawals) {
                LocalDate d = w.datetime.toLocalDate();
                if (d.isBefore(start) || d.isAfter(end)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("transaction_id", w.transactionId);
                o.addProperty("withdraw_amount", plain(w.amount));
                o.addProperty("withdraw_datetime", DATETIME_FORMAT.format(w.datetime));
                JsonObject wrap = new JsonObject();
                wrap.add("withdraw", o);
                found.add(new Object[]{w.datetime, w.transactionId, wrap});
            }
        }
        // newest first; equal times by larger id first
        found.sort(Comparator.comparing((Object[] a) -> (LocalDateTime) a[0])
                .thenComparing(a -> (Long) a[1]).reversed());
        JsonArray list = new JsonArray();
        for (Object[] a : found) list.add((JsonObject) a[2]);
        JsonObject r = ok();
        r.add("transaction_list", list);
        return r;
    }

    private JsonObject billReserve(JsonObject body) throws ApiError {
        checkSession(body);
        BigDecimal amount = positiveAmount(body, "amount");
        long max = 0;
        for (Long id : bills.keySet()) max = Math.max(max, id);
        for (Withdrawal w : withdrawals) max = Math.max(max, w.transactionId);
        Bill b = new Bill();
        b.transactionId = max + 1;
        b.amount = amount;
        b.reason = str(body, "transaction_reason");
        b.staffId = str(body, "merchant_staff_id");
        b.encryptKey = newKey(16);
        b.status = "reserved";
        b.createdAt = LocalDateTime.now();
        bills.put(b.transactionId, b);
        lastReservedId = b.transactionId;
        JsonObject o = new JsonObject();
        o.addProperty("transaction_id", b.transactionId);
        o.addProperty("encrypt_key", b.encryptKey);
        JsonObject r = ok();
        r.add("bill", o);
        return r;
    }

    private JsonObject billCancel(JsonObject body) throws ApiError {
        checkSession(body);
        Bill b = bills.get(longValue(body, "transaction_id"));
        if (b == null) throw transactionNotChangeable(false);
        if (!"reserved".equals(b.status) || b.paid) throw transactionNotChangeable(true);
        b.status = "cancelled";
        return ok();
    }

    private JsonObject billConfirm(JsonObject body) throws ApiError {
        checkSession(body);
        Bill b = bills.get(longValue(body, "transaction_id"));
        if (b == null) throw transactionNotChangeable(false);
        if ("settled".equals(b.status)) return ok();
        if (!"reserved".equals(b.status)) throw transactionNotChangeable(true);
        if (!b.paid) throw new ApiError(409, "40016", "The payment has not been completed yet.");
        b.status = "settled";
        b.settledAt = LocalDateTime.now();
        return ok();
    }

    private static JsonObject page(String title, String text) {
        JsonObject r = ok();
        r.addProperty("contents", "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>");
        return r;
    }
}
