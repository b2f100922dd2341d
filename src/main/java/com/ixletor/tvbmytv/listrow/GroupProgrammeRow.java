package com.ixletor.tvbmytv.listrow;

/**
 * SearchFragment registers its name as a row type; programme results are shown by other rows. Nothing builds this row.
 */
public class GroupProgrammeRow {
}
