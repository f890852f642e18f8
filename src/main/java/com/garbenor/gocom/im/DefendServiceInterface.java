/*
 * Stub turns an implementation into its own Binder by returning itself from asBinder. It adds no
 * transaction handling, leaving startService and stopService to the implementing class.
 */
package com.garbenor.gocom.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What DefendService offers to whoever binds it: start or stop the IM service.
 */
public interface DefendServiceInterface extends IInterface {

	void startService() throws RemoteException;

	void stopService() throws RemoteException;

	abstract class Stub extends Binder implements DefendServiceInterface {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
