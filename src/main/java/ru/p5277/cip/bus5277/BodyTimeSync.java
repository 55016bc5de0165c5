/*
 * Fills a four-byte time-sync body with the current epoch milliseconds, most significant byte
 * first.
 */
package ru.p5277.cip.bus5277;

public class BodyTimeSync extends Body
{
	@Override
	public byte getLength ()
	{
		return 4;
	}

	@Override
	void buildData (int _offset, byte[] _data)
	{
		int offset = _offset;

		long timestamp = System.currentTimeMillis ();
		
		// Only the low 32 bits of the millisecond count are written.
		_data[offset++] = (byte)((timestamp >> 24) & 0xFF);
		_data[offset++] = (byte)((timestamp >> 16) & 0xFF);
		_data[offset++] = (byte)((timestamp >>  8) & 0xFF);
		_data[offset++] = (byte)((timestamp >>  0) & 0xFF);
	}
}
