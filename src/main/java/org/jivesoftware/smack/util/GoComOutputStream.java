/*
 * Wraps a stream so each array write is sent as one framed packet, plain or AES-encrypted with KEY
 * via GoComInputStream.encryptByAes depending on Encrypt. When AddHead is false, bytes pass
 * through unframed. The flags and key are static and shared by every instance, and each new
 * instance resets AddHead to true.
 */
package org.jivesoftware.smack.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.jivesoftware.smack.XMPPConnection;

public class GoComOutputStream extends FilterOutputStream {

	public static boolean AddHead=true;
	public static boolean Encrypt=false;
	public static String KEY = "";
	public static String IV = "";

	public GoComOutputStream(OutputStream out) {
		super(out);
		AddHead=true;
	}

	/**
	 * 帧格式：4字节小端总长度(负载+5)，1字节类型(0明文/3加密)，4字节小端原始长度，然后是负载
	 */
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if(AddHead)
		{
			XMPPConnection.logger.warning("send:"+len+" bytes");
			if (Encrypt) {
				byte[] bEncrypt = GoComInputStream.encryptByAes(KEY, b, off, len);
				int length = bEncrypt.length;
				// length becomes the ciphertext size plus 5, and length+4 bytes are written; e.g.
				// 32 ciphertext bytes give a total field of 37 and 41 bytes out, while the last
				// header field keeps the plaintext len.
				ByteBuffer bb=ByteBuffer.allocate(length+9);
				length+=5;
				bb.put((byte)length);
				bb.put((byte)(length>>8));
				bb.put((byte)(length>>16));
				bb.put((byte)(length>>24));
				bb.put((byte)(3));
				bb.put((byte)len);
				bb.put((byte)(len>>8));
				bb.put((byte)(len>>16));
				bb.put((byte)(len>>24));
				bb.put(bEncrypt, 0, length-5);
				out.write(bb.array(), 0, length+4);
			}else
			{
				ByteBuffer bb=ByteBuffer.allocate(len+9);
				int length=len+5;
				bb.put((byte)length);
				bb.put((byte)(length>>8));
				bb.put((byte)(length>>16));
				bb.put((byte)(length>>24));
				bb.put((byte)(0));
				bb.put((byte)len);
				bb.put((byte)(len>>8));
				bb.put((byte)(len>>16));
				bb.put((byte)(len>>24));
				bb.put(b, off, len);
				out.write(bb.array(), 0, len+9);
			}
		}else
		{
			XMPPConnection.logger.warning("send:ping");
			out.write(b,off,len);
		}
	}
}
