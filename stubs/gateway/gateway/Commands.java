// Stand-in for the bank's gateway (not the real server): the JsonReceiver and MessageReceiver commands, each
// checking the request against the Bank's state, changing it, and building its reply.
package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import gateway.Bank.Account;
import gateway.Bank.Customer;
import gateway.Bank.Purse;
import gateway.Bank.Wallet;

import static gateway.Bank.money;
import static gateway.Bank.str;

class Commands {
    /** A refused request: its status and the text the app shows. */
    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Bank bank;
    private String id;

    Commands(Bank bank) {
        this.bank = bank;
    }

    static JsonObject reply(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("statusMessage", message == null ? "" : message);
        return o;
    }

    static JsonObject ok(String message) {
        return reply(0, message);
    }

    static String intl(String phone) {
        if (phone == null) {
            return null;
        }
        String p = phone.trim().replaceAll("[^0-9]", "");
        return p.length() == 11 && p.startsWith("0") ? "234" + p.substring(1) : p;
    }

    JsonObject run(JsonObject p, String id, String bearer) {
        this.id = id;
        String cmd = str(p, "cmd");
        try {
            switch (cmd == null ? "" : cmd.toUpperCase()) {
                case "LOGIN": return login(p);
                case "FW": return forgotPassword(p);
                case "ACCSYNCP": return signUp(p);
                case "NPMP": return activate(p);
                case "RCODE": return resendCode(p);
                case "BNP": return nameBalance(p);
                case "B": return balance(p);
                case "L": return statement(p);
                case "CHANGEPASS": return changePassword(p);
                case "CP": return changePin(p);
                case "PRCP": return resetPin(p);
                case "QUERY": return query(p);
                case "CARDQUERY": return cardQuery(p);
                case "TAM": return transfer(p);
                case "T": return walletTransfer(p);
                case "VL": return topUp(p);
                case "BILLQUERY": return billQuery(p);
                case "BILL": return bill(p);
                case "MPASS": return masterPass(p, bearer);
                default: return reply(40, "Unknown command " + cmd);
            }
        } catch (Refusal r) {
            return reply(r.status, r.getMessage());
        }
    }

    // ---- checks shared by the commands ----

    private static boolean isWallet(JsonObject p) {
        String acn = str(p, "acn_no");
        return acn == null || !acn.matches("\\d{10}");
    }

    private Customer customer(JsonObject p) {
        Customer c = bank.customers.get(intl(str(p, "phone_no")));
        if (c == null || !c.registered) {
            throw new Refusal(25, "No mobile banking profile for this phone number");
        }
        return c;
    }

    private Wallet wallet(String phone) {
        Wallet w = bank.wallets.get(intl(phone));
        if (w == null) {
            throw new Refusal(25, "No wallet for " + phone);
        }
        if (!w.activated) {
            throw new Refusal(14, "The wallet " + phone + " is not activated");
        }
        return w;
    }

    private Account ownAccount(JsonObject p) {
        String acn = str(p, "acn_no");
        String alias = str(p, "alias");
        if (acn == null && alias != null && alias.startsWith("UNITY-")) {
            acn = alias.substring(6);
        }
        Account a = acn == null ? null : bank.accounts.get(acn);
        if (a == null) {
            throw new Refusal(25, "Account not found");
        }
        if (!a.phone.equals(intl(str(p, "phone_no"))) || !a.linked) {
            throw new Refusal(25, "Account UNITY-" + a.id + " is not on your profile");
        }
        return a;
    }

    private Purse source(JsonObject p) {
        return isWallet(p) ? wallet(str(p, "phone_no")) : ownAccount(p);
    }

    private String pinOf(Purse x) {
        return x instanceof Wallet ? ((Wallet) x).pin : bank.customers.get(x.phone).pin;
    }

    private String pin(JsonObject p, String field) {
        String scr = str(p, field);
        String phone = str(p, "phone_no");
        return scr == null ? null : Gateway.unscramble(scr, phone, intl(phone), str(p, "acn_no"), str(p, "ben_num"), id);
    }

