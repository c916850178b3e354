/*
 * Defines the calls a client process makes to the service and the binder plumbing that carries
 * them. On the client, Stub.asInterface gives either the local stub or a Proxy. Each Proxy method
 * writes the interface token and its arguments into a Parcel in a fixed order, sends them under
 * one TRANSACTION_ code, then reads back an exception marker and the result. On the service side,
 * Stub.onTransact switches on that code, checks the token and reads the arguments in the same
 * order. It then calls the implementation and writes the marker and result. Nullable Bundles and
 * tickets travel as a presence int followed by the object.
 */
package com.tencent.wns.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.B2Ticket;

import java.util.Map;

/**
 * The remote interface of the WNS service (com.tencent.wns.service.WnsMain), written like the
 * AIDL output of IRemoteCallback: the service implements {@link Stub}, and the client gets a
 * {@link Stub.Proxy} (or the stub itself in the same process) from {@link Stub#asInterface}.
 * Maps cross the binder with Parcel.writeMap, so their keys and values must be types a Parcel
 * can write (String, boxed numbers, Parcelable, Serializable, Map, List).
 */
@SuppressWarnings("rawtypes")
public interface IWnsService extends IInterface {

	/**
	 * Runs command cmd (1 auth, 2 register, 3 state pass, 4 login, 5 transfer, 6 logout, 7 reg gid, 8 report log,
	 * 9 anonymous transfer, 10 upload file) with the RemoteData args in the Bundle; results come back
	 * through callback as RemoteData result Bundles.
	 */
	public int invoke(int cmd, Bundle args, IRemoteCallback callback) throws RemoteException;

	/**
	 * True while the service is alive.
	 */
	public boolean ping() throws RemoteException;

	/**
	 * The A2 ticket of an account, or null.
	 */
	public A2Ticket getA2Ticket(String nameAccount) throws RemoteException;

	/**
	 * AccountInfo -> A2Ticket for the given accounts (a HashMap).
	 */
	public Map getA2TicketList(String[] nameAccounts) throws RemoteException;

	/**
	 * The B2 ticket of a uin, or null.
	 */
	public B2Ticket getB2Ticket(long uin) throws RemoteException;

	/**
	 * The config center values: section -> (key -> value).
	 */
	public Map getConfig() throws RemoteException;

	/**
	 * uin (Long) -> name account (String) of the logged-in accounts.
	 */
	public Map getLoginedAccounts() throws RemoteException;

	/**
	 * The state of the session with the access server.
	 */
	public int getServerState() throws RemoteException;

	/**
	 * Information the service has under key, e.g. "wns.net.info" -> {"net.type": Integer}.
	 */
	public Map getServiceInfos(String key) throws RemoteException;

	/**
	 * Registers the client ("ipc.client.info" Client, "ipc.client.notifier" Messenger,
	 * "ipc.client.proc_name"); returns the service's pid.
	 */
	public int setClientInfo(Bundle info) throws RemoteException;

	/**
	 * Extra structured settings, e.g. "ipc.server.info" -> CustomizeServer.
	 */
	public void setExtraInfos(String key, Bundle value) throws RemoteException;

	/**
	 * Extra string settings ("idle.timespan", "suicide.enabled", "guest.postfix", ...).
	 */
	public void setExtraParams(String key, String value) throws RemoteException;

	/**
	 * Puts valueKey=value into the in-memory map named key.
	 */
	public void setExtraParamsMemKV(String key, String valueKey, String value) throws RemoteException;

	/**
	 * Switches guest mode of an account.
	 */
	public void setGuestMode(long uin, boolean guestMode) throws RemoteException;

	/**
	 * Changes the push registration of an account.
	 */
	public void setPushState(long uin, boolean logout, int loginType) throws RemoteException;

	/**
	 * Sets a timer the service fires to the client's push service.
	 */
	public boolean setTimer(String id, long start, long end, boolean allowInBackground) throws RemoteException;

	/**
	 * Removes a timer (an id ending in '*' matches by prefix).
	 */
	public boolean removeTimer(String id) throws RemoteException;

	/**
	 * True when the timer exists (an id ending in '*' matches by prefix).
	 */
	public boolean checkTimer(String id) throws RemoteException;

	/**
	 * Registers the Xiaomi push id of an account.
	 */
	public boolean setXiaoMiId(long uin, String xiaomiId) throws RemoteException;

	/**
	 * Registers the Huawei push token of an account.
	 */
	public boolean setHuaweiId(long uin, String huaweiId) throws RemoteException;

