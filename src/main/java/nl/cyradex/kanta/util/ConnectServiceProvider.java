/*
 * Returns the KantaConnectService held by the static connection on KantaApplication, with no
 * checks of its own.
 */
package nl.cyradex.kanta.util;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.KantaConnectService;

public class ConnectServiceProvider
{
	public static KantaConnectService getConnectService()
	{
		KantaConnectService service = KantaApplication.connectServiceConnection.getService();

		return service;
	}
}
