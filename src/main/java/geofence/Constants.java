/*
 * Shared constants: two string keys, the geofence cache folder and JSON file names, and two
 * integer request codes.
 */
package geofence;

public class Constants {

    public static final String GEOUPDATE_KEY = "GeoUpdate";
    public static final String GEOLOC_KEY = "GeoLoc";

    public static final String GEOFENCE_FILE = "geofence.json";

    public static final String GEOFENCE_FOLDER = "GeoFolder";

    public static final int GEO_NOTIF_REQ_CODE = 52;
    public static final int GEO_UPDATE_REQ_CODE = 53;
}
