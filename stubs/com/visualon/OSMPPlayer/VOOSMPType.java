// Stand-in for the VisualOn OSMP+ SDK's VOOSMPType (a closed, native renderer SDK that no registry serves):
// the enums VisualOnVideoPlayerWrapper uses.
package com.visualon.OSMPPlayer;

public class VOOSMPType {

	public enum VO_OSMP_RETURN_CODE { VO_OSMP_ERR_NONE, VO_OSMP_ERR_STATE }

	public enum VO_OSMP_PLAYER_ENGINE { VO_OSMP_VOME2_PLAYER }

	public enum VO_OSMP_DECODER_TYPE {
		VO_OSMP_DEC_VIDEO_SW(1), VO_OSMP_DEC_AUDIO_SW(2), VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED(4);

		private final int value;

		VO_OSMP_DECODER_TYPE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum VO_OSMP_HORIZONTAL { VO_OSMP_CENTER }

	public enum VO_OSMP_VERTICAL { VO_OSMP_BOTTOM }

	public enum VO_OSMP_RENDER_TYPE { VO_OSMP_RENDER_TYPE_NATIVE_WINDOW }

	public enum VO_OSMP_SRC_FLAG { VO_OSMP_FLAG_SRC_OPEN_ASYNC }

	public enum VO_OSMP_SRC_FORMAT { VO_OSMP_SRC_AUTO_DETECT }
}
