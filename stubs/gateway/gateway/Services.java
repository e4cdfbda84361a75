// Stand-in for the bank's gateway (not the real server): favourites and airline search (SMSReceiver), push
// registration and messages, support chat, geofence offers, the card-funding page and favourite logos.
package gateway;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import gateway.Bank.Fave;

import static gateway.Bank.money;
import static gateway.Bank.str;
import static gateway.Commands.intl;

/**
 * Each method takes the decoded JSON or query values that Gateway.route passes and reads or
 * changes the shared Bank lists. Favourite commands answer "1" or "0", while push and support
 * answer JsonObjects with responseCode, success or retn fields. Card funding gives HTML, and a
 * logo is an 8x8 single-colour PNG whose colour comes from the file name's hash. sms dispatches on
 * token, and favourites match on the intl mobile, appid, alias and serviceid, with the last match
 * winning. airline decodes a Base64 XML request, looks up both cities in the seed data and prices
 * each seeded airline from the great-circle distance. A fare is 12000 plus 30 per km, 25% more
 * when departing within seven days and 12% more per airline index, rounded to 100. It is then
 * weighted 1, 0.75 and 0.1 for adults, children and infants and doubled for round trips.
 */
class Services {
    private static final String NO_FARE = "<ErrorMessages>No Fare Found!!</ErrorMessages>";

    private final Bank bank;
    private final Gateway gateway;

    Services(Bank bank, Gateway gateway) {
        this.bank = bank;
        this.gateway = gateway;
    }

    // ---- SMSReceiver ----

