package com.selvetec.tiles;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the JSON answer of the Bing REST Imagery/Metadata request into ImageryMetadata
 * (resourceSets[0].resources[0]: imageUrl, imageUrlSubdomains, zoomMin, zoomMax, imageWidth).
 * The {subdomain}, {quadkey} and {culture} slots of imageUrl become %s, %s, %s.
 */
final class ImageryMetadataParser {
	private ImageryMetadataParser() {
	}

	static ImageryMetadata parse(String json) throws Exception {
		JSONObject root = new JSONObject(json);
		JSONObject resource = root.getJSONArray("resourceSets").getJSONObject(0).getJSONArray("resources").getJSONObject(0);
		ImageryMetadata md = new ImageryMetadata();
		md.imageUrl = resource.getString("imageUrl").replace("{subdomain}", "%s").replace("{quadkey}", "%s").replace("{culture}", "%s");
		JSONArray subdomains = resource.optJSONArray("imageUrlSubdomains");
		if (subdomains != null) {
			md.subdomains = new String[subdomains.length()];
			for (int i = 0; i < subdomains.length(); i++)
				md.subdomains[i] = subdomains.getString(i);
		}
		md.zoomMin = resource.optInt("zoomMin", 1);
		md.zoomMax = resource.optInt("zoomMax", 19);
		md.tileSize = resource.optInt("imageWidth", 256);
		return md;
	}
}
