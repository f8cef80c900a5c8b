/*
 * Declares native bindings for a signalling connection, loading the a4xsignal library when the
 * class is first used. init returns a long session that connect, send, setListener and close all
 * take as their first argument.
 */
package com.a4x.player.internal;

public class A4xSignal {
	public enum SignalConnState {
		SIGNAL_IDLE, SIGNAL_CONNECTING, SIGNAL_VERIFY_CERTS, SIGNAL_CONNECTED, SIGNAL_DISCONNECT, SIGNAL_RECONNECTING, SIGNAL_RELEASING, SIGNAL_CLOSED
	}

	public interface SignalListener {

	}

	static {
		System.loadLibrary("a4xsignal");
	}

	public static native void close(long session);

	public static native int connect(long session);

	public static native long init(String serverAddress, String cafileName, int connTimeoutSec, String clientID, int logLevel);

	public static native int send(long session, byte[] data, int offset, boolean isPriority);

	public static native void setListener(long session, SignalListener listener);

	public static native void setLogLevel(int logLevel, String staticFunc);

}
