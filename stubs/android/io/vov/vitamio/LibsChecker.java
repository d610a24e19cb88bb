/*
 * Stand-in for the Vitamio player library (a renderer with native decoders that no registry
 * serves): only the members this app calls. The stand-in needs no native libraries.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	/** The stand-in plays through Android's own player, so its libraries are always ready. */
	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
