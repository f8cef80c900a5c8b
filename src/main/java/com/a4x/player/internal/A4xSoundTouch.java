/*
 * Wraps a native audio processor for tempo, speed and pitch changes, loading the A4xSoundTouch
 * library when the class is first used. The constructor creates one native instance, and each
 * public method forwards to it through nativeHandle. Buffered audio goes in through processAudio
 * and comes back out through getProcessedAudio. close frees the instance.
 */
package com.a4x.player.internal;

import java.nio.ByteBuffer;

public final class A4xSoundTouch {
	static {
		System.loadLibrary("A4xSoundTouch");
	}

	public static final native String getVersionString();

	public static final native String getErrorString();

	// Handle of the native instance, 0 once closed
	long nativeHandle = 0;

	public A4xSoundTouch() {
		nativeHandle = newInstance();
	}

	public void setAudioParam(int rate, int channel, int bit, String encode) {
		setAudioInfo(nativeHandle, rate, channel, bit, encode);
	}

	/**
	 * This calls the private native overload, which the extra long handle argument selects, and
	 * not itself; setTempo and setPitchSemiTones work the same way.
	 */
	public void setSpeed(float newTempo) {
		setSpeed(nativeHandle, newTempo);
	}

	public void setTempo(float newTempo) {
		setTempo(nativeHandle, newTempo);
	}

	public void setPitchSemiTones(float newTune) {
		setPitchSemiTones(nativeHandle, newTune);
	}

	private final native int processAudioData(long handle, ByteBuffer buffer,
			int nbBytesPerSample);

	private final native int getProcessedAudio(long handle, ByteBuffer buffer,
			int maxSamples);

	private static final native long newInstance();

	private final native int processFile(long handle, String inputFileName,
			String outputFileName);

	private final native void setAudioInfo(long handle, int rate, int channel,
			int bit, String encode);

	private final native void setSpeed(long handle, float newTempo);

	private final native void setTempo(long handle, float newTempo);

	private final native void setPitchSemiTones(long handle, float newTune);

	private final native void deleteInstance(long handle);

	/**
	 * Processes a file from disk and writes the output to another file on disk.
	 * 
	 * @param inputFile
	 *            Filename of input file
	 * @param outputFile
	 *            Filename of output file
	 */
	public int processFile(String inputFile, String outputFile) {
		return processFile(nativeHandle, inputFile, outputFile);
	}

	public int getProcessedAudio(ByteBuffer samples, int maxSamples) {
		return getProcessedAudio(nativeHandle, samples, maxSamples);
	}

	/**
	 * This feeds samples in; the processed output has to be drained separately with
	 * getProcessedAudio.
	 */
	public int processAudio(ByteBuffer byteArray, int nbBytesPerSample) {
		return processAudioData(nativeHandle, byteArray, nbBytesPerSample);
	}

	/**
	 * The handle is freed and then zeroed, so any call made after close passes 0 to native code.
	 */
	public void close() {
		deleteInstance(nativeHandle);
		nativeHandle = 0;
	}
}
