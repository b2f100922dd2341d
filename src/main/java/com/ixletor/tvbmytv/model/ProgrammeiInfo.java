package com.ixletor.tvbmytv.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/** An i-info entry of a programme: type "address", "song" or "recipe". */
public class ProgrammeiInfo implements Serializable {

	public String type;
	public ArrayList<Map<String, String>> item;
}
