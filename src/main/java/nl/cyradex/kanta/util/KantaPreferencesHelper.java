/*
 * Gives typed read and write access to three boolean flags kept in a private SharedPreferences
 * file, through the AndroidAnnotations helper base classes. Getters read a key with its default,
 * and edit() returns an editor whose methods write the same keys, so the key strings must match on
 * both sides. The file name comes from the Context's class, so helpers built from different
 * Context classes read different files.
 */
package nl.cyradex.kanta.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class KantaPreferencesHelper extends SharedPreferencesHelper {

	public KantaPreferencesHelper(Context context) {
		// Mode 0 is MODE_PRIVATE.
		super(context.getSharedPreferences(getPrefsName(context) + "_KantaSharedPreferences", 0));
	}

	public KantaPreferencesEditor edit() {
		return new KantaPreferencesEditor(getSharedPreferences());
	}

	/**
	 * Strips the package name and the dot after it when the class name starts with them. Example:
	 * package a.b with class a.b.ui.Main gives ui.Main, while a class outside the package keeps
	 * its full name.
	 */
	private static String getPrefsName(Context context) {
		String packageName = context.getPackageName();
		String className = context.getClass().getName();
		int packageNameLength = packageName.length();
		if (!className.startsWith(packageName) || className.length() <= packageNameLength || className.charAt(packageNameLength) != '.') {
			return className;
		}
		return className.substring(packageNameLength + 1);
	}

	public BooleanPrefField getMetaChannelShouldBeRemoved() {
		return booleanField("metaChannelShouldBeRemoved",true);
	}

	public BooleanPrefField getContactsShouldBeAddedToMetaChannel() {
		return booleanField("contactsShouldBeAddedToMetaChannel",true);
	}

	public BooleanPrefField getFixMetaChannelAfterContactReset() {
		return booleanField("fixMetaChannelAfterContactReset",false);
	}

	public final static class KantaPreferencesEditor
			extends EditorHelper<KantaPreferencesEditor> {

		KantaPreferencesEditor(SharedPreferences sharedPreferences) {
			super(sharedPreferences);
		}

		public BooleanPrefEditorField<KantaPreferencesEditor> metaChannelShouldBeRemoved() {
			return booleanField("metaChannelShouldBeRemoved");
		}

		public BooleanPrefEditorField<KantaPreferencesEditor> contactsShouldBeAddedToMetaChannel() {
			return booleanField("contactsShouldBeAddedToMetaChannel");
		}

		public BooleanPrefEditorField<KantaPreferencesEditor> fixMetaChannelAfterContactReset() {
			return booleanField("fixMetaChannelAfterContactReset");
		}
	}
}
