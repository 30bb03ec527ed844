/*
 * Supplies map tile URLs for one of three imagery sets, using metadata fetched from an online
 * imagery metadata service. initMetaData must run first: it fetches and parses metadata for the
 * Road, Aerial and AerialWithLabels sets into static fields that all instances share, and it lets
 * any failure propagate as an unchecked throw. Each instance picks a set by an integer style
 * index. updateBaseUrl turns that set's image URL into a base URL and a template with the
 * subdomain and culture filled in. getTileURLString then builds a quadkey from the tile
 * coordinates and places it in the template's remaining slot, while zoom range and tile size come
 * from the chosen set's metadata.
 */
package com.selvetec.tiles;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.IStyledTileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.util.StreamUtils;

public final class BingMapTileSource extends OnlineTileSourceBase implements IStyledTileSource<Integer> {

	/**
	 * Filled by initMetaData and reset to null at its start. The constructor and most getters read
	 * these through metadataFor, so a successful initMetaData must come before any instance is
	 * built or used; otherwise they hit a NullPointerException.
	 */
	private static ImageryMetadata roadMetadata;
	private static ImageryMetadata aerialMetadata;
	private static ImageryMetadata aerialWithLabelsMetadata;

	private static String apiKey = "";
	/** Address of the imagery metadata service (setting MAPS_BING_METADATA_URL, set by the map screen). */
	public static String metadataBase = "https://dev.virtualearth.net/REST/V1/Imagery/Metadata/";
	/**
	 * Style indices 1, 2 and 3; pathBase subtracts one to index imagerySetNames, so this order
	 * must match that array.
	 */
	public static final Integer AERIAL = new Integer(1);
	public static final Integer AERIAL_WITH_LABELS = new Integer(2);
	public static final Integer ROAD = new Integer(3);

	/**
	 * Compares by int value rather than by reference, so indices created by Integer.valueOf in
	 * setStyle(String) still match; any other index gives null.
	 */
	private static ImageryMetadata metadataFor(Integer imagerySetIndex) {
		if (imagerySetIndex.intValue() == AERIAL.intValue()) {
			return aerialMetadata;
		} else if (imagerySetIndex.intValue() == AERIAL_WITH_LABELS.intValue()) {
			return aerialWithLabelsMetadata;
		} else if (imagerySetIndex.intValue() == ROAD.intValue()) {
			return roadMetadata;
		} else {
			return null;
		}
	}

	private String[] imagerySetNames = { "Aerial", "AerialWithLabels", "Road" };
	private Integer imagerySetIndex = AERIAL;

	/**
	 * Synchronized on the class so concurrent calls can't interleave the reset and refill of the
	 * shared metadata. The three requests run in order; if one fails, sets already fetched stay
	 * filled and the later ones stay null. The client's connection manager is shut down on every
	 * path.
	 */
	public static synchronized void initMetaData(String convertedApiKey) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// Cleared first so a failed run leaves no metadata from an earlier key.
			roadMetadata = null;
			aerialMetadata = null;
			aerialWithLabelsMetadata = null;

			apiKey = convertedApiKey;
			Log.d("BingMapTileSource", "initMetaData");

			// get roadmetadata
			HttpUriRequest req;
			// The set name and key fill the two %s slots after metadataBase, e.g. set Road and key
			// k give metadataBase followed by Road?mapVersion=v1&output=json&key=k.
			req = new HttpGet(
					String.format(
							metadataBase + "%s?mapVersion=v1&output=json&key=%s",
							"Road", apiKey));

			Log.d("BingMapTileSource", "make request " + req.getURI().getPath());

			HttpResponse response = httpClient.execute(req);
			HttpEntity entity = response.getEntity();
			if (entity != null) {

				InputStream in = entity.getContent();

	            ByteArrayOutputStream  dataStream  = new ByteArrayOutputStream();
	            BufferedOutputStream out = new BufferedOutputStream(dataStream,
	    	                8192); 
	           	StreamUtils.copy(in, out);

	           	// Needed before reading dataStream, or bytes still held in the 8192-byte buffer
	           	// would be missing from the parsed text.
	           	out.flush();
	            ImageryMetadata md = ImageryMetadataParser.parse(dataStream.toString()); 

				roadMetadata = md;
			}
			else
			{
				// A response with no body counts as failure; the catch below passes it on.
				throw new Exception("Cannot get response for url "+req.getURI().toString());
			}


			// get aerialmetadata
			req = new HttpGet(
					String.format(
							metadataBase + "%s?mapVersion=v1&output=json&key=%s",
							"Aerial", apiKey));

			Log.d("BingMapTileSource", "make request " + req.getURI().getPath());

			response = httpClient.execute(req);
			entity = response.getEntity();
			if (entity != null) {

				InputStream in = entity.getContent();

	            ByteArrayOutputStream  dataStream  = new ByteArrayOutputStream();
	            BufferedOutputStream out = new BufferedOutputStream(dataStream,
	    	                8192); 
	           	StreamUtils.copy(in, out);

	           	out.flush();
	            ImageryMetadata md = ImageryMetadataParser.parse(dataStream.toString()); 

				aerialMetadata = md;
			}
			else
			{
				throw new Exception("Cannot get response for url "+req.getURI().toString());
			}


			// get aerialWithlabelsmetadata
			req = new HttpGet(
					String.format(
							metadataBase + "%s?mapVersion=v1&output=json&key=%s",
							"AerialWithLabels", apiKey));

			Log.d("BingMapTileSource", "make request " + req.getURI().getPath());

