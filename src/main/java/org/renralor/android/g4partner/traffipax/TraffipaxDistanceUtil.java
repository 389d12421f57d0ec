/*
 * Tracks a list of Traffipax entries against the current location and reports the nearest one
 * being approached. updateTraffipaxList turns incoming entries into TraffipaxDistance records with
 * a Location, keeping alert levels by id. The lookup methods keep entries within alertDistance,
 * keep those whose distance shrank since the previous call, pick the nearest, and raise its alert
 * level from 0 to 1 to 2. The level resets to 0 outside alertDistance and drops from 2 to 1 back
 * beyond secondAlertDistance. Until updateTraffipaxList has run, both lookups return null.
 */
package org.renralor.android.g4partner.traffipax;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import org.renralor.android.g4partner.misc.Tools;
import org.renralor.android.g4partner.model.Traffipax;
import org.renralor.android.g4partner.model.TraffipaxDistance;

public class TraffipaxDistanceUtil {

    /**
     * Null until the first updateTraffipaxList call. Entries keep prevDistance and alert level
     * between calls, so closing detection depends on this list persisting across location updates.
     */
    private List<TraffipaxDistance> traffipaxList;

    private IAlertTraffi listener;
    interface IAlertTraffi {
        void onTraffiAlert(Traffipax traffipax);
    }

    public TraffipaxDistanceUtil(IAlertTraffi listener) {
        this.listener = listener;
    }
    /**
     * lekeri a legkozelebbi cikkelt tavolsagrol, ami kozeleg
     * ha nincs a listaban null
     */
    @Deprecated
    public Traffipax getClosestTraffiByClosing(double alertDistance, double secondAlertDistance, Location currentLocation) {
        if (traffipaxList == null) return null;

        List<TraffipaxDistance> closeTraffis = getTraffisInRange(alertDistance, secondAlertDistance, currentLocation);

        List<TraffipaxDistance> closingTraffis = new ArrayList<TraffipaxDistance>();
        for (TraffipaxDistance t : closeTraffis) {
            // A prevDistance of 0 means no earlier reading, so an entry counts as closing only
            // from its second in-range call, e.g. 500 then 480 metres.
            if (t.getPrevDistance() != 0 && t.getPrevDistance() > t.getLocation().distanceTo(currentLocation)) {
                closingTraffis.add(t);
            }
            // Stored for every in-range entry, closing or not, so the next call compares against
            // this reading.
            t.setPrevDistance(t.getLocation().distanceTo(currentLocation));
        }

        TraffipaxDistance closestTraffi = getClosestTraffi(closingTraffis, currentLocation);

        if (closestTraffi != null) {
            // Only the first alert returns the entry; moving from level 1 to 2 updates state but
            // still returns null and calls no listener.
            if (closestTraffi.getAlerted() == 0 ) {
                closestTraffi.setAlerted(1);
                return closestTraffi;
            }
            else if (closestTraffi.getAlerted() == 1 &&
                    closestTraffi.getLocation().distanceTo(currentLocation) < secondAlertDistance) {
                closestTraffi.setAlerted(2);
            }
        }
        return null;
    }

    /**
     * Same closing logic as above, restricted to entries whose street name matches, and alerts go
     * through the listener instead of the return value.
     */
    public Traffipax getClosestTraffiOnRoad(double alertDistance, double secondAlertDistance, Location currentLocation, String currentStreet) {
        if (traffipaxList == null) return null;

        List<TraffipaxDistance> closeTraffis = getTraffisInRange(alertDistance, secondAlertDistance, currentLocation);

        List<TraffipaxDistance> traffisOnRoad = new ArrayList<TraffipaxDistance>();
        for (TraffipaxDistance traffi : closeTraffis) {
            // Accents are removed only from the entry's name; currentStreet is compared as given
            // with exact, case-sensitive equals.
            if (Tools.removeAccent(traffi.getUtnev()).equals(currentStreet)) {
                traffisOnRoad.add(traffi);
            }
        }

        List<TraffipaxDistance> closingTraffis = new ArrayList<TraffipaxDistance>();
        for (TraffipaxDistance t : traffisOnRoad) {
            if (t.getPrevDistance() != 0 && t.getPrevDistance() > t.getLocation().distanceTo(currentLocation)) {
                closingTraffis.add(t);
            }
            t.setPrevDistance(t.getLocation().distanceTo(currentLocation));
        }

        TraffipaxDistance closestTraffi = getClosestTraffi(closingTraffis, currentLocation);
        if (closestTraffi != null) {
            if (closestTraffi.getAlerted() == 0 ) {
                // A first alert can go straight to level 2, e.g. alertDistance 1000,
                // secondAlertDistance 300, first found closing at 250 gives level 2 and a single
                // callback.
                if (closestTraffi.getLocation().distanceTo(currentLocation) < secondAlertDistance) {
                    closestTraffi.setAlerted(2);
                }
                else {
                    closestTraffi.setAlerted(1);
                }
                listener.onTraffiAlert(closestTraffi);
            }
            else if (closestTraffi.getAlerted() == 1 &&
                    closestTraffi.getLocation().distanceTo(currentLocation) < secondAlertDistance) {
                closestTraffi.setAlerted(2);
                listener.onTraffiAlert(closestTraffi);
            }
        }
        // Returned whether or not an alert fired, so a non-null result does not mean the listener
        // was called.
        return closestTraffi;
    }

