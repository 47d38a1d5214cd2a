// Stand-in for Android's Geocoder, whose look-ups need a service that can't be had here: a
// Robolectric shadow, registered in robolectric.properties, that answers getFromLocationName from
// the cities of stubs/places.txt, matched by their whole name in any case.
package standins;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Implements(Geocoder.class)
public class ShadowPlacesGeocoder {

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        List<Address> addresses = new ArrayList<>();
        for (Map.Entry<String, double[]> city : LocalSite.places("city").entrySet()) {
            if (addresses.size() < maxResults && city.getKey().equalsIgnoreCase(locationName)) {
                Address address = new Address(Locale.getDefault());
                address.setLatitude(city.getValue()[0]);
                address.setLongitude(city.getValue()[1]);
                addresses.add(address);
            }
        }
        return addresses;
    }
}
