// Stand-in for the organisation's IM server that can't be had, doing the real work on this machine: the client's frames, read back into one byte stream and built for replies.
package stubserver;

import java.io.IOException;
import java.io.InputStream;

/**
 * Frame: 4 bytes little-endian N = payload+5, 1 type byte (0 = plain), 4 bytes little-endian
 * payload length, then the payload.
 */
class FrameInputStream extends InputStream {

	private InputStream mIn;
	private int mLeft;

	FrameInputStream(InputStream in) {
		mIn = in;
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		return read(b, 0, 1) == -1 ? -1 : b[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		while(mLeft == 0){
			byte[] head = new byte[9];
			if(mIn.readNBytes(head, 0, 9) < 9){
				return -1;
			}
			mLeft = littleEndian(head, 0) - 5;
		}
		int n = mIn.read(b, off, Math.min(len, mLeft));
		if(n > 0){
			mLeft -= n;
		}
		return n;
	}

	static int littleEndian(byte[] b, int off) {
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}

	/** One frame holding the whole payload. */
	static byte[] frame(byte[] payload) {
		byte[] f = new byte[payload.length + 9];
		putLittleEndian(f, 0, payload.length + 5);
		f[4] = 0;
		putLittleEndian(f, 5, payload.length);
		System.arraycopy(payload, 0, f, 9, payload.length);
		return f;
	}

	private static void putLittleEndian(byte[] b, int off, int v) {
		b[off] = (byte)v;
		b[off + 1] = (byte)(v >> 8);
		b[off + 2] = (byte)(v >> 16);
		b[off + 3] = (byte)(v >> 24);
	}
}
