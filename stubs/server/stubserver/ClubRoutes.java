/*
 * Serves the club's HTML pages for registration, the member's points, purchase recording and the
 * card number, each wrapped by page() in a title and body. Every page past registration calls
 * member(), which checks the username and password parameters through AccountRoutes.clubCheck; on
 * failure it has already sent the refusal page, so the handler just returns. Registration refuses
 * blank fields or a taken username and gives the new account the next card number above the
 * highest held, stored as a string. A purchase stores the shop, the amount, the receipt's file
 * name and byte count, and the time.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Stands in for the club's web site, an outside server that the My Ampego tabs and the
 * virtual card show in web views: plain HTML pages made from the request and the club
 * accounts ("clubAccounts", each with its card number) that user_login.php and forgalmipont.php
 * check, and the purchases recorded by its members ("purchases").
 */
class ClubRoutes {

    private static final String SITE = "/spormanomain/webiroda/";

    static void register(StubServer server) {
        server.route("GET", SITE + "regisztracio\\.php", request -> registrationForm(request, ""));
        server.route("POST", SITE + "regisztracio\\.php", request -> {
            JsonArray accounts = server.table("clubAccounts");
            String username = request.param("username");
            String password = request.param("password");
            if (empty(username) || empty(password)) {
                registrationForm(request, "Minden mező kitöltése kötelező!");
            } else if (AccountRoutes.find(accounts, "username", new JsonPrimitive(username)) != null) {
                registrationForm(request, "Ez a felhasználónév már foglalt!");
            } else {
                long cardNumber = 0;
                for (JsonElement account : accounts) {
                    cardNumber = Math.max(cardNumber, account.getAsJsonObject().get("cardNumber").getAsLong());
                }
                JsonObject account = new JsonObject();
                account.addProperty("username", username);
                account.addProperty("password", password);
                account.addProperty("points", 0);
                account.addProperty("cardNumber", String.valueOf(cardNumber + 1));
                accounts.add(account);
                page(request, "Sikeres regisztráció", "<p>Üdvözöljük, " + html(username)
                        + "! Most már bejelentkezhet az alkalmazásban.</p>");
            }
        });
        server.route("GET", SITE + "index\\.php", request -> {
            JsonObject member = member(server, request);
            if (member != null) {
                page(request, "Webiroda", "<p>Felhasználó: <b>" + html(member.get("username").getAsString()) + "</b></p>"
                        + "<p>Forgalmi pontok: <b>" + member.get("points").getAsInt() + "</b></p>");
            }
        });
        server.route("GET", SITE + "vasarlas\\.php", request -> {
            if (member(server, request) != null) {
                purchaseForm(request, "");
            }
        });
        server.route("POST", SITE + "vasarlas\\.php", request -> {
            JsonObject member = member(server, request);
            if (member == null) {
                return;
            }
            if (empty(request.param("amount"))) {
                purchaseForm(request, "Az összeg megadása kötelező!");
                return;
            }
            JsonObject purchase = new JsonObject();
            purchase.add("username", member.get("username"));
            purchase.addProperty("shop", request.param("shop"));
            purchase.addProperty("amount", Integer.parseInt(request.param("amount")));
            Request.Part receipt = request.file("receipt");
            purchase.addProperty("receipt", receipt == null ? null : receipt.fileName);
            purchase.addProperty("receiptBytes", receipt == null ? 0 : receipt.bytes.length);
            purchase.addProperty("time", StubServer.now());
            server.table("purchases").add(purchase);
            page(request, "Vásárlás rögzítve", "<p>Üzlet: " + html(purchase.get("shop").getAsString()) + "</p>"
                    + "<p>Összeg: " + purchase.get("amount").getAsInt() + " Ft</p>"
                    + "<p>Nyugta: " + (receipt == null ? "nincs" : html(receipt.fileName)) + "</p>");
        });
        server.route("GET", "/mobilapp/vonalkod\\.php", request -> {
            JsonObject member = member(server, request);
            if (member != null) {
                page(request, "Virtuális kártya", "<p>" + html(member.get("username").getAsString()) + "</p>"
                        + "<p>Kártyaszám: <b>" + member.get("cardNumber").getAsString() + "</b></p>");
            }
        });
    }

    /** The club account of the request's username and password, or null after the refusal page. */
    private static JsonObject member(StubServer server, Request request) throws IOException {
        String username = request.param("username");
        if (username != null && AccountRoutes.clubCheck(server, username, request.param("password"), false) == 1) {
            return AccountRoutes.find(server.table("clubAccounts"), "username", new JsonPrimitive(username));
        }
        page(request, "Belépés sikertelen", "<p>Hibás felhasználónév vagy jelszó!</p>");
        return null;
    }

    private static void registrationForm(Request request, String message) throws IOException {
        page(request, "Regisztráció", paragraph(message)
                + "<form method=\"post\" action=\"regisztracio.php\">"
                + "<p>Felhasználónév: <input type=\"text\" name=\"username\"></p>"
                + "<p>Jelszó: <input type=\"password\" name=\"password\"></p>"
                + "<p><input type=\"submit\" value=\"Regisztráció\"></p></form>");
    }

    /** The form posts back to the address it came from, the login in its query. */
    private static void purchaseForm(Request request, String message) throws IOException {
        page(request, "Vásárlás rögzítése", paragraph(message)
                + "<form method=\"post\" enctype=\"multipart/form-data\" action=\"vasarlas.php?username="
                + html(encode(request.param("username"))) + "&amp;password=" + html(encode(request.param("password"))) + "\">"
                + "<p>Üzlet: <input type=\"text\" name=\"shop\"></p>"
                + "<p>Összeg (Ft): <input type=\"number\" name=\"amount\"></p>"
                + "<p>Nyugta: <input type=\"file\" name=\"receipt\" accept=\"image/*\"></p>"
                + "<p><input type=\"submit\" value=\"Rögzítés\"></p></form>");
    }

    private static void page(Request request, String title, String content) throws IOException {
        request.sendText("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + content + "</body></html>");
    }

    private static String paragraph(String message) {
        return message.isEmpty() ? "" : "<p><b>" + message + "</b></p>";
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
