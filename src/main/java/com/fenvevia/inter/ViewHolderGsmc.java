/*
 * Caches a row's two text views so getView avoids repeated lookups.
 */
package com.fenvevia.inter;

import android.widget.TextView;

public class ViewHolderGsmc {
	public TextView gsmc, address;

}
