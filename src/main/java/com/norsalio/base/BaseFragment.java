/*
 * Empty android.app.Fragment subclass used as a base, with the NewApi lint warning suppressed.
 */
package com.norsalio.base;

import android.annotation.SuppressLint;
import android.app.Fragment;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment {

}