    private void checkPin(JsonObject p, String field, String expected) {
        String pin = pin(p, field);
        if (pin == null || !pin.equals(expected)) {
            throw new Refusal(6, "Incorrect PIN");
        }
    }

    private String newPin(JsonObject p) {
        String pin = pin(p, "npin");
        if (pin == null || !pin.matches("\\d{4}")) {
            throw new Refusal(12, "The new PIN must be 4 digits");
        }
        return pin;
    }

    private static BigDecimal amount(JsonObject p) {
        try {
            BigDecimal amt = new BigDecimal(str(p, "amt").replace(",", "").trim());
            if (amt.signum() > 0) {
                return amt;
            }
        } catch (Exception e) {
            // refused below
        }
        throw new Refusal(13, "Invalid amount");
    }

    private static void funds(Purse src, BigDecimal amt) {
        if (src.balance.compareTo(amt) < 0) {
            throw new Refusal(51, "Insufficient funds");
        }
    }

    private String pay(String cmd, Purse src, Purse dest, BigDecimal amt, String to, String custId, String desc) {
        funds(src, amt);
        bank.move(src, dest, amt, desc.replaceAll("[:;.]", " "));
        String ref = bank.ref();
        bank.payments.add(new Bank.Payment(ref, cmd, src.phone, src.id, to, custId, amt, "OK"));
        return ref;
    }

    private String issueCode(String phone) {
        String code = bank.digits(6);
        bank.codes.put(phone, code);
        return code;
    }

    private static String mask(String email) {
        int at = email == null ? -1 : email.indexOf('@');
        return at < 1 ? "your e-mail address" : email.charAt(0) + "***" + email.substring(at);
    }

    // ---- sign-in and onboarding ----

