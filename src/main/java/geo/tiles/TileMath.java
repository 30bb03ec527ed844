/*
 * Converts latitude and longitude to global pixel coordinates at a zoom level, pixels to tile
 * indices, and pixels back to microdegree positions. The static projectionMode picks spherical or
 * ellipsoidal math, and the static tileSize scales every conversion. A projectionMode other than 0
 * or 1 leaves results at (0, 0).
 */
package geo.tiles;

import android.graphics.Point;

import org.osmdroid.util.GeoPoint;

/**
 * Pixel and tile conversions for the spherical Mercator (mode 0) and the
 * WGS84 ellipsoidal Mercator (mode 1) tiling schemes.
 */

public final class TileMath {

	/**
	 * Meters per pixel at zoom 0, computed once from the initial tile size of 256 (about
	 * 156543.03) and not recomputed by setTileSize.
	 */
	public static final double initialResolution;
	// 0 - spherical Mercator, 1 - WGS84 ellipsoidal Mercator
	public static int projectionMode = 0;

	protected static int tileSize = 256;

	private static double clamp(final double num, final double min, final double max) {
		return Math.min(Math.max(num, min), max);
	}

	public static int getTileSize() {
		return TileMath.tileSize;
	}

	public static Point toPixel( double latitude, double longitude, int zoom) {

		Point point = new Point();

		switch (TileMath.projectionMode) {

		case 0:
			{

				// Clamp to the range covered by the projection
				final double minLat = -85.05112878;
				final double maxLat = 85.05112878;
				final double minLon = -180;
				final double maxLon = 180.0;

				// Clamping to about ±85.05 degrees keeps y between 0 and 1, since the log term
				// grows without bound toward the poles.
				latitude = TileMath.clamp(latitude,  minLat,  maxLat);
				longitude = TileMath.clamp(longitude,  minLon,  maxLon);

				final double x = (longitude + 180) / 360;
				final double sinLatitude = Math.sin((latitude * Math.PI) / 180);
				final double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4.0f * Math.PI);

				// Example: 256-pixel tiles at zoom 2 give 1024. With 256-pixel tiles, zoom 23 and
				// above overflow the int shift.
				final int mapSize = TileMath.tileSize << zoom;

				// Example at zoom 1: latitude 0 and longitude 0 give x = y = 0.5, so px and py are
				// 256.5, truncated to pixel (256, 256). The added 0.5 makes the truncation round.
				final double px = TileMath.clamp(x * mapSize + 0.5,  0.0,  mapSize - 1);
				final double py = TileMath.clamp(y * mapSize + 0.5,  0.0,  mapSize - 1);
				point.x = (int) px;
				point.y = (int) py;
			}
			break;
		case 1:
			{
				final double mercatorA = 6378137.0;
				final double mercatorE = 0.0818191908426;

				final double lat_rad = (latitude * Math.PI) / 180;
				final double x = mercatorA * ((Math.PI * longitude) / 180);
				final double y;
				final double tmpTan = Math.tan(lat_rad / 2.0 + Math.PI / 4.0);
				final double eXS = mercatorE * Math.sin(lat_rad);
				final double pow = Math.pow(Math.tan(Math.asin(eXS) / 2.0 + Math.PI / 4.0), mercatorE);
				final double tmpPow = tmpTan / pow;
				final double log = Math.log(tmpPow);
				final double yRad = mercatorA * log;
				// Negated so that y grows southward like pixel rows; this mode applies no
				// clamping.
				y = -yRad;

				// originShift is half the equator, about 20037508.34 m. Adding it moves the origin
				// to the top-left corner, and res is meters per pixel, so latitude 0, longitude 0
				// at zoom 0 lands on pixel (128, 128).
				final double originShift = 2 * Math.PI * mercatorA / 2.0;

				final double res = 2 * originShift / TileMath.tileSize / Math.pow(2, zoom);

				final int px = (int) Math.round((x + originShift) / res);
				final int py = (int) Math.round((y + originShift) / res);

				point.x = px;
				point.y = py;
			}
			break;
		default:
			break;

		}
		return point;
	}


	/**
	 * Integer division: with 256-pixel tiles, pixel (300, 700) is tile (1, 2).
	 */
	public static Point pixelToTile(  int x,   int y ) {

		Point point = new Point();
		point.x = x / TileMath.tileSize;
		point.y = y / TileMath.tileSize;
		return point;
	}

	/**
	 * tx and ty are clamped and scaled as pixel coordinates, not tile indices. The result is
	 * stored in whole microdegrees, truncated.
	 */
	public static GeoPoint tileToGeo( int tx,   int ty,  int zoom) {

		GeoPoint point = new GeoPoint(0,0);
		switch (TileMath.projectionMode) {
		case 0:
			{

				final double mapSize = TileMath.tileSize << zoom;

				final double px = TileMath.clamp(tx,  0.0,  mapSize - 1);
				final double x = (px / mapSize) - 0.5;

				final double py = TileMath.clamp(ty,  0.0,  mapSize - 1);
				final double y = 0.5 - (py / mapSize);

				// Inverse of mode 0 in toPixel: pixel (256, 256) at zoom 1 gives x = y = 0, hence
				// latitude 90 - 90 = 0 and longitude 0.
				final int latitude = (int) ((90 - (360 * Math.atan(Math.exp(-y * 2 * Math.PI)) / Math.PI)) * 1e6);
				final int longitude = (int) (360 * x * 1e6);

				point.setLatitudeE6((int)latitude );
				point.setLongitudeE6( (int)longitude);
			}
			break;
		case 1:
			{
				final double mercatorA = 6378137.0;
				final double originShift = 2 * Math.PI * mercatorA / 2.0;

				final double res = 2 * originShift / TileMath.tileSize / Math.pow(2, zoom);
				final double x = tx * res - originShift;
				final double y = ty * res - originShift;

				// tmp is the latitude on a sphere; the sine series corrects it for the ellipsoid.
				// The sign is flipped because y grows southward here.
				final double tmp = 1.5707963267948966 - 2.0 * Math.atan(1 / Math.exp(y / mercatorA));
				final double tmp2 = tmp + 0.003356551468879694 * Math.sin(2 * tmp) + 6.57187271079536e-06
						* Math.sin(4 * tmp) + 1.764564338702e-08 * Math.sin(6 * tmp) + 5.328478445e-11
						* Math.sin(8 * tmp);

				final double lon = (x / mercatorA) * 180 / Math.PI;
				final double lat = -(tmp2 * 180 / Math.PI);
				point.setLatitudeE6( (int)(lat * 1E6));
				point.setLongitudeE6( (int)(lon * 1E6));
			}
			break;
		default:
			break;

		}
		return point;
	}

	public static void setTileSize(final int tileSize) {
		TileMath.tileSize = tileSize;
	}


	static {
		// Earth's equatorial circumference in meters
		final double tileSize2 = 4.007501668557849E7;
		initialResolution = tileSize2 / TileMath.tileSize;
	}

	/**
	 * Get the map size of zoom level
	 *
	 * @param z zoom level
	 * @return the map size of zoom level
	 */

	public static int getMapSize( int z) {
		return tileSize << z;
	}
}
