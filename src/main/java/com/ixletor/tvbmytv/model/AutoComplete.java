package com.ixletor.tvbmytv.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/** Search suggestions; each entry has a "name". */
public class AutoComplete implements Serializable {

	public ArrayList<Map> cast;
	public ArrayList<Map> programme;
}
