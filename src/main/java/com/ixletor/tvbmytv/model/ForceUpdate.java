package com.ixletor.tvbmytv.model;

import java.io.Serializable;

/** A required app update. */
public class ForceUpdate implements Serializable {

	public String message;
}