			response = httpClient.execute(req);
			entity = response.getEntity();
			if (entity != null) {

				InputStream in = entity.getContent();

	            ByteArrayOutputStream  dataStream  = new ByteArrayOutputStream();
	            BufferedOutputStream out = new BufferedOutputStream(dataStream,
	    	                8192); 
	           	StreamUtils.copy(in, out);

	           	out.flush();
	            ImageryMetadata md = ImageryMetadataParser.parse(dataStream.toString()); 

				aerialWithLabelsMetadata = md;
			}
			else
			{
				throw new Exception("Cannot get response for url "+req.getURI().toString());
			}

			Log.d("BingMapTileSource", "end initMetaData");
		} catch (Throwable thrown) {
			// rethrow throws the original Throwable itself, so callers see the real exception
			// rather than a wrapper; its return value is never reached.
			throw BingMapTileSource.<RuntimeException>rethrow(thrown);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

    private String baseUrl;
    private String urlTemplate;
	
	private String culture;

	/**
	 * baseUrl is the image URL up to its last slash, and urlTemplate is the full URL. When there
	 * is a subdomain, both are formatted with it. The template's second slot is refilled with a
	 * literal %s, so the quadkey can be inserted later, and its third slot takes the culture.
	 */
	private void updateBaseUrl() {
		Log.d("BingMapTileSource", "updateBaseUrl");

		String s = metadataFor(imagerySetIndex).getSubdomain();
		int l = metadataFor(imagerySetIndex).imageUrl.lastIndexOf("/");
		
		// l > 0 rules out both no slash (-1) and a slash at position 0; in those cases the whole
		// URL is the base.
		if (l > 0) {
			baseUrl = metadataFor(imagerySetIndex).imageUrl.substring(0, l);
		} else {
			baseUrl = metadataFor(imagerySetIndex).imageUrl;
		}
		urlTemplate = metadataFor(imagerySetIndex).imageUrl;
		if (s != null) {
			baseUrl = String.format(baseUrl, s);
			urlTemplate = String.format(urlTemplate, s, "%s", culture);
		}
		Log.d("BingMapTileSource", "updated url = " + urlTemplate);
		
		Log.d("BingMapTileSource", "end updateBaseUrl");
	}

	@Override
	protected final String getBaseUrl() {
		return baseUrl;
	}

	public BingMapTileSource(String name, String aCulture) {
		// The -1 zoom and size limits are not read by the getters here, which take these values
		// from the current set's metadata.
		super(name, null, -1, -1, -1, ".jpeg", null);
		
		culture = aCulture;

		// With no culture given, one is built from the default locale's three-letter language
		// code, placed on both sides of the hyphen.
		if (culture == null) {
			culture = Locale.getDefault().getISO3Language() + "-"
					+ Locale.getDefault().getISO3Language();
		}

		updateBaseUrl();
	}

	@Override
	public final void setStyle(Integer setIndex) {
		Integer newIndex = (Integer) setIndex;
		// The new index is stored either way, but URLs are rebuilt only when it differs.
		boolean isIndexChanged = imagerySetIndex.intValue() != newIndex.intValue();
		imagerySetIndex = newIndex;
		if (isIndexChanged) {
			updateBaseUrl();
		}
	}

	@Override
	public final void setStyle(String setName) {
		Integer oldIndex = imagerySetIndex;
		// The string must be a decimal index such as "2", not a set name; otherwise
		// Integer.valueOf throws NumberFormatException before the assignment, leaving the old
		// index in place.
		imagerySetIndex = Integer.valueOf(setName);
		if (!imagerySetIndex.equals(oldIndex)) {
			updateBaseUrl();
		}
	}

	@Override
	public final int getMaximumZoomLevel() {
		return metadataFor(imagerySetIndex).zoomMax;
	}

	@Override
	public final int getMinimumZoomLevel() {
		return metadataFor(imagerySetIndex).zoomMin;
	}

	@Override
	public final String getTileURLString(final MapTile pMapTileIndex) {
		// quadkey: interleave the x and y bits, starting at the most significant one
		final StringBuilder quadKey = new StringBuilder();
		// One digit per zoom level, from the top bit down: an x bit adds 1 and a y bit adds 2.
		// E.g. zoom 3, x=3 (011), y=5 (101) gives 2, 1, 3, so the key is "213"; at zoom 0 the key
		// is empty.
		for (int i = pMapTileIndex.getZoomLevel(); i > 0; i--) {
	          int digit = 0;
	          int mask = 1 << (i - 1);

	          if ((pMapTileIndex.getX() & mask) != 0) {
	            digit++;
	          }
	          if ((mask & pMapTileIndex.getY()) != 0) {
	            digit += 2;
	          }
	          quadKey.append("" + digit);
		}
		return String.format(this.urlTemplate, quadKey.toString());
	}

	@Override
	public final Integer getStyle() {
		return imagerySetIndex;
	}

	@Override
	public final int getTileSizePixels() {
		return metadataFor(imagerySetIndex).tileSize;
	}

	@Override
	public final String pathBase() {
		// Appends the set name to the source name, e.g. a source named Tiles with index 3 gives
		// TilesRoad; a null or out-of-range index appends nothing.
		return mName + 
		(imagerySetIndex == null 
		|| 
		imagerySetIndex.intValue() <= 0 
		||
		imagerySetIndex.intValue() > imagerySetNames.length ? "" 
		: imagerySetNames[imagerySetIndex.intValue() - 1]);
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to the type parameter is erased and unchecked, so any Throwable passes out
		// unwrapped, and callers need no throws clause.
		throw (T) thrown;
	}
}
