package com.oblania.activity.info;

/**
 * Implemented by the activity hosting the info fragments, giving them access to it.
 */
public interface FragmentCallback {

    Activity_Info getActivity();
}
