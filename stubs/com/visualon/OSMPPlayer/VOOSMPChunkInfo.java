// Stand-in for the VisualOn OSMP+ SDK's VOOSMPChunkInfo: the chunk data sent with a DRM warning event.
package com.visualon.OSMPPlayer;

public class VOOSMPChunkInfo {
	private int errorCode;

	public int getErrorCode() {
		return errorCode;
	}
}
