/*
 * Caches a group row's single name label so getView skips lookups.
 */
package com.fenvevia.inter;

import android.widget.TextView;

public class ViewHolderGroup {
	public TextView group_name_tv;
}
