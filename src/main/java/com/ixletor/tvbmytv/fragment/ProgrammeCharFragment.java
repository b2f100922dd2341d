package com.ixletor.tvbmytv.fragment;

/**
 * The fragment ProgrammeCharActivity hosts. Nothing in the app starts that activity or gives
 * this screen any content.
 */
public class ProgrammeCharFragment extends TVBFragment {
}
