/*
 * Caches a friend row's name label and checkbox for reuse in getView.
 */
package com.fenvevia.inter;

import android.widget.CheckBox;
import android.widget.TextView;

public class ViewHolderFriend {

	public TextView f_name_tv;
	public CheckBox f_ischeck_cb;
}
