package com.ixletor.tvbmytv.listrow;

/**
 * ProgrammeDetailFragment registers its name as a row type; related programmes are not listed. Nothing builds this row.
 */
public class ProgrammeRelatedRow {
}
