/*
 * Serializes a trigger into a fixed 14-byte body. It holds the trigger number, the header and four
 * packed descriptor bytes, then a four-byte slot for the measured value and another for the
 * command parameter.
 */
package ru.p5277.cip.bus5277;

public class BodyTriggerWrite extends Body
{
	private int     triggerNum;
	private Trigger trigger;

	public BodyTriggerWrite (int _triggerNum, Trigger _trigger)
			throws Exception
	{
		triggerNum = _triggerNum;
		trigger    = _trigger;
	}

	@Override
	public byte getLength ()
	{
		// 6 header bytes, 4 bytes of measured value, 4 bytes of command parameter
		return 14;
	}

	@Override
	void buildData (int _offset, byte[] _data)
	{
		int offset = 0;

		_data[_offset + (offset++)] = (byte) triggerNum;
		_data[_offset + (offset++)] = (byte) trigger.getHeader ();

		// The top three bits carry the measured value's byte count, or 0 when it is absent, and
		// the low bits carry the channel; for example, 4 bytes on channel 2 gives 0x82.
		_data[_offset + (offset++)] = (byte) ((null == trigger.getMeasValue () ?
				0 :
					trigger.getMeasValue ().length << 5) | trigger.getMeasChannel ());
		_data[_offset + (offset++)] = (byte) ((trigger.getVarTypeId () << 6) | trigger.getMeasTypeId ());
		_data[_offset + (offset++)] = (byte) (trigger.getCmdTypeId ());
		_data[_offset + (offset++)] = (byte) ((null == trigger.getCmdParam () ?
				0 :
					trigger.getCmdParam ().length << 5) | trigger.getCmdChannel ());

		if (null != trigger.getMeasValue ())
			System.arraycopy (trigger.getMeasValue (), 0, _data, _offset + offset, trigger.getMeasValue ().length);

		if (null != trigger.getCmdParam ())
			System.arraycopy (trigger.getCmdParam (), 0, _data, _offset + offset + 4, trigger.getCmdParam ().length);
	}
}
