package com.ixletor.tvbmytv.model;

import java.io.Serializable;

/** A person of a programme's cast; only used as a list element type. */
public class ProgrammeHuman implements Serializable {
}
