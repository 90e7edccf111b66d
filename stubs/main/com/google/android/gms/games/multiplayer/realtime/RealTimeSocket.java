// Stand-in for Google Play Games services (com.google.android.gms), which no registry serves.
package com.google.android.gms.games.multiplayer.realtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;

/** A byte stream between two participants: what one writes, the other reads. */
public final class RealTimeSocket {
	private final Pipe mIn;
	private final Pipe mOut;

	RealTimeSocket(Pipe in, Pipe out) {
		mIn = in;
		mOut = out;
	}

	public InputStream getInputStream() {
		return mIn.mInput;
	}

	public OutputStream getOutputStream() {
		return mOut.mOutput;
	}

	/** Bytes on their way from one participant to another. */
	static final class Pipe {
		private final ArrayDeque<Byte> mBytes = new ArrayDeque<Byte>();

		final InputStream mInput = new InputStream() {
			@Override
			public int read() throws IOException {
				synchronized (mBytes) {
					while (mBytes.isEmpty()) {
						try {
							mBytes.wait();
						} catch (InterruptedException e) {
							throw new IOException(e);
						}
					}
					return mBytes.poll() & 0xff;
				}
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				if (len == 0) {
					return 0;
				}
				b[off] = (byte) read();
				int n = 1;
				synchronized (mBytes) {
					while (n < len && !mBytes.isEmpty()) {
						b[off + n++] = mBytes.poll();
					}
				}
				return n;
			}

			@Override
			public int available() {
				synchronized (mBytes) {
					return mBytes.size();
				}
			}
		};

		final OutputStream mOutput = new OutputStream() {
			@Override
			public void write(int b) {
				synchronized (mBytes) {
					mBytes.add((byte) b);
					mBytes.notifyAll();
				}
			}
		};
	}
}
