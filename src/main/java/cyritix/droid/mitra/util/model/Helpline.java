package cyritix.droid.mitra.util.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * One helpline or police station as the data files list it. The position is "latitude,longitude";
 * helplines sort nearest first once their distance is set.
 */
public class Helpline implements Comparable<Helpline> {
    String name, phone, position;
    double distance;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public LatLng getLatLng() {
        String[] latLng = position.split(",");
        return new LatLng(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()));
    }

    @Override
    public int compareTo(Helpline another) {
        return Double.compare(distance, another.distance);
    }
}
