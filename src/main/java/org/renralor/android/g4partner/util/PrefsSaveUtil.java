/*
 * Wraps the app's default SharedPreferences behind typed getters and setters, with each setting
 * under one fixed string key and each getter supplying its own default when the key is absent.
 * Numeric settings kept as text are parsed with Integer.parseInt on every read, and id lists are
 * kept as '_'-joined strings. The POI and ATM id getters fall back to the database through
 * DatabaseActions on first use and save the result, so later reads skip the database. Setters use
 * apply (asynchronous disk write) or commit (synchronous), and both update the in-memory values at
 * once.
 */
package org.renralor.android.g4partner.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.model.PoiKat;
import org.renralor.android.g4partner.parking.model.Parking;

public class PrefsSaveUtil {

    /**
     * Used only to build DatabaseActions in the POI and ATM id getters; preference access goes
     * through prefs.
     */
    private Context context;

    public PrefsSaveUtil(Context context) {
        this.context = context;
        // The default preferences file for this context, so these keys are visible to any other
        // code that opens the default SharedPreferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Values for the "popOrNot" setting, stored as strings and returned as ints 0, 1 or 2 by
     * getPopulatedOrNot; the auto value is the default when nothing is stored.
     */
    public static final String POP_TYPE_AUTO = "0";
    public static final String POP_TYPE_POPULATED = "1";
    public static final String POP_TYPE_NOT_POPULATED = "2";

    /**
     * Package-private and assigned once in the constructor; every accessor below reads or edits
     * it.
     */
    SharedPreferences prefs;

    public void saveGcmToken(String token) {
        prefs.edit().putString("gcmToken", token).apply();
    }

    public String getGcmToken() {
        // Returns an empty string, never null, when no token has been saved.
        return prefs.getString("gcmToken", "");
    }

    public boolean canReceivePush() {
        // Push is on by default until setPushReceive(false) is stored.
        return prefs.getBoolean("pushReceive", true);
    }

    public void setPushReceive(boolean value) {
        prefs.edit().putBoolean("pushReceive", value).apply();
    }

    public void saveCurrentLocation(Location location) {
        // Coordinates are narrowed to float, keeping about seven significant digits;
        // getCurrentLocation widens them back to double.
        prefs.edit().putFloat("currentLat", (float) location.getLatitude())
                .putFloat("currentLong", (float) location.getLongitude())
                .apply();
    }

    public Location getCurrentLocation() {
        // Builds a fresh Location on each call with provider name "current"; only latitude and
        // longitude are set, from fixed defaults when nothing was saved.
        Location location = new Location("current");

        location.setLatitude(prefs.getFloat("currentLat", 47.49798f));
        location.setLongitude(prefs.getFloat("currentLong", 19.044016f));

        return location;
    }

    public boolean isNewMessage() {
        // "newMessage1" is a counter: increaseMessage adds one and resetMessages sets it to zero,
        // so this is true after any increase since the last reset.
        return prefs.getInt("newMessage1", 0) > 0;
    }

    public void increaseMessage() {
        prefs.edit().putInt("newMessage1", prefs.getInt("newMessage1", 0) + 1).apply();
    }

    public int getMessagesNumber() {
        return prefs.getInt("newMessage1", 0);
    }

    public void resetMessages() {
        prefs.edit().putInt("newMessage1", 0).apply();
    }

    public int getSearchDistance() {
        // The value is kept as a string; a non-numeric stored value makes parseInt throw
        // NumberFormatException, as in the other string-backed int getters below.
        return Integer.parseInt(prefs.getString("partnerSearchRadius", "200"));
    }

    public int getAlertDistancePopulated() {
        return Integer.parseInt(prefs.getString("traffiAlertDistPopulated", "10000"));
    }

    public int getAlertDistance() {
        return Integer.parseInt(prefs.getString("traffiAlertDist", "1000"));
    }

    public int getTraffiAlertType() {
        return Integer.parseInt(prefs.getString("traffiAlertType", "2"));
    }

    public int getRoadAlertDist() {
        // The default works out to 10 * 10000 = 100000.
        return Integer.parseInt(prefs.getString("roadAlertDist",
                String.valueOf(10 * 10000)));
    }

    public int getPopulatedOrNot() {
        return Integer.parseInt(prefs.getString("popOrNot", POP_TYPE_AUTO));
    }

    /**
     * Takes one of the POP_TYPE strings; a non-numeric value stored here would make
     * getPopulatedOrNot throw.
     */
    public void setPopulatedOrNot(String value) {
        prefs.edit().putString("popOrNot", value).apply();
    }

    public List<Integer> getPoiIdsToShow() {
        // "-1" marks a list that was never saved, which triggers the database fallback below.
        String ids = prefs.getString("poiIds", "-1");

        List<Integer> idsList = new ArrayList<>();

        // First use: the id of every PoiKat row is collected, so every category is shown by
        // default.
        if (ids.equals("-1")) {
            DatabaseActions databaseActions = new DatabaseActions(context);
            List<PoiKat> poiKats = databaseActions.getAll(PoiKat.class);

            for (PoiKat poiKat : poiKats) {
                idsList.add(poiKat.getId());
            }

            // Saving the ids here means the next call parses the stored string instead of querying
            // the database.
            setPoiIdsToShow(idsList);
        }
        else {
            String[] idsString = ids.split("_");
            for (String s : idsString) {
                // Skips empty pieces: an empty stored string, saved from an empty list, splits to
                // a single "" and yields an empty list without falling back to the database.
                if (!s.equals("")) {
                    idsList.add(Integer.parseInt(s));
                }
            }
        }

        return idsList;
    }

    /**
     * Joins ids with '_' and drops the trailing separator, e.g. [3, 7, 12] becomes "3_7_12_" then
     * "3_7_12"; an empty list is stored as "", not "-1".
     */
    public void setPoiIdsToShow(List<Integer> ids) {
        String pointIds = "";
        for (Integer integer : ids) {
            pointIds += integer + "_";
        }
        if (!pointIds.equals("")) {
            pointIds = pointIds.substring(0, pointIds.length() - 1);// remove last
            // _
        }

        // commit writes to disk synchronously on the calling thread before returning.
        prefs.edit().putString("poiIds", pointIds).commit();
    }

    public List<Integer> getAtmIdsToShow() {
        // Same scheme as getPoiIdsToShow, but under "atmIds" and seeded from getAllBankATMPoikat
        // instead of all PoiKat rows.
        String ids = prefs.getString("atmIds", "-1");

        List<Integer> idsList = new ArrayList<>();

        if (ids.equals("-1")) {
            DatabaseActions databaseActions = new DatabaseActions(context);
            List<PoiKat> atmPoiKat = databaseActions.getAllBankATMPoikat();

            for (PoiKat atm : atmPoiKat) {
                idsList.add(atm.getId());
            }

            setAtmIdsToShow(idsList);
        }
        else {
            String[] idsString = ids.split("_");
            for (String s : idsString) {
                if (!s.equals("")) {
                    idsList.add(Integer.parseInt(s));
                }
            }
        }

        return idsList;
    }

    /**
     * Same '_'-joined format as setPoiIdsToShow, so getAtmIdsToShow can split it back.
     */
    public void setAtmIdsToShow(List<Integer> ids) {
        String atmIds = "";
        for (Integer integer : ids) {
            atmIds += integer + "_";
        }
        if (!atmIds.equals("")) {
            atmIds = atmIds.substring(0, atmIds.length() - 1);// remove last
        }

        prefs.edit().putString("atmIds", atmIds).commit();
    }

    /**
     * Filter flags: ATMs, POIs and frequent places are hidden by default, while the flags below
     * default to shown.
     */
    public boolean isShowAtms() {
        return prefs.getBoolean("szures_atm", false);
    }

    public void setShowAtms(boolean value) {
        prefs.edit().putBoolean("szures_atm", value).commit();
    }

    public boolean isShowPois() {
        return prefs.getBoolean("szures_poi", false);
    }

    public void setShowPois(boolean value) {
        prefs.edit().putBoolean("szures_poi", value).commit();
    }

    public boolean isShowFrequent() {
        return prefs.getBoolean("szures_gyakori", false);
    }

    public void setShowFrequent(boolean value) {
        prefs.edit().putBoolean("szures_gyakori", value).commit();
    }

    public boolean isShowPolice() {
        return prefs.getBoolean("szures_police", true);
    }

    public void setShowPolice(boolean value) {
        prefs.edit().putBoolean("szures_police", value).commit();
    }

    public boolean isShowTengelySuly() {
        return prefs.getBoolean("szures_tengelysuly", true);
    }

    public void setShowTengelySuly(boolean value) {
        prefs.edit().putBoolean("szures_tengelysuly", value).commit();
    }

    public boolean isShowBicikli() {
        return prefs.getBoolean("show_bicikli", true);
    }

    public void setShowBicikli(boolean value) {
        prefs.edit().putBoolean("show_bicikli", value).commit();
    }

    public boolean isShowOfficial() {
        return prefs.getBoolean("szures_traffi_hivatalos", true);
    }

    public void setShowOfficial(boolean value) {
        prefs.edit().putBoolean("szures_traffi_hivatalos", value).commit();
    }

    public boolean isShowReport() {
        return prefs.getBoolean("szures_jelentesek", true);
    }

    public void setShowReport(boolean value) {
        prefs.edit().putBoolean("szures_jelentesek", value).commit();
    }

    public boolean isShowNkh() {
        return prefs.getBoolean("szures_nkh", true);
    }

    public void setShowNkh(boolean value) {
        prefs.edit().putBoolean("szures_nkh", value).commit();
    }

    public boolean isNightMode() {
        return prefs.getBoolean("isNightMode", false);
    }

    public void setNightMode(boolean value) {
        prefs.edit().putBoolean("isNightMode", value).commit();
    }

    public void setCredentials(String username, String password) {
        // A null username or password is stored as the text "null", because string concatenation
        // turns null into that word.
        prefs.edit().putString("credentials", username + ":" + password).commit();
    }

    /**
     * Returns null when nothing was stored or both parts were empty. Otherwise the result is split
     * at the first ':' only, so a password keeps its own ':' and "user:" gives {"user", ""}.
     */
    public String[] getCredentials() {
        String cred = prefs.getString("credentials", null);

        if (cred == null || cred.equals(":")) {
            return null;
        }

        return cred.split(":", 2);
    }

    public int getPushSenderId() {
        // Returns -1 when no sender id has been stored.
        return prefs.getInt("pushSenderId", -1);
    }

    public void setPushSenderId(int senderId) {
        prefs.edit().putInt("pushSenderId", senderId).commit();
    }

    public float getLastLng() {
        // The last map longitude, latitude and zoom all use -1 as the value for nothing saved yet.
        return prefs.getFloat("lastLng", -1);
    }

    public void setLastLng(float last) {
        prefs.edit().putFloat("lastLng", last).commit();
    }

    public float getLastLat() {
        return prefs.getFloat("lastLat", -1);
    }

    public void setLastLat(float last) {
        prefs.edit().putFloat("lastLat", last).commit();
    }

    public float getLastZoom() {
        return prefs.getFloat("lastZoom", -1);
    }

    public void setLastZoom(float last) {
        prefs.edit().putFloat("lastZoom", last).commit();
    }

    public boolean isRunningServiceHigh() {
        return prefs.getBoolean("serHigh", false);
    }

    public void setRunningServiceHigh(boolean value) {
        prefs.edit().putBoolean("serHigh", value).commit();
    }

    public boolean isRunningServiceLow() {
        return prefs.getBoolean("serLow", false);
    }

    public void setRunningServiceLow(boolean value) {
        prefs.edit().putBoolean("serLow", value).commit();
    }

    public void setCurrentServiceHash(int hash) {
        prefs.edit().putInt("currentHash", hash).commit();
    }

    public int getCurrentServiceHash() {
        // Returns 0 when no hash has been stored.
        return prefs.getInt("currentHash", 0);
    }

    public void checkAndDeleteOldVersion() {
        // The presence of "reg_id_app_version" clears every key, that one included, so the clear
        // runs at most once until the key is written again.
        if (prefs.contains("reg_id_app_version")) {
            prefs.edit().clear().commit();
        }
    }

    public List<Integer> getAlertTypes() {
        // Each stored string is parsed to an int; a set never saved yields [7, 12], while a saved
        // empty set yields an empty list.
        Set<String> set = prefs.getStringSet("roadAlertType", null);

        List<Integer> list = new ArrayList<>();
        if (set != null) {
            for (String s : set) {
                list.add(Integer.parseInt(s));
            }
        }
        else {
            list.add(7);
            list.add(12);
        }

        return list;
    }

    public enum RateState {
        RATE, NOT_RATED, NEVER
    }

    public void setRateState(RateState rate) {
        // Stored as the enum constant's name, which valueOf in getRateState turns back into the
        // constant.
        prefs.edit().putString("rateState", rate.toString()).commit();
    }

    public RateState getRateState() {
        RateState state;

        try {
            // When nothing is stored the default is NOT_RATED's name; an unrecognised stored name
            // makes valueOf throw, and the catch maps that to NOT_RATED too.
            state = RateState.valueOf(prefs.getString("rateState", RateState.NOT_RATED.toString()));
        }
        catch (Exception e) {
            state = RateState.NOT_RATED;
        }

        return state;
    }

    public boolean isFirstStart() {
        return prefs.getBoolean("firstStart", true);
    }

    public void setFirstStartFalse() {
        prefs.edit().putBoolean("firstStart", false).commit();
    }

    public void setEmail(String s) {
        prefs.edit().putString("email", s).apply();
    }

    public String getEmail() {
        return prefs.getString("email", "");
    }

    public void setUsername(String s) {
        prefs.edit().putString("username", s).apply();
    }

    public String getUsername() {
        return prefs.getString("username", "");
    }

    public boolean isNotRegistered() {
        // Registration is judged only by the Ampego email and username being non-null, not by
        // getEmail or getUsername.
        return getAmpegoEmail() == null || getAmpegoUsername() == null;
    }

    public boolean isPushReseted() {
        return prefs.getBoolean("pushReseted", false);
    }

    public void setPushReseted() {
        prefs.edit().putBoolean("pushReseted", true).commit();
    }

    public int getKozutiEsemyenekKeresesiTavolsaga() {
        // Both search distances are stored as strings and default to 50.
        return Integer.parseInt((prefs.getString("kekt", "50")));
    }

    public int getPoikAtmekKereseiTavolsaga() {
        return Integer.parseInt((prefs.getString("pakt", "50")));
    }

    public int getLastAlertSyncTime() {
        return prefs.getInt("lastAlertSyncTime", 0);
    }

    public void setLastAlertSyncTime(int time) {
        prefs.edit().putInt("lastAlertSyncTime", time).commit();
    }

    public String getPushTypes() {
        // Example: a saved set {"1", "3"} becomes "1,3," then "1,3"; order follows the set's
        // iteration, which a Set does not fix. A saved empty set gives "".
        Set<String> set = prefs.getStringSet("pushTypes", null);

        String types = "";
        if (set != null) {
            for (String s : set) {
                types += s + ",";
            }

            // remove last ","
            if (!types.equals("")) {
                types = types.substring(0, types.length() - 1);
            }
        }
        else {
            // When the set was never saved, all types 1 to 11 are returned.
            types = "1,2,3,4,5,6,7,8,9,10,11";
        }

        return types;
    }

    public int getUserId() {
        return prefs.getInt("userId", 0);
    }

    public void setUserId(int id) {
        prefs.edit().putInt("userId", id).commit();
    }

    public String getToken() {
        // Returns null, not an empty string, when no token is stored.
        return prefs.getString("token", null);
    }

    public void setToken(String token) {
        prefs.edit().putString("token", token).commit();
    }

    public String getAmpegoUsername() {
        return prefs.getString("ampego_user_name", null);
    }

    public void setAmpegoUsername(String name) {
        prefs.edit().putString("ampego_user_name", name).commit();
    }

    public String getAmpegoEmail() {
        return prefs.getString("ampego_email", null);
    }

    public void setAmpegoEmail(String s) {
        prefs.edit().putString("ampego_email", s).commit();
    }

    public String getAmpegoFamilyName() {
        return prefs.getString("ampego_familyName", null);
    }

    public void setAmpegoFamilyName(String s) {
        prefs.edit().putString("ampego_familyName", s).commit();
    }

    public String getAmpegoName() {
        return prefs.getString("ampego_name", null);
    }

    public void setAmpegoName(String s) {
        prefs.edit().putString("ampego_name", s).commit();
    }

    public boolean isAmpegoNewsletter() {
        return prefs.getBoolean("ampego_newsletter", false);
    }

    public void setAmpegoNewsletter(boolean value) {
        prefs.edit().putBoolean("ampego_newsletter", value).commit();
    }

    public boolean isFirstStartAmpego() {
        // The first-start flags default to true and only turn false through their setters.
        return prefs.getBoolean("ampego_first", true);
    }

    public void setAmpegoFirstStartToFalse() {
        prefs.edit().putBoolean("ampego_first", false).commit();
    }

    public boolean isPermissionsAccepted() {
        return prefs.getBoolean("ampego_permissions", false);
    }

    public void setPermissionsAccepted() {
        prefs.edit().putBoolean("ampego_permissions", true).commit();
    }

    public boolean isFirstStartTraffi() {
        return prefs.getBoolean("traffi_first", true);
    }

    public void setTraffiFirstStartToFalse() {
        prefs.edit().putBoolean("traffi_first", false).commit();
    }

    public void setCurrentParking(Parking p) {
        // The Parking is kept as Gson JSON; a null Parking is stored as the text "null".
        prefs.edit().putString("currentParking", new Gson().toJson(p)).commit();
    }

    public Parking getCurrentParking() {
        // Gson returns null both for a missing key and for a stored "null".
        return new Gson().fromJson(prefs.getString("currentParking", null), Parking.class);
    }

    public void setPhoneProvider(String provider) {
        prefs.edit().putString("phoneProvider", provider).commit();
    }

    public String getPhoneProvider() {
        return prefs.getString("phoneProvider", null);
    }

    public void setAszfAccepted() {
        prefs.edit().putBoolean("aszfok", true).commit();
    }

    public boolean isAszfAccepted() {
        return prefs.getBoolean("aszfok", false);
    }
}
