// Stand-in for the VisualOn OSMP+ SDK's VOOSMPOpenParam: the decoder flags given to open().
package com.visualon.OSMPPlayer;

public class VOOSMPOpenParam {
	private int decoderType;

	public void setDecoderType(int decoderType) {
		this.decoderType = decoderType;
	}
}
