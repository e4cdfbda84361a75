// Stand-in for the bank's gateway (not the real server): the state it keeps, seeded from seed.json.
package gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Bank {

    public static class Txn {
        public final String date, desc;
        public final BigDecimal amount;
        public final boolean debit;

        Txn(String desc, BigDecimal amount, boolean debit) {
            this.date = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
            this.desc = desc;
            this.amount = amount;
            this.debit = debit;
        }
    }

    /** Anything that holds money: a bank account (id = 10 digits) or a wallet (id = phone). */
    public static class Purse {
        public final String id, phone;
        public String name;
        public BigDecimal balance;
        public final List<Txn> txns = new ArrayList<>();

        Purse(String id, String phone, String name, BigDecimal balance) {
            this.id = id;
            this.phone = phone;
            this.name = name;
            this.balance = balance;
        }
    }

    public static class Account extends Purse {
        public boolean linked;

        Account(String number, String phone, String name, BigDecimal balance, boolean linked) {
            super(number, phone, name, balance);
            this.linked = linked;
        }
    }

    public static class Wallet extends Purse {
        public String pin, email = "", code;
        public boolean activated;

        Wallet(String phone, String name, BigDecimal balance) {
            super(phone, phone, name, balance);
        }
    }

    public static class Customer {
        public String phone, name, email, password, pin, code, tempPassword;
        public boolean registered, activated;
    }

    public static class Fave {
        public String merchantalias, serviceid, merchanttype, receiverphone, nickname, url;
        transient String mobile, appid;
    }

    public static class Payment {
        public final String ref, cmd, phone, from, to, custId;
        public final BigDecimal amount;
        public String status;

        Payment(String ref, String cmd, String phone, String from, String to, String custId, BigDecimal amount, String status) {
            this.ref = ref;
            this.cmd = cmd;
            this.phone = phone;
            this.from = from;
            this.to = to;
            this.custId = custId;
            this.amount = amount;
            this.status = status;
        }
    }

    public static class Message {
        public final String from, fromName, to, text, appid;

        Message(String from, String fromName, String to, String text, String appid) {
            this.from = from;
            this.fromName = fromName;
            this.to = to;
            this.text = text;
            this.appid = appid;
        }
    }

    public static class Registration {
        public String did, appid, api, name, phone, serial;
    }

    public final Map<String, Customer> customers = new LinkedHashMap<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Wallet> wallets = new LinkedHashMap<>();
    public final Map<String, String> tokens = new LinkedHashMap<>();
    public final List<Fave> favourites = new ArrayList<>();
    public final List<Payment> payments = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Registration> registrations = new ArrayList<>();
    /** Read-only seed tables: otherBanks, dataPlans, internetPlans, bouquets, cableBouquets, billCustomers, offers, cities, airlines. */
    public final JsonObject seed;
    public final String bankCode;
    public final BigDecimal ussdAuthAbove;
    /** phone -> the activation code issued last (profile or wallet). */
    final Map<String, String> codes = new LinkedHashMap<>();
    private final Random random = new Random();
    private int refs = 100000;

    Bank(JsonObject seed) {
        this.seed = seed;
        bankCode = seed.get("bankCode").getAsString();
        ussdAuthAbove = new BigDecimal(seed.get("ussdAuthAbove").getAsString());
        for (JsonElement e : seed.getAsJsonArray("customers")) {
            JsonObject o = e.getAsJsonObject();
            Customer c = new Customer();
            c.phone = str(o, "phone");
            c.name = str(o, "name");
            c.email = str(o, "email");
            c.password = str(o, "password");
            c.pin = str(o, "pin");
            c.code = str(o, "code");
            if (c.code != null) {
                codes.put(c.phone, c.code);
            }
            c.registered = o.get("registered").getAsBoolean();
            c.activated = o.get("activated").getAsBoolean();
            customers.put(c.phone, c);
            for (JsonElement a : o.getAsJsonArray("accounts")) {
                JsonObject ao = a.getAsJsonObject();
                Account acc = new Account(str(ao, "number"), c.phone, c.name, new BigDecimal(str(ao, "balance")), ao.get("linked").getAsBoolean());
                acc.txns.add(new Txn("Opening balance", acc.balance, false));
                if (ao.has("history")) {
                    for (JsonElement h : ao.getAsJsonArray("history")) {
                        JsonObject ho = h.getAsJsonObject();
                        acc.txns.add(new Txn(str(ho, "desc"), new BigDecimal(str(ho, "amount")), ho.get("debit").getAsBoolean()));
                    }
                }
                accounts.put(acc.id, acc);
            }
            if (o.has("wallet")) {
                JsonObject wo = o.getAsJsonObject("wallet");
                Wallet w = new Wallet(c.phone, c.name, new BigDecimal(str(wo, "balance")));
                w.pin = str(wo, "pin");
                w.email = c.email;
                w.code = str(wo, "code");
                if (w.code != null) {
                    codes.put(w.id, w.code);
                }
                w.activated = wo.get("activated").getAsBoolean();
                wallets.put(w.id, w);
            }
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String money(BigDecimal amount) {
        return new DecimalFormat("#,##0.00").format(amount);
    }

    String ref() {
        return String.valueOf(++refs);
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    void move(Purse from, Purse to, BigDecimal amount, String desc) {
        if (from != null) {
            from.balance = from.balance.subtract(amount);
            from.txns.add(new Txn(desc, amount, true));
        }
        if (to != null) {
            to.balance = to.balance.add(amount);
            to.txns.add(new Txn(desc, amount, false));
        }
    }

    /** The account's name at another bank, or null. */
    String otherBankName(String bankCode, String account) {
        for (JsonElement e : seed.getAsJsonArray("otherBanks")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "bankCode").equals(bankCode) && str(o, "account").equals(account)) {
                return str(o, "name");
            }
        }
        return null;
    }

    // ---- for tests ----

    public synchronized Customer customer(String phone) {
        return customers.get(phone);
    }

    public synchronized Wallet wallet(String phone) {
        return wallets.get(phone);
    }

    /** Balance of "UNITY-0123456789" or "0123456789", null when unknown. */
    public synchronized BigDecimal balance(String account) {
        Account a = accounts.get(account.startsWith("UNITY-") ? account.substring(6) : account);
        return a == null ? null : a.balance;
    }

    public synchronized BigDecimal walletBalance(String phone) {
        Wallet w = wallets.get(phone);
        return w == null ? null : w.balance;
    }

    /** Favourites stored for the phone, bank and wallet alike. */
    public synchronized List<Fave> faves(String phone) {
        List<Fave> list = new ArrayList<>();
        for (Fave f : favourites) {
            if (f.mobile.equals(phone)) {
                list.add(f);
            }
        }
        return list;
    }

    /** The activation code issued last for the phone (profile or wallet), null when none. */
    public synchronized String lastActivationCode(String phone) {
        return codes.get(phone);
    }

    /** The temporary password last "e-mailed" by FW, null when none. */
    public synchronized String tempPassword(String phone) {
        Customer c = customers.get(phone);
        return c == null ? null : c.tempPassword;
    }

    public synchronized List<Message> messagesTo(String phone) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if (m.to.equals(phone)) {
                list.add(m);
            }
        }
        return list;
    }

    public synchronized Payment lastPayment() {
        return payments.isEmpty() ? null : payments.get(payments.size() - 1);
    }
}
