/*
 * Base ServiceConnection that unwraps KantaConnectService from its local binder, caches it and
 * passes it to the subclass's onServiceBound. The cache is cleared on disconnect, so getService
 * returns null until the next connection.
 */
package nl.cyradex.kanta.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import nl.cyradex.kanta.KantaConnectService;

/**
 * Base class for service connection
 */
public abstract class KantaServiceConnection implements ServiceConnection {

	private KantaConnectService service;
	abstract public void onServiceBound(KantaConnectService service);

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		service = ((KantaConnectService.LocalBinder) iBinder).getService();
		onServiceBound(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
        Log.d("KANTA-CONNECT", "Service disconnected");
        service = null;
	}
	
	public KantaConnectService getService() {
		return service;
	}
}
