/*
 * Holds the constants and the two offset polynomials used for the WGS-84 to GCJ-02 shift. It also
 * tests whether a point lies outside the GeoFence border. The polynomials only compute offsets;
 * they do not move a point themselves.
 */
package unnamed;

/** WGS-84 to GCJ-02 helpers; VideoActivity.convertToGcj applies the shift itself. */
public class GcjUtil {
    public static final double PI = 3.1415926535897932384626;
    public static final double SEMI_MAJOR_AXIS = 6378245.0;
    public static final double ECCENTRICITY_SQ = 0.00669342162296594323;

    /** Outside the mainland China border that GeoFence holds. */
    public static boolean isOutOfChina(double lat, double lon) {
        return !GeoFence.contains(lat, lon);
    }

    /** x = longitude - 105, y = latitude - 35. */
    public static double transformLat(double x, double y) {
        // Sums a polynomial with three sine series, each scaled by 2/3. At x = 0, y = 0 every sine
        // is 0, so the result is -100.0. abs keeps sqrt defined west of the 105 meridian, where x
        // is negative.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320.0 * Math.sin(y / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }

    /** x = longitude - 105, y = latitude - 35. */
    public static double transformLng(double x, double y) {
        // Mirrors transformLat with its own weights, but its later sine terms take x rather than
        // y. At x = 0, y = 0 it gives 300.0.
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
