package com.calterix.android.locator.base;

import com.calterix.android.locator.math.Pos2D;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Binary reader, big-endian (DataInputStream); reads what Serializer writes. The readers throw
 * IOException on a closed or unopened stream and at the end of the data.
 */
public class Deserializer
{
	private DataInputStream in;
	private final boolean initOk;

	/**
	 * A missing or unreadable file does not throw: isInitOk() then returns false.
	 */
	public Deserializer(File file)
	{
		DataInputStream stream = null;
		try
		{
			stream = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		}
		catch (IOException e)
		{
		}
		in = stream;
		initOk = (stream != null);
	}

	/**
	 * Buffered, so peekInt can look ahead on any stream.
	 */
	public Deserializer(InputStream stream)
	{
		in = new DataInputStream(new BufferedInputStream(stream));
		initOk = true;
	}

	public boolean isInitOk()
	{
		return initOk;
	}

	public void close()
	{
		if (in != null)
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
			}
			in = null;
		}
	}

	private DataInputStream stream() throws IOException
	{
		if (in == null) throw new IOException("Deserializer not open");
		return in;
	}

	/**
	 * Reads an int and tells whether it is the expected object hash ID.
	 */
	public boolean readAndTestObjectHashID(int expected) throws IOException
	{
		return stream().readInt() == expected;
	}

	public short readVersion() throws IOException
	{
		return stream().readShort();
	}

	/**
	 * Reads the version and tells whether it is the expected one.
	 */
	public boolean readAndTestVersion(short expected) throws IOException
	{
		return readVersion() == expected;
	}

	/**
	 * The next int, without consuming it.
	 */
	public int peekInt() throws IOException
	{
		DataInputStream s = stream();
		s.mark(4);
		int value = s.readInt();
		s.reset();
		return value;
	}

	public int readCount() throws IOException
	{
		return stream().readInt();
	}

	public short readShort() throws IOException
	{
		return stream().readShort();
	}

	public int readInt() throws IOException
	{
		return stream().readInt();
	}

	public long readLong() throws IOException
	{
		return stream().readLong();
	}

	public double readDouble() throws IOException
	{
		return stream().readDouble();
	}

	public boolean readBoolean() throws IOException
	{
		return stream().readBoolean();
	}

	public UUID readUUID() throws IOException
	{
		long most = stream().readLong();
		long least = stream().readLong();
		return new UUID(most, least);
	}

	public long readDateAsLong() throws IOException
	{
		return stream().readLong();
	}

	/**
	 * Byte length (-1 for null), then the UTF-8 bytes.
	 */
	public String readString() throws IOException
	{
		int length = stream().readInt();
		if (length < 0) return null;
		byte[] bytes = new byte[length];
		stream().readFully(bytes);
		return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
	}

	/**
	 * Char length (-1 for null), then the UTF-16 chars.
	 */
	public String readUnicodeString() throws IOException
	{
		int length = stream().readInt();
		if (length < 0) return null;
		char[] chars = new char[length];
		for (int i = 0; i < length; i++)
		{
			chars[i] = stream().readChar();
		}
		return new String(chars);
	}

	/**
	 * x then y, as floats.
	 */
	public Pos2D readPoint() throws IOException
	{
		float x = stream().readFloat();
		float y = stream().readFloat();
		return new Pos2D(x, y);
	}
}