    Object sms(JsonObject j) throws IOException {
        String token = str(j, "token") == null ? "" : str(j, "token");
        if (token.equals("AirlineSearch")) {
            return airline(j);
        }
        String mobile = intl(str(j, "mobile"));
        String appid = str(j, "appid");
        String alias = str(j, "alias");
        String serviceid = str(j, "serviceid");
        if (token.equals("GetFav")) {
            JsonArray list = new JsonArray();
            for (Fave f : bank.favourites) {
                if (f.mobile.equals(mobile) && eq(f.appid, appid)) {
                    list.add(new Gson().toJsonTree(f));
                }
            }
            return list;
        }
        Fave found = null;
        for (Fave f : bank.favourites) {
            if (f.mobile.equals(mobile) && eq(f.appid, appid) && eq(f.merchantalias, alias) && eq(f.serviceid, serviceid)) {
                found = f;
            }
        }
        String nickname = str(j, "nickname");
        if (token.equals("CreateFav") && found == null && !empty(mobile) && !empty(alias) && !empty(str(j, "merchanttype"))) {
            Fave f = new Fave();
            f.mobile = mobile;
            f.appid = appid;
            f.merchantalias = alias;
            f.serviceid = serviceid;
            f.merchanttype = str(j, "merchanttype");
            f.receiverphone = str(j, "receiverphone") == null ? "" : str(j, "receiverphone");
            f.nickname = empty(nickname) ? alias + " " + serviceid : nickname;
            f.url = gateway.baseUrl() + "/logo/" + URLEncoder.encode(alias.toLowerCase(), "UTF-8") + ".png";
            bank.favourites.add(f);
            return "1";
        } else if (token.equals("EditFav") && found != null && !empty(nickname)) {
            found.nickname = nickname;
            return "1";
        } else if (token.equals("DeleteFav") && found != null) {
            bank.favourites.remove(found);
            return "1";
        }
        return "0";
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- push ----

    JsonObject register(JsonObject j) {
        Bank.Registration r = new Gson().fromJson(j, Bank.Registration.class);
        r.phone = intl(r.phone);
        JsonObject o = new JsonObject();
        if (empty(r.phone)) {
            o.addProperty("responseCode", "1");
            o.addProperty("responseMessage", "Phone number missing");
            return o;
        }
        for (Iterator<Bank.Registration> it = bank.registrations.iterator(); it.hasNext(); ) {
            Bank.Registration old = it.next();
            if (old.phone.equals(r.phone) && eq(old.did, r.did)) {
                it.remove();
            }
        }
        bank.registrations.add(r);
        o.addProperty("responseCode", "0");
        o.addProperty("responseMessage", "Device registered for " + r.phone);
        return o;
    }

    private boolean known(String phone) {
        Bank.Customer c = bank.customers.get(phone);
        boolean registered = false;
        for (Bank.Registration r : bank.registrations) {
            registered |= r.phone.equals(phone);
        }
        return registered || c != null && c.registered || bank.wallets.containsKey(phone);
    }

    JsonObject send(JsonObject j) {
        String to = intl(str(j, "phone"));
        String text = str(j, "msg");
        JsonObject o = new JsonObject();
        if (empty(to) || !known(to)) {
            o.addProperty("success", "0");
            o.addProperty("error", "NotRegistered");
        } else if (empty(text)) {
            o.addProperty("success", "0");
            o.addProperty("error", "Empty message");
        } else {
            bank.messages.add(new Bank.Message(intl(str(j, "senderNumber")), str(j, "senderName"), to, text, str(j, "appid")));
            o.addProperty("success", "1");
            o.addProperty("message_id", bank.messages.size());
        }
        return o;
    }

    JsonObject support(JsonObject j) {
        String text = str(j, "message");
        String from = intl(str(j, "subscriber"));
        JsonObject o = new JsonObject();
        if (empty(text) || empty(from)) {
            o.addProperty("retn", 1);
            return o;
        }
        Bank.Customer c = bank.customers.get(from);
        bank.messages.add(new Bank.Message(from, c == null ? "N/A" : c.name, "SUPPORT", text, str(j, "appId")));
        o.addProperty("retn", 0);
        return o;
    }

    // ---- offers, card funding page, logos ----

    JsonObject geoloc() {
        JsonObject o = new JsonObject();
        o.add("geoloc", bank.seed.get("offers"));
        return o;
    }

    String cardFunding(String phone, String amount, String curr, String cardType) {
        Bank.Wallet w = bank.wallets.get(intl(phone));
        String body;
        if (w == null) {
            body = "<p>No wallet is registered for " + esc(phone) + ".</p>";
        } else {
            body = "<p>Wallet: " + esc(w.id) + " (" + esc(w.name) + ")</p><p>Amount: " + esc(curr) + " " + esc(amount) + "</p><p>Card type: "
                    + ("2".equals(cardType) ? "MasterCard" : esc(cardType)) + "</p><p>Enter your card details to fund the wallet.</p>";
        }
        return "<html><head><title>Fund wallet</title></head><body><h3>Fund your wallet</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    byte[] logo(String name) throws IOException {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        for (int i = 0; i < 64; i++) {
            img.setRGB(i % 8, i / 8, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- airline search ----

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + "\\s*>\\s*([^<]*?)\\s*</" + name + "\\s*>").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static int count(String s) {
        try {
            return Math.max(0, Integer.parseInt(s.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Date day(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("ddMMMyyyy", Locale.ENGLISH);
            f.setLenient(false);
            return f.parse(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    String airline(JsonObject j) {
        String xml;
        try {
            xml = new String(Base64.getMimeDecoder().decode(Gateway.formDecode(str(j, "message"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return NO_FARE;
        }
        List<String> segments = new ArrayList<>();
        Matcher m = Pattern.compile("(?s)<RequestedSegment[^>]*>(.*?)</RequestedSegment>").matcher(xml);
        while (m.find()) {
            segments.add(m.group(1));
        }
        if (segments.isEmpty()) {
            return NO_FARE;
        }
        JsonObject cities = bank.seed.getAsJsonObject("cities");
        String from = tag(segments.get(0), "DeparturePoint").toUpperCase();
        String to = tag(segments.get(0), "ArrivalPoint").toUpperCase();
        Date out = day(tag(segments.get(0), "Date"));
        boolean round = "Roundtrip".equalsIgnoreCase(tag(xml, "SearchType")) && segments.size() > 1;
        Date back = round ? day(tag(segments.get(1), "Date")) : out;
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (!cities.has(from) || !cities.has(to) || from.equals(to) || out == null || back == null
                || out.before(today.getTime()) || back.before(out)) {
            return NO_FARE;
        }
        JsonObject a = cities.getAsJsonObject(from);
        JsonObject b = cities.getAsJsonObject(to);
        int adults = count(tag(xml, "Adult"));
        int children = count(tag(xml, "Child"));
        int infants = count(tag(xml, "Infant"));
        if (adults == 0 && children == 0) {
            adults = 1;
        }
        double km = distance(a.get("lat").getAsDouble(), a.get("lon").getAsDouble(), b.get("lat").getAsDouble(), b.get("lon").getAsDouble());
        double base = 12000 + km * 30;
        if (out.getTime() - today.getTimeInMillis() < 7L * 24 * 3600 * 1000) {
            base *= 1.25;
        }
        int minutes = (int) (km / 8) + 25;
        StringBuilder sb = new StringBuilder("<FareSearchResponse><AirlineList>");
        JsonArray airlines = bank.seed.getAsJsonArray("airlines");
        for (int i = 0; i < airlines.size(); i++) {
            String airline = airlines.get(i).getAsString();
            double fare = Math.round(base * (1 + 0.12 * i) / 100) * 100;
            double total = (fare * adults + fare * 0.75 * children + fare * 0.1 * infants) * (round ? 2 : 1);
            int dep = (7 + 4 * i) * 60 + 15 * i;
            String[] words = airline.toUpperCase().split(" ");
            String flightNo = words[0].charAt(0) + "" + words[words.length - 1].charAt(0) + " " + (100 + 10 * i + Math.abs(from.hashCode() + to.hashCode()) % 10);
            sb.append("<AOP><TotalAmt>NGN ").append(money(BigDecimal.valueOf(total))).append("</TotalAmt><FareAvailabilityResponse><Availability><RecommendedSegment>")
                    .append("<Duration>").append(minutes / 60).append("h ").append(String.format("%02d", minutes % 60)).append("m</Duration><FlightSegment>")
                    .append("<DepAirportName>").append(esc(str(a, "airport"))).append("</DepAirportName>")
                    .append("<DepTime>").append(String.format("%02d:%02d", dep / 60, dep % 60)).append("</DepTime>")
                    .append("<FlightNo>").append(flightNo).append("</FlightNo>")
                    .append("<ArrTime>").append(String.format("%02d:%02d", (dep + minutes) / 60 % 24, (dep + minutes) % 60)).append("</ArrTime>")
                    .append("<DepCityName>").append(esc(str(a, "name"))).append("</DepCityName>")
                    .append("<ArrCityName>").append(esc(str(b, "name"))).append("</ArrCityName>")
                    .append("<AirName>").append(esc(airline)).append("</AirName>")
                    .append("</FlightSegment></RecommendedSegment></Availability></FareAvailabilityResponse></AOP>");
        }
        return sb.append("</AirlineList></FareSearchResponse>").toString();
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }
}
