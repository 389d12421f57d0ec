/*
 * Keeps a local ORMLite database in step with a REST service and answers the app's queries against
 * it. update fetches, for each model class, the rows changed since the newest stored modositva
 * value. It parses the JSON reply with Gson and writes the rows in one batch through saveType, and
 * the static isDatabaseUpdating flag is raised while this runs. The read methods ask a DAO from
 * DatabaseConnectionUtil for rows, mostly only those with a nonzero or 1 mutat value, and most
 * point-of-interest queries keep one row per Partner_azonosito. Many of those lists then go
 * through setDistanceToPoiReszletek, which fills in metres from a given location and sorts nearest
 * first. Most read methods log a failure and return an empty list or null, and deleting a push or
 * a message only flips a field and saves the row again.
 */
package org.renralor.android.g4partner.database;

import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.Where;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.connection.RestEndpointInterface;
import org.renralor.android.g4partner.model.Card;
import org.renralor.android.g4partner.model.Message;
import org.renralor.android.g4partner.model.ParkingLot;
import org.renralor.android.g4partner.model.PoiKat;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.model.Push;
import org.renralor.android.g4partner.model.TraffiDataBase;
import org.renralor.android.g4partner.model.TraffiKat;
import org.renralor.android.g4partner.model.Traffipax;
import org.renralor.android.g4partner.model.Varos;
import org.renralor.android.g4partner.parking.model.Car;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class DatabaseActions {

    private DatabaseConnectionUtil conn;
    private PrefsSaveUtil prefsSaveUtil;
    /**
     * Shared by every instance: update sets it to true before its loop and back to false after the
     * loop, so it reads true only while a sync is in progress.
     */
    public static boolean isDatabaseUpdating = false;

    /**
     * These four values pick the branch in getRawPoi; any other value matches no branch, so
     * getRawPoi returns an empty list.
     */
    public static final int POI_TYPE_NEAREST = 0;
    public static final int POI_TYPE_NEW = 1;
    public static final int POI_TYPE_HIGHLIGHTED = 2;
    public static final int POI_TYPE_ACTUAL = 3;

    /**
     * Each instance builds its own DatabaseConnectionUtil, and with it its own DatabaseHelper,
     * plus a PrefsSaveUtil that supplies the search distances and the stored location.
     */
    public DatabaseActions(Context context) {
        this.conn = new DatabaseConnectionUtil(context);
        this.prefsSaveUtil = new PrefsSaveUtil(context);
    }

    public void updateAll() {
        // Each of the six classes is requested in this order, one request per class, and the
        // boolean that update returns is dropped here.
        update(PoiKat.class, TraffiKat.class, PoiReszletek.class, Traffipax.class, ParkingLot.class, Varos.class);
    }

    public boolean updateTraffiOnly() {
        // True only when at least one Traffipax row came back in the reply.
        return update(Traffipax.class);
    }

    /**
     * Returns true if at least one class received one or more rows. A RetrofitError, an unreadable
     * reply or a failed save for one class is logged, and the loop moves on to the next class, so
     * one failed type does not stop the others.
     */
    @SuppressWarnings("unchecked")
    private boolean update(Class... classes) {
        isDatabaseUpdating = true;
        RestEndpointInterface restEndpoint = ConnUtils.getRestEndpointInterfaceDataUpdate();
        boolean update = false;
        for (Class clazz : classes) {
            try {
                // The endpoint name is the lowercased simple class name, so Traffipax gives
                // "traffipax", while PoiReszletek alone is sent as "poi".
                String objectType = clazz.getSimpleName().toLowerCase().equals("poireszletek") ? "poi" : clazz.getSimpleName().toLowerCase();
                // The second argument is the largest modositva value already stored for this
                // class, or 0 when getLastSync cannot read one.
                Response response = restEndpoint.getTypeList(objectType, getLastSync(clazz));
                List objectList = fromJson(response, clazz);
                // Saving happens before the emptiness check, so an empty reply still runs an empty
                // batch; a null list from fromJson fails inside saveType and lands in the
                // RuntimeException handler below.
                saveType(objectList, clazz);
                if (objectList != null && !objectList.isEmpty()) {
                    update = true;
                }
            } catch (RetrofitError retrofitError) {
                Logger.e("Retrofit error: " + retrofitError.getMessage() + " url: " + retrofitError.getUrl());
            } catch (RuntimeException e) {
                Logger.e("Sync error: " + clazz.getSimpleName() + " " + e.getMessage());
            }
        }
        // Reached after every class has been tried, because both handlers inside the loop swallow
        // their errors.
        isDatabaseUpdating = false;
        return update;
    }

    /**
     * Finds the newest stored change by sorting on modositva in descending order and taking the
     * first row. An empty table gives a null first row, and the cast fails for a class that is not
     * a TraffiDataBase. Either exception is logged at debug level and leaves the result at 0.
     */
    private <T> int getLastSync(Class<T> clazz) {
        int modositva = 0;
        try {
            modositva = ((TraffiDataBase) conn.getDao(clazz).queryBuilder().orderBy("modositva", false).queryForFirst()).getModositva();
        } catch (Exception e) {
            Logger.d("Nincs még módosítva adat: " + clazz.getSimpleName() + " vagy más hiba: " + e.getMessage());
        }
        return modositva;
    }

    /**
     * Writes the whole list inside one callBatchTasks call on the class's DAO. Errors are not
     * caught here, so callers such as update, saveMessages and saveCard receive the
     * RuntimeException from the DAO.
     */
    private <T> void saveType(final List<T> objectList, final Class<T> type) {
        Logger.d("begin save: " + type.getSimpleName());
        final RuntimeExceptionDao dao = conn.getDao(type);
        dao.callBatchTasks(new Callable() {
            @Override
            public Object call() throws Exception { // all database operations inside the call method are batched
                for (T object : objectList) {
                    // createOrUpdate inserts or updates by the id field, so two objects with the
                    // same id in one list leave the later one stored.
                    dao.createOrUpdate(object);
                }
                Logger.d("end save batch: " + type.getSimpleName());
                return null;
            }
        });
        Logger.d("end save: " + type.getSimpleName());
    }

    /**
     * Gson needs an array class to produce typed elements, so one is built at run time from the
     * element class. The result is a fixed-size list backed by that array. An IOException while
     * opening the body is printed and turns into a null return.
     */
    @SuppressWarnings("unchecked")
    private <T> List<T> fromJson(Response response, Class<T> clazz) {
        List<T> ret = null;
        try {
            InputStreamReader reader = new InputStreamReader(response.getBody().in());

            // A throwaway one-element array yields the array type, so Traffipax.class becomes
            // Traffipax[].class.
            Class classArray = Array.newInstance(clazz, 1).getClass();
            Object[] objects = (Object[]) new Gson().fromJson(reader, classArray);
            ret = Arrays.asList((T[]) objects);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The query depends on the class. Push rows come newest time first and hide mutat 0, Varos
     * returns every row including hidden ones, and PoiKat is sorted by kategoria and keeps only
     * visible ids below 500. Every other class keeps only rows whose mutat is not 0. Any exception
     * gives an empty list.
     */
    public <T> List<T> getAll(Class<T> clazz) {
        List<T> list;
        try {
            if (clazz.equals(Push.class)) {
                list = conn.getDao(clazz).queryBuilder().orderBy("time", false).where().ne("mutat", 0).query();
            } else if (clazz.equals(Varos.class)) {
                list = conn.getDao(clazz).queryForAll();
            } else if (clazz.equals(PoiKat.class)) {
                list = conn.getDao(clazz).queryBuilder().orderBy("kategoria", true).where().ne("mutat", 0).and().lt("id", 500).query();
            } else {
                list = conn.getDao(clazz).queryBuilder().where().ne("mutat", 0).query();
            }
        } catch (Exception e) {
            Logger.e("getAll", e.getMessage());
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Unlike getAll(PoiKat.class), this returns every category row, hidden ones and ids of 500 and
     * above included, and it has no catch, so DAO errors reach the caller.
     */
    public List<PoiKat> getAllPoikatForIconDownload() {
        return conn.getDao(PoiKat.class).queryForAll();
    }

    /**
     * Newest sendTime first, leaving out rows that deleteMessage has marked as deleted.
     */
    public List<Message> getAllMessagesToShow() {
        List<Message> list;
        try {
            list = conn.getDao(Message.class).queryBuilder().orderBy("sendTime", false).where().eq("deleted", false).query();
        } catch (Exception e) {
            Logger.e("getAllMessagesToShow: " + e.getMessage());
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Visible categories whose id lies in 100 to 199 inclusive, 100 ids in all, sorted by
     * kategoria.
     */
    public List<PoiKat> getAllBankATMPoikat() {
        List<PoiKat> list;
        try {
            List<Integer> ids = new ArrayList<>();
            for (int i = 100; i < 200; i++) {
                ids.add(i);
            }
            list = conn.getDao(PoiKat.class).queryBuilder().orderBy("kategoria", true).where().ne("mutat", 0).and().in("id", ids).query();
        } catch (Exception e) {
            Logger.e("getAllBankATMPoikat", e.getMessage());
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Returns the first row with the given id, or null when none matches or the query throws.
     */
    public <T> T getById(Class<T> clazz, int id) {
        T object;
        try {
            object = (T) conn.getDao(clazz).queryBuilder().where().eq("id", id).queryForFirst();
        } catch (Exception e) {
            Logger.e("getById", e.getMessage());
            object = null;
        }
        return object;
    }


    /**
     * Each branch keeps rows with mutat 1 and poikat below 500, grouped to one row per
     * Partner_azonosito. POI_TYPE_NEAREST searches a box around currentLocation, while the other
     * three filter on a column. The result always gets distances and nearest-first order, even
     * after a logged failure, in which case the list is empty.
     */
    public List<PoiReszletek> getRawPoi(Location currentLocation, int poiTypeToGet) {
        List<PoiReszletek> poiReszleteks = new ArrayList<PoiReszletek>();
        try {
            if (poiTypeToGet == POI_TYPE_NEAREST) {
                //geo search
                int searchDistance = prefsSaveUtil.getSearchDistance();
                // Widens the box until something matches. The half-size is 0.01 degrees latitude
                // and 0.015 degrees longitude per unit, growing by 5 units per pass. For example,
                // 10 gives ±0.1/±0.15, then 15 gives ±0.15/±0.225. Without any such row at all
                // the list stays empty.
                long visible = conn.getDao(PoiReszletek.class).queryBuilder().where().eq("mutat", 1).and().lt("poikat", 500).countOf();
                // The count is taken once before the loop, so the loop only starts when at least
                // one row could match some box.
                while (visible > 0 && poiReszleteks.isEmpty()) {
                    double latFrom = currentLocation.getLatitude() - (0.01 * searchDistance);
                    double latTo = currentLocation.getLatitude() + (0.01 * searchDistance);
                    double lngFrom = currentLocation.getLongitude() - (0.015 * searchDistance);
                    double lngTo = currentLocation.getLongitude() + (0.015 * searchDistance);
                    poiReszleteks = conn.getDao(PoiReszletek.class).queryBuilder().groupBy("Partner_azonosito").where().eq("mutat", 1)
                            .and().between("lat", latFrom, latTo)
                            .and().between("lon", lngFrom, lngTo)
                            .and().lt("poikat", 500)
                            .query();
                    searchDistance += 5;
                }
            }
            if (poiTypeToGet == POI_TYPE_NEW) {
                //last 30 day
                int dateFrom = ((int) (System.currentTimeMillis() / 1000)) - 2592000;
                poiReszleteks = conn.getDao(PoiReszletek.class).queryBuilder().groupBy("Partner_azonosito").where().eq("mutat", 1)
                        .and().ge("hozzaadva", dateFrom)
                        .and().lt("poikat", 500)
                        .query();
            }
            if (poiTypeToGet == POI_TYPE_HIGHLIGHTED) {
                //"kiemelt" is 2
                poiReszleteks = conn.getDao(PoiReszletek.class).queryBuilder().groupBy("Partner_azonosito").where().eq("mutat", 1)
                        .and().eq("kiemelt", 2)
                        .and().lt("poikat", 500)
                        .query();
            }
            if (poiTypeToGet == POI_TYPE_ACTUAL) {
                //"akcio" not empty
                poiReszleteks = conn.getDao(PoiReszletek.class).queryBuilder().groupBy("Partner_azonosito").where().eq("mutat", 1)
                        .and().ne("akcio", "")
                        .and().lt("poikat", 500)
                        .query();
            }


        } catch (Exception e) {
            Logger.e("getRawPoi type: " + poiTypeToGet + " error: " + e.getMessage());
        }
        // Runs on both the success path and the failure path, because the list starts out empty
        // and is replaced only by a successful query.
        setDistanceToPoiReszletek(currentLocation, poiReszleteks);

        return poiReszleteks;
    }

    /**
     * For the map view: keeps every visible category except 100 to 199, including poikat 500 and
     * above. Unlike the list queries, it sets no distances and does no sorting.
     */
    public List<PoiReszletek> getRawPoiForMaps() {
        List<PoiReszletek> poiReszleteks = new ArrayList<PoiReszletek>();
        List<Integer> ids = new ArrayList<>();
        for (int i = 100; i < 200; i++) {
            ids.add(i);
        }
        try {
            poiReszleteks = conn.getDao(PoiReszletek.class).queryBuilder().groupBy("Partner_azonosito").where().eq("mutat", 1)
                    .and().notIn("poikat", ids)
                    .query();
        } catch (Exception e) {
            Logger.e("getRawPoiForMaps error: " + e.getMessage());
        }
        return poiReszleteks;
    }

    /**
     * Gathers visible rows whose poikat lies in 100 to 199 or in 500 to 599, 200 ids in all, one
     * per Partner_azonosito, then sorts them nearest first.
     */
    public List<PoiReszletek> getAllBankATM(Location currentLocation) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 100; i < 200; i++) {
            ids.add(i);
        }
        for (int i = 500; i < 600; i++) {
            ids.add(i);
        }
        List<PoiReszletek> poiReszleteks = new ArrayList<PoiReszletek>();
        try {
            poiReszleteks = conn.getDao(PoiReszletek.class).queryBuilder().groupBy("Partner_azonosito").where().eq("mutat", 1)
                    .and().in("poikat", ids)
                    .query();
        } catch (Exception e) {
            Logger.e("getPoiByCategory error: " + e.getMessage());
        }
        setDistanceToPoiReszletek(currentLocation, poiReszleteks);
        return poiReszleteks;
    }

    /**
     * Visible rows of a single category, one per Partner_azonosito, with no upper bound on the
     * category id, sorted nearest first.
     */
    public List<PoiReszletek> getPoiByCategory(Location currentLocation, int poikatId) {
        List<PoiReszletek> poiReszleteks = new ArrayList<PoiReszletek>();
        try {
            poiReszleteks = conn.getDao(PoiReszletek.class).queryBuilder().groupBy("Partner_azonosito").where().eq("mutat", 1)
                    .and().eq("poikat", poikatId)
                    .query();
        } catch (Exception e) {
            Logger.e("getPoiByCategory error: " + e.getMessage());
        }
        setDistanceToPoiReszletek(currentLocation, poiReszleteks);
        return poiReszleteks;
    }

    /**
     * Each given id is paired with the id 400 higher, so [101, 150] becomes [101, 150, 501, 550].
     * The extra ids are added to the caller's own list, which therefore grows by its original size
     * on each call.
     */
    public List<PoiReszletek> getATMByCategory(Location currentLocation, List<Integer> poikatIds) {
        List<Integer> counterpartIds = new ArrayList<>();
        for (Integer i : poikatIds) {
            counterpartIds.add(i + 400);
        }
        poikatIds.addAll(counterpartIds);
        List<PoiReszletek> poiReszleteks = new ArrayList<PoiReszletek>();
        try {
            poiReszleteks = conn.getDao(PoiReszletek.class).queryBuilder().groupBy("Partner_azonosito").where().eq("mutat", 1)
                    .and().in("poikat", poikatIds)
                    .query();
        } catch (Exception e) {
            Logger.e("getPoiByCategory error: " + e.getMessage());
        }
        setDistanceToPoiReszletek(currentLocation, poiReszleteks);
        return poiReszleteks;
    }

    public List<PoiReszletek> getPoiByCity(Location currentLocation, String cityName) {
        List<PoiReszletek> poiReszleteks = new ArrayList<PoiReszletek>();
        try {
            // Only "budapest", in any letter case, uses a LIKE with wildcards on both sides, so
            // any city value containing that text matches. Every other name must equal the city
            // column exactly.
            if (cityName.equalsIgnoreCase("budapest")) {
                poiReszleteks = conn.getDao(PoiReszletek.class).queryBuilder().groupBy("Partner_azonosito").where().eq("mutat", 1)
                        .and().lt("poikat", 500)
                        .and().like("city", "%" + cityName + "%")
                        .query();
            } else {
                poiReszleteks = conn.getDao(PoiReszletek.class).queryBuilder().groupBy("Partner_azonosito").where().eq("mutat", 1)
                        .and().lt("poikat", 500)
                        .and().eq("city", cityName)
                        .query();
            }
        } catch (Exception e) {
            Logger.e("getPoiByCity error: " + e.getMessage());
        }
        setDistanceToPoiReszletek(currentLocation, poiReszleteks);
        return poiReszleteks;
    }

    /**
     * One Location object is reused for every row. distanceTo gives metres as a float, and the
     * cast drops the fraction, so 152.9 m is stored as 152. The list is then sorted in place.
     */
    private void setDistanceToPoiReszletek(Location currentLocation, List<PoiReszletek> poiReszleteks) {
        Location tmpLocation = new Location("");
        for (PoiReszletek pr : poiReszleteks) {
            tmpLocation.setLatitude(pr.getLat());
            tmpLocation.setLongitude(pr.getLon());
            int dist = (int) currentLocation.distanceTo(tmpLocation);
            pr.setDistance(dist);
        }
        sortByDistance(poiReszleteks);
    }

    private void sortByDistance(List<PoiReszletek> poiReszleteks) {
        Collections.sort(poiReszleteks, new Comparator<PoiReszletek>() {
            @Override
            public int compare(PoiReszletek lhs, PoiReszletek rhs) {
                // Ascending order puts the nearest row first, for example distances 40 and 15 give
                // 40 - 15 = 25 > 0, so the 15 m row comes before the 40 m row.
                return lhs.getDistance() - rhs.getDistance();
            }
        });
    }

    @Deprecated
    public void insertPushMessage(Push message) {
        saveType(Arrays.asList(message), Push.class);
    }

    @Deprecated
    public void deletePushMessage(Push message) {
        // A soft delete: with mutat at 0, getAll(Push.class) no longer returns the row, but the
        // row stays in the table.
        message.setMutat(0);
        saveType(Arrays.asList(message), Push.class);
    }

    public void deleteMessage(Message message) {
        // Soft delete: getAllMessagesToShow skips rows whose deleted flag is true, while
        // getMessageIdsForQuery still lists their ids.
        message.setDeleted(true);
        saveType(Arrays.asList(message), Message.class);
    }

    /**
     * Each false flag adds its category ids to an exclusion list, so showPolice false excludes 13
     * and showHivatalos false excludes 1, 5, 6 and 15. A row must also be visible and inside the
     * box built from the stored location and distance. It must be active, meaning kezdet ≤ now ≤
     * lejarat in epoch seconds. The stored location is read outside the try.
     */
    public List<Traffipax> getActiveTraffis(boolean showHivatalos, boolean showBekuldott, boolean showPolice, boolean showGyakori, boolean showNKH, boolean tengelysuly) {

        Location currentLocation = prefsSaveUtil.getCurrentLocation();
        int searchDistance = prefsSaveUtil.getKozutiEsemyenekKeresesiTavolsaga();
        double latFrom = currentLocation.getLatitude() - (0.01 * searchDistance);
        double latTo = currentLocation.getLatitude() + (0.01 * searchDistance);
        double lngFrom = currentLocation.getLongitude() - (0.015 * searchDistance);
        double lngTo = currentLocation.getLongitude() + (0.015 * searchDistance);
        List<Traffipax> traffipaxes;
        List<Integer> ids = new ArrayList<>();
        if (!showPolice) ids.add(13);
        if (!showGyakori) ids.add(14);
        if (!showNKH) ids.add(2);
        if (!showHivatalos) {
            ids.add(1);
            ids.add(5);
            ids.add(6);
            ids.add(15);
        }
        if (!tengelysuly) ids.add(16);
        int now = (int) (System.currentTimeMillis() / 1000);
        try {
            Where where = conn.getDao(Traffipax.class).queryBuilder().where();
            where = where.notIn("traffikat", ids).and().ne("mutat", 0)
                    .and().le("kezdet", now)
                    .and().ge("lejarat", now)
                    .and().between("lat", latFrom, latTo)
                    .and().between("lon", lngFrom, lngTo);
            // Only when submitted entries are hidden is the extra bekuldve = 0 condition added, so
            // with the flag true rows with any bekuldve value pass.
            if (!showBekuldott) {
                where = where.and().eq("bekuldve", 0);
            }
            traffipaxes = where.query();
        } catch (Exception e) {
            Logger.e("getActiveTraffis error: " + e.getMessage());
            traffipaxes = new ArrayList<>();
        }
        return traffipaxes;
    }

    /**
     * Returns only categories 7 and 12 that are visible and active now, with no location limit,
     * unlike getActiveTraffis.
     */
    public List<Traffipax> getActiveAlerts() {
        List<Integer> ids = new ArrayList<>();
        ids.add(7);
        ids.add(12);
        List<Traffipax> traffipaxes;
        int now = (int) (System.currentTimeMillis() / 1000);
        try {
            Where where = conn.getDao(Traffipax.class).queryBuilder().where();
            where = where.in("traffikat", ids).and().ne("mutat", 0)
                    .and().le("kezdet", now)
                    .and().ge("lejarat", now);
            traffipaxes = where.query();
        } catch (Exception e) {
            Logger.e("getActiveTraffis error: " + e.getMessage());
            traffipaxes = new ArrayList<>();
        }
        return traffipaxes;
    }

    /**
     * Visible rows in any of the given categories, one per Partner_azonosito, returned without
     * distances and in database order.
     */
    public List<PoiReszletek> getPoiByCategory(List<Integer> poikatIdsToShow) {
        List<PoiReszletek> poiReszleteks = new ArrayList<PoiReszletek>();
        try {
            poiReszleteks = conn.getDao(PoiReszletek.class).queryBuilder().groupBy("Partner_azonosito").where().eq("mutat", 1)
                    .and().in("poikat", poikatIdsToShow)
                    .query();
        } catch (Exception e) {
            Logger.e("getPoiByCategory error: " + e.getMessage());
        }
        return poiReszleteks;
    }

    public List<Traffipax> getNearTraffisByLocation(Location currentLocation) {
        List<Traffipax> traffipaxes = new ArrayList<>();
        return traffipaxes;
    }

    /**
     * Grouping by city yields one row per distinct city among visible rows, and blank city values
     * are dropped from the result.
     */
    public List<String> getUsedCities() {
        List<String> cities = new ArrayList<>();
        try {
            List<PoiReszletek> poiReszleteksCities = conn.getDao(PoiReszletek.class).queryBuilder()
                    .groupBy("city").where()
                    .eq("mutat", 1).query();
            for (PoiReszletek poi : poiReszleteksCities) {
                if (!poi.getCity().equals("")) cities.add(poi.getCity());
            }
        } catch (Exception e) {
            Logger.e("getUsedCities error: " + e.getMessage());
        }
        return cities;
    }

    public List<PoiReszletek> getPoiFreeSearch(Location currentLocation, String search) {
        List<PoiReszletek> poiReszleteks = new ArrayList<>();
        try {
            Logger.d("search: " + search);
            // ORMLite's Where keeps each clause on a stack. or(10) folds the ten LIKE clauses into
            // one OR group, and and(2) joins that group with the mutat check. The result is:
            // visible AND any of the ten columns contains the text. Adding or removing a LIKE line
            // requires changing the 10 to match.
            Where where = conn.getDao(PoiReszletek.class).queryBuilder().groupBy("Partner_azonosito").where();
            where.like("cim", "%" + search + "%");
            where.like("leiras", "%" + search + "%");
            where.like("service_address", "%" + search + "%");
            where.like("service_phone", "%" + search + "%");
            where.like("service_phone2", "%" + search + "%");
            where.like("service_email", "%" + search + "%");
            where.like("service_web", "%" + search + "%");
            where.like("service_description", "%" + search + "%");
            where.like("akcio", "%" + search + "%");
            where.like("city", "%" + search + "%");
            where.or(10);
            where.eq("mutat", 1);
            where.and(2);
            poiReszleteks = where.query();
        } catch (Exception e) {
            Logger.e("getPoiFreeSearch error: " + e.getMessage());
        }
        setDistanceToPoiReszletek(currentLocation, poiReszleteks);
        return poiReszleteks;
    }

    /**
     * Like getPoiByCategory, but also limited to the box around the stored location sized by its
     * own preference. Rows whose lat or lon is exactly 0 are left out, and the list is neither
     * given distances nor sorted.
     */
    public List<PoiReszletek> getPoiByCategoryForMaps(List<Integer> poiIdsToShow) {

        Location currentLocation = prefsSaveUtil.getCurrentLocation();
        int searchDistance = prefsSaveUtil.getPoikAtmekKereseiTavolsaga();
        double latFrom = currentLocation.getLatitude() - (0.01 * searchDistance);
        double latTo = currentLocation.getLatitude() + (0.01 * searchDistance);
        double lngFrom = currentLocation.getLongitude() - (0.015 * searchDistance);
        double lngTo = currentLocation.getLongitude() + (0.015 * searchDistance);

        List<PoiReszletek> poiReszleteks = new ArrayList<PoiReszletek>();
        try {
            poiReszleteks = conn.getDao(PoiReszletek.class).queryBuilder().groupBy("Partner_azonosito").where().eq("mutat", 1)
                    .and().in("poikat", poiIdsToShow)
                    .and().ne("lat", 0)
                    .and().ne("lon", 0)
                    .and().between("lat", latFrom, latTo)
                    .and().between("lon", lngFrom, lngTo)
                    .query();
        } catch (Exception e) {
            Logger.e("getPoiByCategory error: " + e.getMessage());
        }

        return poiReszleteks;
    }

    /**
     * Uses createOrUpdate, so messages whose ids are already stored overwrite the stored rows,
     * including their deleted flag.
     */
    public void saveMessages(List<Message> messages) {
        saveType(messages, Message.class);
    }

    /**
     * Joins every stored message id with commas and trims the final comma, so ids 3 and 7 give
     * "3,7". With no messages the trim throws, and the catch returns an empty string.
     */
    public String getMessageIdsForQuery() {
        String ids = "";
        try {
            List<Message> messages = conn.getDao(Message.class).queryForAll();
            for (Message m : messages) {
                ids += m.getId() + ",";
            }
            ids = ids.substring(0, ids.length() - 1);
        } catch (Exception e) {
            Logger.e("getAllMessageIds: " + e.getMessage());
            ids = "";
        }
        return ids;
    }

    public void saveCard(Card card) {
        saveType(Arrays.asList(card), Card.class);
    }

    public void saveCards(List<Card> cards) {
        saveType(cards, Card.class);
    }

    /**
     * Every card in ascending sort order, or an empty list on failure.
     */
    public List<Card> getCards() {
        List<Card> cards;
        try {
            cards = conn.getDao(Card.class).queryBuilder().orderBy("sort", true).query();
        } catch (Exception e) {
            Logger.e("Card - get all: " + e.getMessage());
            cards = new ArrayList<>();
        }
        return cards;
    }

    /**
     * Cards whose name contains queryText anywhere, in ascending sort order.
     */
    public List<Card> getCardsSearch(String queryText) {
        List<Card> cards;
        try {
            cards = conn.getDao(Card.class).queryBuilder().orderBy("sort", true).where().like("name", "%" + queryText + "%").query();
        } catch (Exception e) {
            Logger.e("Card - get all: " + e.getMessage());
            cards = new ArrayList<>();
        }
        return cards;
    }

    /**
     * Deletion goes by the card's id through the DAO, and a database error is not caught here.
     */
    public void removeCard(Card card) {
        conn.getDao(Card.class).delete(card);
    }

    /**
     * Cars are matched by plate. For a known plate, only lastUsed is copied onto the stored row,
     * which is then saved under its own id, so its other fields stay as they were. A failed lookup
     * is treated like an unknown plate, and the car is inserted as given.
     */
    public void saveParkingCar(Car car) {
        Car carFromDB = null;
        try {
            carFromDB = (Car) conn.getDao(Car.class).queryBuilder().where().eq("plate", car.getPlate()).queryForFirst();
        } catch (Exception e) {
            //nothing to do
        }
        if (carFromDB == null) {
            saveType(Arrays.asList(car), Car.class);
        } else {
            carFromDB.setLastUsed(car.getLastUsed());
            saveType(Arrays.asList(carFromDB), Car.class);
        }
    }

    /**
     * The car with the largest lastUsed value, or null when the table is empty or the query fails.
     */
    public Car getLastCar() {
        Car car;
        try {
            car = (Car) conn.getDao(Car.class).queryBuilder()
                    .orderBy("lastUsed", false)
                    .queryForFirst();
        } catch (Exception e) {
            Logger.e("Car - get all: " + e.getMessage());
            car = null;
        }
        return car;
    }

    /**
     * All stored cars in database order, or an empty list on failure.
     */
    public List<Car> getCars() {
        List<Car> cars;
        try {
            cars = conn.getDao(Car.class).queryForAll();
        } catch (Exception e) {
            Logger.e("Car - get all: " + e.getMessage());
            cars = new ArrayList<>();
        }
        return cars;
    }

    /**
     * Deletes by the car's id, and a database error is not caught here.
     */
    public void removeCar(Car car) {
        conn.getDao(Car.class).delete(car);
    }
}
