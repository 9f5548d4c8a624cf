package com.calterix.android.locator.base;

import com.calterix.android.locator.math.Pos2D;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Binary writer, big-endian (DataOutputStream). Exact mirror of Deserializer: every record starts
 * with writeObjectHashID and writeVersion. The writers return false after any write error, so
 * callers can collect the results with &=.
 */
public class Serializer
{
	private DataOutputStream out;
	private boolean ok;

	/**
	 * A file that cannot be created leaves the serializer failed; every write then returns false.
	 */
	public Serializer(File file)
	{
		try
		{
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			ok = true;
		}
		catch (IOException e)
		{
			out = null;
			ok = false;
		}
	}

	public Serializer(OutputStream stream)
	{
		out = new DataOutputStream(new BufferedOutputStream(stream));
		ok = true;
	}

	/**
	 * Flushes and closes the stream. Returns false if anything written so far failed.
	 */
	public boolean close()
	{
		if (out != null)
		{
			try
			{
				out.flush();
				out.close();
			}
			catch (IOException e)
			{
				ok = false;
			}
			out = null;
		}
		return ok;
	}

	private boolean failed(IOException e)
	{
		ok = false;
		return false;
	}

	public boolean writeObjectHashID(int hashID)
	{
		return writeInt(hashID);
	}

	public boolean writeVersion(short version)
	{
		return writeShort(version);
	}

	/**
	 * A count is an int.
	 */
	public boolean writeCount(int count)
	{
		return writeInt(count);
	}

	public boolean writeShort(short value)
	{
		if (out == null) return false;
		try
		{
			out.writeShort(value);
			return true;
		}
		catch (IOException e)
		{
			return failed(e);
		}
	}

	public boolean writeInt(int value)
	{
		if (out == null) return false;
		try
		{
			out.writeInt(value);
			return true;
		}
		catch (IOException e)
		{
			return failed(e);
		}
	}

	public boolean writeLong(long value)
	{
		if (out == null) return false;
		try
		{
			out.writeLong(value);
			return true;
		}
		catch (IOException e)
		{
			return failed(e);
		}
	}

	public boolean writeFloat(float value)
	{
		if (out == null) return false;
		try
		{
			out.writeFloat(value);
			return true;
		}
		catch (IOException e)
		{
			return failed(e);
		}
	}

	public boolean writeDouble(double value)
	{
		if (out == null) return false;
		try
		{
			out.writeDouble(value);
			return true;
		}
		catch (IOException e)
		{
			return failed(e);
		}
	}

	public boolean writeBoolean(boolean value)
	{
		if (out == null) return false;
		try
		{
			out.writeBoolean(value);
			return true;
		}
		catch (IOException e)
		{
			return failed(e);
		}
	}

	/**
	 * Most significant long first, then the least significant long.
	 */
	public boolean writeUUID(UUID uuid)
	{
		return writeLong(uuid.getMostSignificantBits()) & writeLong(uuid.getLeastSignificantBits());
	}

	/**
	 * The date as the caller counts it (the locator uses seconds since 2000-01-01).
	 */
	public boolean writeDateAsLong(long date)
	{
		return writeLong(date);
	}

	/**
	 * Byte length (-1 for null), then the UTF-8 bytes.
	 */
	public boolean writeString(String value)
	{
		if (value == null) return writeInt(-1);
		byte[] bytes = value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		if (!writeInt(bytes.length) || out == null) return false;
		try
		{
			out.write(bytes);
			return true;
		}
		catch (IOException e)
		{
			return failed(e);
		}
	}

	/**
	 * Char length (-1 for null), then the UTF-16 chars.
	 */
	public boolean writeUnicodeString(String value)
	{
		if (value == null) return writeInt(-1);
		if (!writeInt(value.length()) || out == null) return false;
		try
		{
			out.writeChars(value);
			return true;
		}
		catch (IOException e)
		{
			return failed(e);
		}
	}

	/**
	 * x then y, as floats.
	 */
	public boolean writePoint(Pos2D point)
	{
		return writeFloat(point.x) & writeFloat(point.y);
	}
}
