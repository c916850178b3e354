package com.tencent.wns.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A remote interface for Service's callback
 */
public interface IRemoteCallback extends IInterface {
	/** 
	 * This function is executed by the Service
	 * 
	 * @param data Response data will be stored in this bundle 
	 */
	public void onRemoteCallback(Bundle data) throws RemoteException;

	/** Local-side IPC implementation stub class. */
	abstract class Stub extends Binder implements IRemoteCallback {

		private static final String DESCRIPTOR = "com.tencent.wns.ipc.IRemoteCallback";

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			// Registers this object so queryLocalInterface returns it for callers in the same
			// process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.tencent.wns.ipc.IRemoteCallback
		 * interface, generating a proxy if needed.
		 */
		public static IRemoteCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A binder in the same process returns the stub itself and skips the Parcel round
			// trip. Remote binders get a Proxy.
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IRemoteCallback))) {
				return ((IRemoteCallback) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onRemoteCallback: {
				// Fails the call when the token written by the Proxy does not match DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				Bundle _arg0;
				// A leading int marks presence: 0 means a null Bundle, matching the Proxy's
				// encoding.
				if ((0 != data.readInt())) {
					_arg0 = Bundle.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.onRemoteCallback(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		static final int TRANSACTION_onRemoteCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);

		/** Proxy class */
		private static class Proxy implements IRemoteCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return Stub.DESCRIPTOR;
			}

			/**
			 * This function is a blocking function
			 * <p>
			 * 
			 */
			public void onRemoteCallback(Bundle data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					if (data != null) {
						_data.writeInt(1);
						data.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}

					// Flags 0 make the call synchronous, so it blocks until the remote side
					// returns.
					mRemote.transact(Stub.TRANSACTION_onRemoteCallback, _data,
							_reply, 0);
					// Rethrows any exception the remote side wrote into the reply.
					_reply.readException();

				} finally {
					// Both parcels are recycled even if transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}

	}
}
