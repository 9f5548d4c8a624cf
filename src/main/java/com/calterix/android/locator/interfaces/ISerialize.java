package com.calterix.android.locator.interfaces;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.Serializer;

/**
 * An object that writes itself to a Serializer and reads itself back from a Deserializer; each
 * record starts with the object's hash ID and getSerializeVersion().
 */
public interface ISerialize
{
	public boolean serialize(Serializer ser);
	public boolean deserialize(Deserializer des);
	public short getSerializeVersion();
}
