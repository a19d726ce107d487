/*
 * Declares the three boolean preferences and their defaults; KantaPreferencesHelper uses the same
 * keys and defaults.
 */
package nl.cyradex.kanta.util;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface KantaSharedPreferences {

	@DefaultBoolean(true)
	boolean metaChannelShouldBeRemoved();

	@DefaultBoolean(true)
	boolean contactsShouldBeAddedToMetaChannel();

	@DefaultBoolean(false)
	boolean fixMetaChannelAfterContactReset();
}
