package com.ixletor.tvbmytv.listrow;

/**
 * Only its name is registered as a row type (HomeFragment, SearchFragment); nothing builds one.
 */
public class ProgrammeTwoRow {
}