	/**
	 * Acknowledges a push the client handled.
	 */
	public void ackPush(long uin, long pushId) throws RemoteException;

	/** Local-side IPC implementation stub class. */
	abstract class Stub extends Binder implements IWnsService {

		/**
		 * Token written by every Proxy call and checked by enforceInterface. It is also the key
		 * that attachInterface registers and queryLocalInterface looks up, so all three uses must
		 * agree.
		 */
		private static final String DESCRIPTOR = "com.tencent.wns.ipc.IWnsService";

		public Stub() {
			// Registers this stub under DESCRIPTOR so queryLocalInterface in the same process
			// finds it.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IWnsService interface, generating a proxy if needed.
		 */
		public static IWnsService asInterface(IBinder obj) {
			// A null binder yields null rather than a Proxy, so callers must check the result.
			if ((obj == null)) {
				return null;
			}
			// A binder in the same process returns the stub itself and skips the Parcel round trip.
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			// The instanceof check keeps a local interface of another type, registered under the
			// same descriptor, from being cast.
			if (((iin != null) && (iin instanceof IWnsService))) {
				return ((IWnsService) iin);
			}
			// Any other binder is treated as remote, so its calls go through the Proxy and cross
			// processes.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			// The stub is its own binder; the Proxy instead returns the remote binder it wraps.
			return this;
		}

		/**
		 * Writes a presence int (0 = null) and then the object, the encoding both sides read back.
		 */
		static void writeParcelable(Parcel parcel, Parcelable value) {
			// Readers test this int with 0 != readInt() before calling CREATOR.createFromParcel,
			// so writing the object without it would shift every later field.
			if (value != null) {
				parcel.writeInt(1);
				value.writeToParcel(parcel, 0);
			} else {
				parcel.writeInt(0);
			}
		}

		/**
		 * Each case reads arguments in exactly the order its Proxy method wrote them, and answers
		 * with writeNoException followed by any result.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers a descriptor query without the enforceInterface check, since no token comes
			// with it.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_invoke: {
				// enforceInterface throws a SecurityException when the caller's token is not
				// DESCRIPTOR, so nothing is read or called.
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				// Presence int first; 0 means the caller passed a null Bundle.
				Bundle _arg1 = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
				// The callback arrives as a binder and is wrapped so the service can call back
				// into the client.
				IRemoteCallback _arg2 = IRemoteCallback.Stub.asInterface(data.readStrongBinder());
				int _result = this.invoke(_arg0, _arg1, _arg2);
				// The exception marker must come before the result, because the Proxy calls
				// readException before reading the int.
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_ping: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.ping();
				reply.writeNoException();
				// Booleans cross as ints, 1 for true and 0 for false; the Proxy treats any
				// non-zero value as true.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getA2Ticket: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				A2Ticket _result = this.getA2Ticket(_arg0);
				reply.writeNoException();
				// A null ticket is written as a single 0, which the Proxy turns back into null.
				writeParcelable(reply, _result);
				return true;
			}
			case TRANSACTION_getA2TicketList: {
				data.enforceInterface(DESCRIPTOR);
				// createStringArray rebuilds the array written by writeStringArray, and a null
				// array comes back as null.
				String[] _arg0 = data.createStringArray();
				Map _result = this.getA2TicketList(_arg0);
				reply.writeNoException();
				// The map is written entry by entry, and the Proxy reads it back as a HashMap.
				reply.writeMap(_result);
				return true;
			}
			case TRANSACTION_getB2Ticket: {
				data.enforceInterface(DESCRIPTOR);
				// Read as a long to match the Proxy's writeLong.
				long _arg0 = data.readLong();
				B2Ticket _result = this.getB2Ticket(_arg0);
				reply.writeNoException();
				writeParcelable(reply, _result);
				return true;
			}
			case TRANSACTION_getConfig: {
				data.enforceInterface(DESCRIPTOR);
				Map _result = this.getConfig();
				reply.writeNoException();
				reply.writeMap(_result);
				return true;
			}
			case TRANSACTION_getLoginedAccounts: {
				data.enforceInterface(DESCRIPTOR);
				Map _result = this.getLoginedAccounts();
				reply.writeNoException();
				reply.writeMap(_result);
				return true;
			}
			case TRANSACTION_getServerState: {
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getServerState();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_getServiceInfos: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				Map _result = this.getServiceInfos(_arg0);
				reply.writeNoException();
				reply.writeMap(_result);
				return true;
			}
			case TRANSACTION_setClientInfo: {
				data.enforceInterface(DESCRIPTOR);
				// Same presence-int decoding as the Bundle in invoke.
				Bundle _arg0 = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
				int _result = this.setClientInfo(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setExtraInfos: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				Bundle _arg1 = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
				// Void calls still write the exception marker, so the Proxy can rethrow errors
				// raised here.
				this.setExtraInfos(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setExtraParams: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				this.setExtraParams(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setExtraParamsMemKV: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				this.setExtraParamsMemKV(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setGuestMode: {
				data.enforceInterface(DESCRIPTOR);
				long _arg0 = data.readLong();
				// Any non-zero int reads as true.
				boolean _arg1 = (0 != data.readInt());
				this.setGuestMode(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setPushState: {
				data.enforceInterface(DESCRIPTOR);
				long _arg0 = data.readLong();
				boolean _arg1 = (0 != data.readInt());
				// loginType follows the logout flag, in the order the Proxy writes them.
				int _arg2 = data.readInt();
				this.setPushState(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setTimer: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				long _arg1 = data.readLong();
				long _arg2 = data.readLong();
				// Four arguments in order: id, start, end, then the background flag as an int.
				boolean _arg3 = (0 != data.readInt());
				boolean _result = this.setTimer(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_removeTimer: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				boolean _result = this.removeTimer(_arg0);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_checkTimer: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				boolean _result = this.checkTimer(_arg0);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setXiaoMiId: {
				data.enforceInterface(DESCRIPTOR);
				long _arg0 = data.readLong();
				String _arg1 = data.readString();
				boolean _result = this.setXiaoMiId(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setHuaweiId: {
				data.enforceInterface(DESCRIPTOR);
				long _arg0 = data.readLong();
				String _arg1 = data.readString();
				boolean _result = this.setHuaweiId(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_ackPush: {
				data.enforceInterface(DESCRIPTOR);
				// Two longs, uin first and then pushId; the two are told apart only by their
				// order.
				long _arg0 = data.readLong();
				long _arg1 = data.readLong();
				this.ackPush(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION by position. Both the Proxy and onTransact
		 * use these constants, so adding a call in the middle renumbers every later one, and both
		 * sides must change together.
		 */
		static final int TRANSACTION_invoke = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_ping = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getA2Ticket = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getA2TicketList = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_getB2Ticket = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_getConfig = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_getLoginedAccounts = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_getServerState = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_getServiceInfos = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_setClientInfo = (IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_setExtraInfos = (IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_setExtraParams = (IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_setExtraParamsMemKV = (IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_setGuestMode = (IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_setPushState = (IBinder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_setTimer = (IBinder.FIRST_CALL_TRANSACTION + 15);
		static final int TRANSACTION_removeTimer = (IBinder.FIRST_CALL_TRANSACTION + 16);
		static final int TRANSACTION_checkTimer = (IBinder.FIRST_CALL_TRANSACTION + 17);
		static final int TRANSACTION_setXiaoMiId = (IBinder.FIRST_CALL_TRANSACTION + 18);
		static final int TRANSACTION_setHuaweiId = (IBinder.FIRST_CALL_TRANSACTION + 19);
		static final int TRANSACTION_ackPush = (IBinder.FIRST_CALL_TRANSACTION + 20);

		/** Proxy class */
		private static class Proxy implements IWnsService {
			/**
			 * The service's binder; every call transacts on it.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				// Kept as given. Once the remote process is dead, transact throws
				// DeadObjectException, which is a RemoteException.
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				// Returns the wrapped binder, which is what writeStrongBinder or another
				// asInterface call needs.
				return mRemote;
			}

			/**
			 * Not part of IWnsService; it returns the same token the calls write.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public int invoke(int cmd, Bundle args, IRemoteCallback callback) throws RemoteException {
				// Both Parcels come from the pool and go back in finally, even when transact or
				// readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(cmd);
					// args may be null, in which case writeParcelable writes just 0.
					writeParcelable(_data, args);
					// A null callback is sent as a null binder.
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					// Flag 0 makes a blocking two-way call: the thread waits until onTransact has
					// filled _reply.
					mRemote.transact(TRANSACTION_invoke, _data, _reply, 0);
					// Rethrows an exception the service side wrote into the reply; otherwise it
					// leaves the read position at the result.
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean ping() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// ping sends only the token and reads back one int.
					mRemote.transact(TRANSACTION_ping, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public A2Ticket getA2Ticket(String nameAccount) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				A2Ticket _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(nameAccount);
					mRemote.transact(TRANSACTION_getA2Ticket, _data, _reply, 0);
					_reply.readException();
					// Mirror of writeParcelable: 0 gives null, anything else is read by
					// A2Ticket.CREATOR.
					_result = (0 != _reply.readInt()) ? A2Ticket.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public Map getA2TicketList(String[] nameAccounts) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				Map _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStringArray(nameAccounts);
					mRemote.transact(TRANSACTION_getA2TicketList, _data, _reply, 0);
					_reply.readException();
					// The interface's class loader loads Parcelable or Serializable values in the
					// map, such as tickets, and the result is a HashMap.
					_result = _reply.readHashMap(IWnsService.class.getClassLoader());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public B2Ticket getB2Ticket(long uin) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				B2Ticket _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(uin);
					mRemote.transact(TRANSACTION_getB2Ticket, _data, _reply, 0);
					_reply.readException();
					// Same presence check as getA2Ticket, with B2Ticket.CREATOR.
					_result = (0 != _reply.readInt()) ? B2Ticket.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public Map getConfig() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				Map _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getConfig, _data, _reply, 0);
					_reply.readException();
					// Sections come back as nested maps, read with the same class loader.
					_result = _reply.readHashMap(IWnsService.class.getClassLoader());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public Map getLoginedAccounts() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				Map _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getLoginedAccounts, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readHashMap(IWnsService.class.getClassLoader());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int getServerState() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// No arguments: only the token is written and one int is read back.
					mRemote.transact(TRANSACTION_getServerState, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public Map getServiceInfos(String key) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				Map _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					mRemote.transact(TRANSACTION_getServiceInfos, _data, _reply, 0);
					_reply.readException();
					// A null key crosses as null.
					_result = _reply.readHashMap(IWnsService.class.getClassLoader());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int setClientInfo(Bundle info) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Carries the client's registration entries; a null Bundle sends just 0.
					writeParcelable(_data, info);
					mRemote.transact(TRANSACTION_setClientInfo, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void setExtraInfos(String key, Bundle value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					// A null value Bundle arrives as null on the service side.
					writeParcelable(_data, value);
					mRemote.transact(TRANSACTION_setExtraInfos, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setExtraParams(String key, String value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeString(value);
					mRemote.transact(TRANSACTION_setExtraParams, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setExtraParamsMemKV(String key, String valueKey, String value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeString(valueKey);
					// Three strings in order key, valueKey, value, which onTransact reads back as
					// _arg0 to _arg2.
					_data.writeString(value);
					mRemote.transact(TRANSACTION_setExtraParamsMemKV, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setGuestMode(long uin, boolean guestMode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(uin);
					// guestMode crosses as 1 or 0.
					_data.writeInt(guestMode ? 1 : 0);
					mRemote.transact(TRANSACTION_setGuestMode, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setPushState(long uin, boolean logout, int loginType) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(uin);
					// The logout flag is written as an int before loginType.
					_data.writeInt(logout ? 1 : 0);
					_data.writeInt(loginType);
					mRemote.transact(TRANSACTION_setPushState, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean setTimer(String id, long start, long end, boolean allowInBackground) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(id);
					_data.writeLong(start);
					_data.writeLong(end);
					// allowInBackground goes last, as an int.
					_data.writeInt(allowInBackground ? 1 : 0);
					mRemote.transact(TRANSACTION_setTimer, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean removeTimer(String id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(id);
					mRemote.transact(TRANSACTION_removeTimer, _data, _reply, 0);
					_reply.readException();
					// The answer is read as an int, and any non-zero value means true.
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean checkTimer(String id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(id);
					mRemote.transact(TRANSACTION_checkTimer, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean setXiaoMiId(long uin, String xiaomiId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(uin);
					// A null id crosses as null; how that is treated depends on the service
					// implementation.
					_data.writeString(xiaomiId);
					mRemote.transact(TRANSACTION_setXiaoMiId, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean setHuaweiId(long uin, String huaweiId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(uin);
					_data.writeString(huaweiId);
					mRemote.transact(TRANSACTION_setHuaweiId, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void ackPush(long uin, long pushId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(uin);
					_data.writeLong(pushId);
					mRemote.transact(TRANSACTION_ackPush, _data, _reply, 0);
					// No result follows the exception marker, so nothing else is read.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