    private JsonObject login(JsonObject p) {
        Customer c = bank.customers.get(intl(str(p, "phone_no")));
        String pw = str(p, "password");
        if (c == null || !c.registered || c.password == null || !c.password.equalsIgnoreCase(pw)) {
            throw new Refusal(7, "Invalid login params");
        }
        if (!c.activated) {
            throw new Refusal(14, "Your profile is not activated yet. Enter the activation code sent to you");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        bank.tokens.put(token, c.phone);
        JsonArray cards = new JsonArray();
        for (Account a : bank.accounts.values()) {
            if (a.phone.equals(c.phone) && a.linked) {
                JsonObject card = new JsonObject();
                card.addProperty("card_name", "UNITY-" + a.id);
                cards.add(card);
            }
        }
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return ok("Welcome " + c.name + "~" + cards + "^" + token + "^" + now + "\nRef: " + bank.ref());
    }

    private JsonObject forgotPassword(JsonObject p) {
        Customer c = customer(p);
        c.tempPassword = "Tmp@" + bank.digits(6);
        c.password = Gateway.hex(Gateway.sha("SHA-1", c.tempPassword));
        return ok("A temporary password has been sent to " + mask(c.email) + ". Log in with it and choose a new password.");
    }

    private static JsonObject signedUp(String message, String otherinfo) {
        JsonObject o = ok(message);
        o.addProperty("otherinfo", otherinfo);
        return o;
    }

    private JsonObject signUp(JsonObject p) {
        String phone = intl(str(p, "phone_no"));
        String acn = str(p, "acn_no");
        if (phone == null || phone.isEmpty() || acn == null) {
            throw new Refusal(12, "Phone number and account are required");
        }
        String pin = pin(p, "pin");
        if (pin == null || !pin.matches("\\d{4}")) {
            throw new Refusal(12, "The PIN must be 4 digits");
        }
        if (intl(acn).equals(phone)) {
            Wallet w = bank.wallets.get(phone);
            if (w != null && w.activated) {
                if (!pin.equals(w.pin)) {
                    throw new Refusal(6, "Incorrect PIN");
                }
                return signedUp("Your wallet is already active~Please log in", "1");
            }
            if (w == null) {
                Customer c = bank.customers.get(phone);
                w = new Wallet(phone, c == null ? "WALLET " + phone : c.name, BigDecimal.ZERO.setScale(2));
                bank.wallets.put(phone, w);
            }
            w.pin = pin;
            w.email = str(p, "email") == null ? "" : str(p, "email").trim();
            w.code = issueCode(phone);
            return signedUp("Your wallet has been created~An activation code has been sent to " + phone, "0");
        }
        String number = acn.matches("\\d{10}") ? acn : decode64(acn);
        Account a = bank.accounts.get(number);
        if (a == null) {
            throw new Refusal(25, "Account not found");
        }
        if (!a.phone.equals(phone)) {
            throw new Refusal(25, "The phone number does not match the account's records");
        }
        Customer c = bank.customers.get(phone);
        String pw = str(p, "password");
        if (c.registered && c.activated) {
            if (!c.password.equalsIgnoreCase(pw)) {
                throw new Refusal(7, "Invalid login params");
            }
            a.linked = true;
            return signedUp("Your profile is already active~Please log in", "1");
        }
        if (pw == null || !pw.matches("[0-9a-fA-F]{40}")) {
            throw new Refusal(12, "Invalid password");
        }
        c.registered = true;
        c.password = pw.toLowerCase();
        c.pin = pin;
        String email = decode64(str(p, "email"));
        c.email = email.contains("@") ? email : c.email;
        a.linked = true;
        c.code = issueCode(phone);
        return signedUp("Sign-up successful~An activation code has been sent to " + phone, "0");
    }

    private static String decode64(String s) {
        try {
            return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return s == null ? "" : s;
        }
    }

    private JsonObject activate(JsonObject p) {
        String code = str(p, "actCode");
        if (isWallet(p)) {
            Wallet w = bank.wallets.get(intl(str(p, "phone_no")));
            if (w == null) {
                throw new Refusal(25, "No wallet for this phone number");
            }
            if (!w.activated && (w.code == null || !w.code.equals(code))) {
                throw new Refusal(15, "Invalid activation code");
            }
            w.activated = true;
            w.code = null;
            return ok("Trannsaction ok");
        }
        Customer c = customer(p);
        if (!c.activated && (c.code == null || !c.code.equals(code))) {
            throw new Refusal(15, "Invalid activation code");
        }
        c.activated = true;
        c.code = null;
        return ok("Your profile is now active. You can log in.");
    }

    private JsonObject resendCode(JsonObject p) {
        String phone = intl(str(p, "phone_no"));
        if (isWallet(p)) {
            Wallet w = bank.wallets.get(phone);
            if (w == null) {
                throw new Refusal(25, "No wallet for this phone number");
            }
            w.code = issueCode(phone);
        } else {
            customer(p).code = issueCode(phone);
        }
        return ok("A new activation code has been sent to " + phone);
    }

    // ---- dashboard and account services ----

    private JsonObject nameBalance(JsonObject p) {
        Account a = ownAccount(p);
        JsonObject nb = new JsonObject();
        nb.addProperty("customerName", a.name);
        nb.addProperty("balance", a.balance.setScale(2).toPlainString());
        return ok(nb.toString());
    }

    private JsonObject balance(JsonObject p) {
        if (isWallet(p)) {
            Wallet w = bank.wallets.get(intl(str(p, "phone_no")));
            String pin = pin(p, "pin");
            if (w == null || pin == null || !pin.equals(w.pin)) {
                throw new Refusal(7, "Invalid login params");
            }
            if (!w.activated) {
                throw new Refusal(14, "Your wallet is not activated yet");
            }
            JsonObject o = ok("Welcome " + w.name + ". Your wallet balance is NGN" + money(w.balance));
            o.addProperty("balance", "NGN" + money(w.balance));
            return o;
        }
        Account a = ownAccount(p);
        checkPin(p, "pin", pinOf(a));
        return ok("The balance of UNITY-" + a.id + " is NGN" + money(a.balance) + "\nRef: " + bank.ref());
    }

    private JsonObject statement(JsonObject p) {
        Account a = ownAccount(p);
        checkPin(p, "pin", pinOf(a));
        StringBuilder sb = new StringBuilder();
        int from = Math.max(0, a.txns.size() - 5);
        for (Bank.Txn t : a.txns.subList(from, a.txns.size())) {
            sb.append(sb.length() == 0 ? "" : "; ").append(t.date).append(' ').append(t.desc).append(' ')
                    .append(t.debit ? "(" + money(t.amount) + ")" : money(t.amount));
        }
        return ok("Last " + (a.txns.size() - from) + " txns: " + (sb.length() == 0 ? "none" : sb) + "\nRef: " + bank.ref());
    }

    private JsonObject changePassword(JsonObject p) {
        Customer c = customer(p);
        String old = str(p, "oldpassword");
        String pw = str(p, "newpassword");
        if (old == null || !old.equalsIgnoreCase(c.password)) {
            throw new Refusal(7, "The old password is incorrect");
        }
        if (pw == null || !pw.matches("[0-9a-fA-F]{40}") || pw.equalsIgnoreCase(old)) {
            throw new Refusal(12, "Choose a new password different from the old one");
        }
        c.password = pw.toLowerCase();
        c.tempPassword = null;
        return ok("Trannsaction ok");
    }

    private JsonObject changePin(JsonObject p) {
        if (isWallet(p)) {
            Wallet w = bank.wallets.get(intl(str(p, "phone_no")));
            if (w == null) {
                throw new Refusal(25, "No wallet for this phone number");
            }
            checkPin(p, "opin", w.pin);
            w.pin = newPin(p);
            return ok("Your wallet PIN has been changed");
        }
        Customer c = customer(p);
        checkPin(p, "opin", c.pin);
        c.pin = newPin(p);
        return ok("Your PIN has been changed");
    }

    private JsonObject resetPin(JsonObject p) {
        Customer c = customer(p);
        ownAccount(p);
        String otp = str(p, "otp");
        String code = bank.codes.get(c.phone);
        if (otp == null || code == null || !code.equals(otp.trim())) {
            throw new Refusal(15, "Invalid token");
        }
        c.pin = newPin(p);
        bank.codes.remove(c.phone);
        return ok("Your PIN has been reset");
    }

    // ---- transfers, airtime, data ----

    private JsonObject query(JsonObject p) {
        String acc = str(p, "ben_acc");
        String bk = str(p, "bk_code");
        Account a = bank.bankCode.equals(bk) ? bank.accounts.get(acc) : null;
        String name = a != null ? a.name : bank.otherBankName(bk, acc);
        if (name == null) {
            throw new Refusal(25, "Account " + acc + " not found");
        }
        return ok(name + "\nRef: " + bank.ref());
    }

    private JsonObject cardQuery(JsonObject p) {
        String phone = str(p, "ben_num") != null ? str(p, "ben_num") : str(p, "acn_no");
        Wallet w = wallet(phone);
        String[] words = w.name.split(" ", 2);
        return ok(words[0] + "~" + (words.length > 1 ? words[1] : words[0]));
    }

    private JsonObject transfer(JsonObject p) {
        Purse src = source(p);
        checkPin(p, "pin", pinOf(src));
        BigDecimal amt = amount(p);
        String acc = str(p, "ben_acc");
        String bk = str(p, "bk_code");
        Purse dest = bank.bankCode.equals(bk) ? bank.accounts.get(acc) : null;
        if (dest == null && acc != null) {
            dest = bank.wallets.get(intl(acc)); // the POCKETMONI "bank": a wallet, by its phone
        }
        String name = dest != null ? dest.name : bank.otherBankName(bk, acc);
        if (name == null) {
            throw new Refusal(25, "Beneficiary account " + acc + " not found");
        }
        if (dest == src) {
            throw new Refusal(12, "You cannot transfer to the same account");
        }
        funds(src, amt);
        if (src instanceof Account && amt.compareTo(bank.ussdAuthAbove) > 0) {
            String code = "*322*" + bank.digits(6);
            bank.payments.add(new Bank.Payment(bank.ref(), "TAM", src.phone, src.id, bk + "/" + acc, null, amt, "AWAITING " + code + "#"));
            return reply(37, "Please authorise by " + code + "# now");
        }
        String ref = pay("TAM", src, dest, amt, bk + "/" + acc, null, "Transfer to " + name + " " + acc);
        return ok("Transfer of NGN" + money(amt) + " to " + name + " (" + acc + ") was successful. Ref: " + ref);
    }

    private JsonObject walletTransfer(JsonObject p) {
        Wallet src = wallet(str(p, "phone_no"));
        checkPin(p, "pin", src.pin);
        BigDecimal amt = amount(p);
        Wallet dest = wallet(str(p, "ben_num"));
        if (dest == src) {
            throw new Refusal(12, "You cannot transfer to your own wallet");
        }
        String ref = pay("T", src, dest, amt, dest.id, null, "Transfer to " + dest.name + " " + dest.id);
        return ok("You have sent NGN" + money(amt) + " to " + dest.name + " (" + dest.id + "). Ref: " + ref);
    }

    private JsonObject plan(String productID) {
        for (Map.Entry<String, JsonElement> e : bank.seed.getAsJsonObject("dataPlans").entrySet()) {
            for (JsonElement plan : e.getValue().getAsJsonArray()) {
                if (productID.equals(str(plan.getAsJsonObject(), "productID"))) {
                    return plan.getAsJsonObject();
                }
            }
        }
        throw new Refusal(12, "Unknown data plan " + productID);
    }

    private JsonObject topUp(JsonObject p) {
        Purse src = source(p);
        checkPin(p, "pin", pinOf(src));
        String dest = str(p, "dest_no");
        String network = str(p, "network") == null ? "" : str(p, "network").toUpperCase();
        if (dest == null || dest.trim().isEmpty()) {
            throw new Refusal(12, "Enter the recipient's phone number");
        }
        String productID = str(p, "productID");
        if (productID != null && !productID.isEmpty()) {
            JsonObject plan = plan(productID);
            BigDecimal amt = new BigDecimal(str(plan, "amount"));
            String ref = pay("VL", src, null, amt, network + " " + dest, productID, "Data " + network + " " + dest);
            return ok("You have bought " + str(plan, "name") + " (NGN" + money(amt) + ") for " + dest + ". Ref: " + ref);
        }
        BigDecimal amt = amount(p);
        boolean data = p.has("type");
        if (!data && amt.compareTo(new BigDecimal(50)) < 0) {
            throw new Refusal(13, "The minimum airtime amount is NGN50");
        }
        String what = data ? "Data" : "Airtime";
        String ref = pay("VL", src, null, amt, network + " " + dest, null, what + " " + network + " " + dest);
        return ok(what + " of NGN" + money(amt) + " sent to " + dest + " " + network + ". Ref: " + ref);
    }

    // ---- bills ----

    private JsonObject billCustomer(String custId) {
        JsonObject all = bank.seed.getAsJsonObject("billCustomers");
        String id = custId == null ? "" : custId.trim();
        JsonObject c = all.has(id) ? all.getAsJsonObject(id) : all.has(intl(id)) ? all.getAsJsonObject(intl(id)) : null;
        if (c == null) {
            throw new Refusal(25, "Customer number " + id + " not found");
        }
        return c;
    }

    private JsonObject billQuery(JsonObject p) {
        String alias = str(p, "merch_alias") == null ? "" : str(p, "merch_alias").trim().toLowerCase();
        String custId = str(p, "cust_id");
        String msgType = str(p, "msgType");
        if (custId == null) {
            JsonObject plans = new JsonObject();
            JsonElement list = new JsonArray();
            for (Map.Entry<String, JsonElement> e : bank.seed.getAsJsonObject("dataPlans").entrySet()) {
                list = alias.equals(e.getKey()) || alias.contains(e.getKey()) && list.getAsJsonArray().size() == 0 ? e.getValue() : list;
            }
            plans.add(alias + "-dataplans", list);
            return ok(plans.toString());
        }
        JsonObject c = billCustomer(custId);
        String kind = str(c, "kind");
        if ("3".equals(msgType)) {
            if (!kind.equals("cable")) {
                throw new Refusal(25, "Smartcard " + custId + " not found");
            }
            return ok(cable(custId, c) + "|\nSmartcard " + custId + " verified. Ref: " + bank.ref());
        }
        JsonObject bouquets = bank.seed.getAsJsonObject("bouquets");
        if (bouquets.has(alias) || kind.equals("kwese")) {
            if (!kind.equals("kwese")) {
                throw new Refusal(25, "Decoder " + custId + " not found");
            }
            JsonObject o = new JsonObject();
            o.add("bouquet", bouquets.get(bouquets.has(alias) ? alias : "kwesetv"));
            return ok(o.toString());
        }
        JsonObject plans = bank.seed.getAsJsonObject("internetPlans");
        if (kind.equals("internet")) {
            if ("0".equals(msgType) && plans.has(alias)) {
                return ok(plans.get(alias) + "\nCustomer " + str(c, "firstname") + " " + str(c, "lastname"));
            }
            JsonObject o = new JsonObject();
            for (String k : new String[]{"firstname", "lastname", "phone", "amount"}) {
                o.addProperty(k, str(c, k));
            }
            return ok(o.toString());
        }
        String name = str(c, "name") != null ? str(c, "name") : str(c, "fullname");
        BigDecimal due = c.has("amount") ? new BigDecimal(str(c, "amount")) : BigDecimal.ZERO;
        return ok(name + "\nCustomer number: " + custId + (due.signum() > 0 ? "\nAmount due: NGN" + money(due) : "")
                + (c.has("address") ? "\nAddress: " + str(c, "address") : ""));
    }

    private JsonObject cable(String custId, JsonObject c) {
        JsonArray active = new JsonArray();
        JsonArray main = new JsonArray();
        JsonArray addOn = new JsonArray();
        JsonArray ownKeys = c.getAsJsonArray("active");
        for (JsonElement e : bank.seed.getAsJsonObject("cableBouquets").getAsJsonArray(str(c, "biller"))) {
            JsonObject item = e.getAsJsonObject();
            if (ownKeys.contains(item.get("productKey"))) {
                active.add(item);
            }
            (item.get("boxOffice").getAsBoolean() ? addOn : main).add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", "0");
        o.addProperty("responseMessage", "Successful");
        o.addProperty("fullname", str(c, "fullname"));
        o.addProperty("customerNumber", custId);
        o.addProperty("accountNumber", "ACC" + custId);
        o.addProperty("invoicePeriod", c.get("invoicePeriod").getAsInt());
        o.addProperty("hasBoxOffice", c.get("hasBoxOffice").getAsBoolean());
        o.addProperty("totalAmount", c.get("dueAmount").getAsInt());
        o.addProperty("dueAmount", c.get("dueAmount").getAsInt());
        o.addProperty("dueDate", str(c, "dueDate"));
        o.add("activeProducts", active);
        o.add("mainBouquet", main);
        o.add("addOnBouquet", addOn);
        return o;
    }

    private JsonObject bill(JsonObject p) {
        Purse src = source(p);
        checkPin(p, "pin", pinOf(src));
        BigDecimal amt = amount(p);
        String alias = str(p, "merch_alias");
        String custId = str(p, "cust_id");
        if (alias == null || alias.trim().isEmpty() || custId == null || custId.trim().isEmpty()) {
            throw new Refusal(12, "Biller and customer number are required");
        }
        String meter = str(p, "mtr_type");
        String token = "";
        if (meter != null) {
            boolean prepaid = meter.equalsIgnoreCase("prepaid");
            BigDecimal min = new BigDecimal(prepaid ? 1000 : 100);
            if (amt.compareTo(min) < 0) {
                throw new Refusal(13, "The minimum amount for a " + meter + " meter is NGN" + money(min));
            }
            if (!"meter".equals(str(billCustomer(custId), "kind"))) {
                throw new Refusal(25, "Meter number " + custId + " not found");
            }
            token = prepaid ? " Token: " + bank.digits(4) + "-" + bank.digits(4) + "-" + bank.digits(4) + "-" + bank.digits(4) + "." : "";
        }
        if ("3".equals(str(p, "type")) && !"cable".equals(str(billCustomer(custId), "kind"))) {
            throw new Refusal(25, "Smartcard " + custId + " not found");
        }
        String biller = alias.trim().toUpperCase();
        String ref = pay("BILL", src, null, amt, biller, custId, biller + " " + custId);
        return ok("Payment of NGN" + money(amt) + " to " + biller + " for " + custId + " was successful." + token + " Ref: " + ref);
    }

    // ---- MasterPass ----

    private JsonObject masterPass(JsonObject p, String bearer) {
        String phone = intl(str(p, "phone_no"));
        if (bearer == null || !phone.equals(bank.tokens.get(bearer))) {
            throw new Refusal(41, "Your session has expired. Please log in again");
        }
        String qr = str(p, "qrData");
        String name = qr == null ? null : payee(qr);
        if (name == null) {
            throw new Refusal(12, "Invalid QR code");
        }
        Purse src = source(p);
        checkPin(p, "pin", pinOf(src));
        BigDecimal amt = amount(p);
        String ref = pay("MPASS", src, null, amt, name, str(p, "ben_acc"), "Masterpass " + name);
        return ok("Payment of NGN" + money(amt) + " to " + name + " was successful. Ref: " + ref);
    }

    /** The payee name (tag 0A) of a QR text whose CRC-CCITT checks, or null. */
    static String payee(String qr) {
        if (qr.length() < 5) {
            return null;
        }
        int crc = 0xFFFF;
        for (byte b : qr.substring(0, qr.length() - 4).getBytes(StandardCharsets.UTF_8)) {
            for (int k = 0; k < 8; k++) {
                boolean bit = (b >> (7 - k) & 1) == 1;
                boolean top = (crc >> 15 & 1) == 1;
                crc <<= 1;
                if (top ^ bit) {
                    crc ^= 0x1021;
                }
            }
        }
        int at = qr.indexOf("0A");
        if (!String.format("%04x", crc & 0xffff).equalsIgnoreCase(qr.substring(qr.length() - 4)) || at < 0) {
            return null;
        }
        try {
            return qr.substring(at + 4, at + 4 + Integer.parseInt(qr.substring(at + 2, at + 4))).trim();
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- MessageReceiver: plain text replies ----

    String message(JsonObject p) {
        String cmd = str(p, "cmd") == null ? "" : str(p, "cmd").toUpperCase();
        String acn = str(p, "acn_no");
        Account a = acn == null ? null : bank.accounts.get(acn);
        String phone = intl(str(p, "phone_no"));
        Customer c = bank.customers.get(phone);
        if (!cmd.equals("ACCADOP") && !cmd.equals("ACCDC")) {
            return "Unknown command " + cmd;
        }
        if (c == null || !c.registered) {
            return "No mobile banking profile for this phone number";
        }
        String pin = pin(p, "pin");
        if (pin == null || !pin.equals(c.pin)) {
            return "Incorrect PIN";
        }
        if (a == null || !a.phone.equals(phone)) {
            return "Account UNITY-" + acn + " is not held by this phone number";
        }
        if (cmd.equals("ACCADOP")) {
            if (a.linked) {
                return "Account UNITY-" + acn + " is already on your profile";
            }
            a.linked = true;
            return "Congrats! Account UNITY-" + acn + " has been added successfully";
        }
        int linked = 0;
        for (Account x : bank.accounts.values()) {
            linked += x.phone.equals(phone) && x.linked ? 1 : 0;
        }
        if (!a.linked) {
            return "Account UNITY-" + acn + " is not on your profile";
        }
        if (linked < 2) {
            return "You cannot remove your only account";
        }
        a.linked = false;
        return "Account UNITY-" + acn + " has been deleted from your profile";
    }
}
