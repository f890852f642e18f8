/*
 * Unwraps a framed byte stream into its plain payload bytes. read serves bytes from the current
 * frame in mFrame and calls nextFrame only when that frame is used up. nextFrame reads the header
 * and the payload, and decrypts type 3 payloads through the shared AES helpers, which
 * GoComOutputStream can also call. Reads never span two frames, and end of stream is reported only
 * at a frame boundary.
 */
package org.jivesoftware.smack.util;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the frames GoComOutputStream writes (4-byte little-endian N, type byte, 4-byte
 * little-endian plain length L, N-5 payload bytes) and returns only the payload bytes. Type 3
 * payloads are AES-decrypted with GoComOutputStream.KEY and cut to L bytes.
 */
public class GoComInputStream extends FilterInputStream {

	/**
	 * Holds the plain bytes of the current frame; it starts empty so the first read fetches a
	 * frame.
	 */
	private byte[] mFrame = new byte[0];
	/**
	 * Index of the next unread byte in mFrame; it equals mFrame.length once the frame is used up.
	 */
	private int mPos;

	public GoComInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		// Masks with 0xff so a 0xFF byte returns 255 rather than -1, which is kept for end of
		// stream.
		return read(b, 0, 1) == -1 ? -1 : b[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// Loops rather than testing once, because a frame can carry no bytes. For example, N = 5
		// gives an empty payload, as does a type 3 frame with L = 0, so read goes on to the next
		// frame instead of returning 0.
		while (mPos == mFrame.length) {
			if (!nextFrame()) {
				return -1;
			}
		}
		// Copies at most what is left of this frame; for example, len 100 with 30 bytes left
		// returns 30, and the next call fetches a new frame.
		int n = Math.min(len, mFrame.length - mPos);
		System.arraycopy(mFrame, mPos, b, off, n);
		mPos += n;
		return n;
	}

	/**
	 * Only the rest of the current frame, so a reader never blocks on a frame that is not whole.
	 */
	@Override
	public int available() {
		return mFrame.length - mPos;
	}

	private boolean nextFrame() throws IOException {
		// Reads the first byte alone so that a stream ending cleanly between frames gives false;
		// an end inside a header or payload makes readFully throw EOFException instead.
		int first = in.read();
		if (first == -1) {
			return false;
		}
		byte[] head = new byte[9];
		head[0] = (byte) first;
		// DataInputStream adds only readFully here and keeps no buffer, so no bytes of the next
		// frame are held back from in.
		DataInputStream data = new DataInputStream(in);
		data.readFully(head, 1, 8);
		// In the header, bytes 0–3 hold N, byte 4 holds the type and bytes 5–8 hold L, all
		// little-endian.
		ByteBuffer bb = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
		// N counts the type byte and L as well as the payload, hence the minus 5; for example, N =
		// 21 gives a 16-byte payload. An N below 5 makes the array size negative and throws
		// NegativeArraySizeException.
		byte[] payload = new byte[bb.getInt(0) - 5];
		data.readFully(payload);
		// Cuts the decrypted bytes, or zero-pads them, to exactly L; for example, a 16-byte
		// ciphertext that decrypts to 10 bytes with L = 10 stays at 10 bytes. Frames of any other
		// type are served as they arrived.
		mFrame = head[4] == 3 ? Arrays.copyOf(decryptByAes(GoComOutputStream.KEY, payload, 0, payload.length), bb.getInt(5)) : payload;
		mPos = 0;
		return true;
	}

	public static byte[] encryptByAes(String key, byte[] b, int off, int len) throws IOException {
		return aes(Cipher.ENCRYPT_MODE, key, b, off, len);
	}

	public static byte[] decryptByAes(String key, byte[] b, int off, int len) throws IOException {
		return aes(Cipher.DECRYPT_MODE, key, b, off, len);
	}

	/**
	 * AES/ECB/PKCS5Padding; the key is the UTF-8 bytes of key, zero-padded or cut to 16 bytes.
	 */
	private static byte[] aes(int mode, String key, byte[] b, int off, int len) throws IOException {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
			return cipher.doFinal(b, off, len);
		} catch (GeneralSecurityException e) {
			// Wraps cipher failures, such as bad padding from a wrong key or a cut payload, in
			// IOException so stream callers deal with a single exception type.
			throw new IOException(e);
		}
	}
}
