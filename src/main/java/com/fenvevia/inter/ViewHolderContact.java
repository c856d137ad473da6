/*
 * Caches a row's three text views and its checkbox across getView calls.
 */
package com.fenvevia.inter;

import android.widget.CheckBox;
import android.widget.TextView;

public class ViewHolderContact {
	
	   public TextView contact_name_tv, contact_phone_tv,contact_tag;
	   public CheckBox contact_ischeck_cb;
}
