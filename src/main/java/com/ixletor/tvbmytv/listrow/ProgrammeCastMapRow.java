package com.ixletor.tvbmytv.listrow;

/**
 * ProgrammeDetailMoreFragment registers its name as a row type; the cast map itself is shown in an overlay, never in a row. Nothing builds this row.
 */
public class ProgrammeCastMapRow {
}
