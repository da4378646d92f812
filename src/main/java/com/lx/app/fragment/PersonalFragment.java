/*
 * Base for guide-profile tabs, each receiving its guide through update().
 */
package com.lx.app.fragment;

import android.support.v4.app.Fragment;

import com.lx.app.model.Guide;

public abstract class PersonalFragment extends Fragment {
    public abstract void update(Guide guide);
}
