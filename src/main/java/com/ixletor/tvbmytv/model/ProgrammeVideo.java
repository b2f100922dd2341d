package com.ixletor.tvbmytv.model;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * One language entry of an episode (from "episode_infos"), or a clip. resource_containers holds
 * {"videos": [{"id": .., "duration": seconds}]}.
 */
public class ProgrammeVideo implements Serializable {

	public int id;
	public int episode_id;
	public int episode_number;
	/** The episode label, e.g. "12". */
	public String episode;
	/** "tc", "sc" or "en". */
	public String language;
	public String title;
	public String synopsis;
	public String expire_at;
	public boolean is_trailer;
	public ArrayList<ProgrammePhoto> video_image;
	public ArrayList<Map> resource_containers;

	/** "Episode 12" from the episode label, or "" when there is none. */
	public String getEpisodeNumberDisplay() {
		if (episode == null || episode.length() == 0) return "";
		return String.format(App.me.getString(R.string.TXT_Episode), episode);
	}

	/** URL of the video image in the given size ("ori", "200"), or "". */
	public String getImage(String size) {
		return ProgrammePhoto.getUrl(video_image, size);
	}

	/** Duration in ms of the first video of the first resource container, 0 when unknown. */
	public long getVideoDuration() {
		try {
			Map video = (Map) ((ArrayList) resource_containers.get(0).get("videos")).get(0);
			return (long) (Double.parseDouble(video.get("duration").toString()) * 1000);
		} catch (Exception e) {
			return 0;
		}
	}
}
