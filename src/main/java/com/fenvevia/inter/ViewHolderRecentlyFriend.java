/*
 * Caches a row's three text views and checkbox for reuse in getView.
 */
package com.fenvevia.inter;

import android.widget.CheckBox;
import android.widget.TextView;

public class ViewHolderRecentlyFriend {
	public TextView xm, sj,dz;
	public CheckBox isCheckBox;
}
