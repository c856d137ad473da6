/*
 * Caches a suggestion row's single text view so getView skips lookups.
 */
package com.fenvevia.inter;

import android.widget.TextView;

public class ViewHolderSug {
	public TextView stressName;
}
