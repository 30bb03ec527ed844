package com.selvetec.tiles;

/**
 * Imagery metadata of one Bing imagery set (REST Imagery/Metadata answer): the image URL template
 * with its subdomain, quadkey and culture slots, the subdomains, zoom range and tile size.
 */
final class ImageryMetadata {
	String imageUrl = "";
	String[] subdomains = null;
	int zoomMin = 1;
	int zoomMax = 19;
	int tileSize = 256;
	private int subdomainIndex = 0;

	/** The subdomains in turn, or null when the set has none. */
	synchronized String getSubdomain() {
		if (subdomains == null || subdomains.length == 0)
			return null;
		String s = subdomains[subdomainIndex];
		subdomainIndex = (subdomainIndex + 1) % subdomains.length;
		return s;
	}
}