    public void updateTraffipaxList(List<Traffipax> traffipaxes) {
        List<TraffipaxDistance> traffipaxDistances = new ArrayList<TraffipaxDistance>();
        for (Traffipax t : traffipaxes) {
            traffipaxDistances.add(traffiToTraffiDist(t));
        }

        if (traffipaxList == null) {
            traffipaxList = traffipaxDistances;
        }
        else {
            // Alert levels are copied to new entries with a matching id so a refresh does not
            // repeat alerts; prevDistance is not copied, and entries absent from the new list are
            // dropped.
            for (TraffipaxDistance t : traffipaxList) {
                if (t.getAlerted() != 0) {
                    for (TraffipaxDistance tt : traffipaxDistances) {
                        if (t.getId() == tt.getId()) {
                            tt.setAlerted(t.getAlerted());
                        }
                    }
                }
            }
            traffipaxList = traffipaxDistances;
        }

        //set locations
        for(TraffipaxDistance t : traffipaxList) {
            Location traffiLocation = new Location("traffi");
            traffiLocation.setLatitude(t.getLat());
            traffiLocation.setLongitude(t.getLon());
            t.setLocation(traffiLocation);
        }
    }

    private TraffipaxDistance traffiToTraffiDist(Traffipax traffipax) {
        TraffipaxDistance traffipaxDistance = new TraffipaxDistance();
        traffipaxDistance.setId(traffipax.getId());
        traffipaxDistance.setHozzaadva(traffipax.getHozzaadva());
        traffipaxDistance.setModositva(traffipax.getModositva());
        traffipaxDistance.setLat(traffipax.getLat());
        traffipaxDistance.setLon(traffipax.getLon());
        traffipaxDistance.setBekuldve(traffipax.getBekuldve());
        traffipaxDistance.setKezdet(traffipax.getKezdet());
        traffipaxDistance.setLejarat(traffipax.getLejarat());
        traffipaxDistance.setMutat(traffipax.getMutat());
        traffipaxDistance.setTraffi_limit(traffipax.getTraffi_limit());
        traffipaxDistance.setTraffikat(traffipax.getTraffikat());
        traffipaxDistance.setUtnev(traffipax.getUtnev());
        traffipaxDistance.setUtca(traffipax.getUtca());
        return traffipaxDistance;
    }

    /**
     * Besides filtering, this resets the alert level of entries outside alertDistance to 0 and
     * lowers 2 to 1 for entries back beyond secondAlertDistance, so leaving and re-entering a zone
     * allows fresh alerts.
     */
    private List<TraffipaxDistance> getTraffisInRange(double alertDistance, double secondAlertDistance, Location currentLocation) {
        List<TraffipaxDistance> closeTraffis = new ArrayList<TraffipaxDistance>();
        for (TraffipaxDistance t : traffipaxList) {
            if (t.getLocation().distanceTo(currentLocation) < alertDistance ) {
                closeTraffis.add(t);
                if (t.getLocation().distanceTo(currentLocation) > secondAlertDistance && t.getAlerted() == 2) {
                    t.setAlerted(1);
                }
            }
            else {
                t.setAlerted(0);
            }
        }
        return closeTraffis;
    }

    /**
     * Linear scan returning null for an empty list; with strict less-than, the first of equally
     * distant entries wins.
     */
    private TraffipaxDistance getClosestTraffi(List<TraffipaxDistance> traffis, Location currentLocation) {
        TraffipaxDistance closestTraffi = null;
        double minDistance = Double.MAX_VALUE;

        for (TraffipaxDistance t : traffis) {
            if (t.getLocation().distanceTo(currentLocation) < minDistance) {
                closestTraffi = t;
                minDistance = t.getLocation().distanceTo(currentLocation);
            }
        }
        return closestTraffi;
    }
}
