package com.dorlelio.eniseilib.fragment;

import android.support.v4.app.Fragment;

/**
 * Base for tab fragments that refresh themselves from a text value.
 */
public abstract class AbsTabFragment extends Fragment {

    public abstract void update(String text);
}
