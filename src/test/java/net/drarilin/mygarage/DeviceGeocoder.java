package net.drarilin.mygarage;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

// The device's geocoder in the map tests: it knows the places a test gives it, names them for their
// coordinates (the nearest known place) and finds them by name, as the device's geocoding service would
@Implements(Geocoder.class)
public class DeviceGeocoder {
    /**
     * Static, so places last for the whole process; MapTest clears them before each test.
     */
    static final List<Address> places = new ArrayList<>();

    static void Place(String name, double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, name);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        places.add(address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> nearest = new ArrayList<>(places);
        // Plain distance in degrees, latitude and longitude weighed alike; it only orders places
        // by nearness.
        nearest.sort((a, b) -> Double.compare(Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude),
                Math.hypot(b.getLatitude() - latitude, b.getLongitude() - longitude)));
        // At most maxResults; an empty list when no place is known.
        return nearest.subList(0, Math.min(maxResults, nearest.size()));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address place : places)
            if (place.getAddressLine(0).toLowerCase().contains(name.toLowerCase()) && found.size() < maxResults) found.add(place);
        return found;
    }

    @Resetter
    public static void reset() {
        places.clear();
    }
}
