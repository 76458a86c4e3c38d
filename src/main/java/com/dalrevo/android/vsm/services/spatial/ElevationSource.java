/*
 * Holds the geo server URI and source name that ElevationRepository uses to look up a source's
 * metadata.
 */
package com.dalrevo.android.vsm.services.spatial;

public class ElevationSource {

	private String geoServerUri;
	private String name;
	
	public String getGeoServerUri() {
		return geoServerUri;
	}
	
	public String getName() {
		return name;
	}
	
	public ElevationSource(String geoServerUri, String name) {
		this.geoServerUri = geoServerUri;
		this.name = name;		
	}
}
