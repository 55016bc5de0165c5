/*
 * Abstract base for a device on a bus. Every exchange goes through iface.communicate with a
 * Bus5277Packet that names an EFunc and targets either the numeric bus address or the uid. init
 * reads the address and uid and then fetches device info. inquire pulls history records into
 * events and then current data, handing the payload to the subclass's dataParser. fwUpdate runs
 * FWUpdater on its own thread, guarded by the flashing flag. The configuration, restart, reset and
 * discovery methods each map the device's response code to an EProcResult. The methods share addr,
 * uid, info, uptime and archRecordId.
 */
package ru.p5277.cip.bus5277;

import c5277_configuration.ConfigurationRecord;
import c5277_configuration.TextfieldCR;

import c5277_interfaces.DeviceInfo;
import c5277_interfaces.DeviceStorage;
import c5277_interfaces.LogHandler;
import c5277_interfaces.Utils;
import c5277_interfaces.enums.ECommandSource;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.enums.ELang;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.enums.EMeasureType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.events.ButtonEvent;
import c5277_interfaces.events.CommandEvent;
import c5277_interfaces.events.Event;
import c5277_interfaces.events.EventEvent;
import c5277_interfaces.events.StartEvent;
import c5277_interfaces.instances.DeviceInstance;
import c5277_interfaces.instances.Instance;
import c5277_interfaces.interfaces.Interface;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.p5277.cip.bus5277.enums.E5277_PM;
import ru.p5277.cip.bus5277.enums.ECRName;
import ru.p5277.cip.bus5277.enums.EFunc;
import ru.p5277.cip.bus5277.enums.EResp;

/**
 * Subclasses supply dataParser to decode device-specific payloads and inquireRs485 for devices
 * reached over an RS485 interface.
 */
public abstract class Bus5277DeviceInstance extends DeviceInstance {

	/**
	 * Bus address used by every request that is not uid-addressed. init stores the parsed value
	 * before checking the 0..127 range, so it is null until init has parsed one.
	 */
	protected Integer addr = null;
	protected String uidStr = null;
	/**
	 * Raw uid bytes parsed from the UID init parameter and used when a method is called with
	 * _uidAddressing true. uidStr keeps the same value as text.
	 */
	protected byte[] uid = null;
	/**
	 * Key and id for each event that inquire stores. It is incremented only when an event is
	 * actually put, and it keeps counting across inquire calls.
	 */
	private int archRecordId = 0;

	/**
	 * Runs the firmware update off the caller's thread: INFO, then BLDR_MODE and a second INFO
	 * check if needed, then a size check, chunked BLDR_WRITE and a final BLDR_DONE. Setting bi to
	 * null marks failure, and every later stage is guarded by a null check on bi.
	 */
	private class FWUpdater implements Runnable {

		private byte[] data;
		private int crc;
		private Instance.ProgressHandler ph;

		public FWUpdater(byte[] _data, int _crc, Instance.ProgressHandler _ph) {
			data = _data;
			crc = _crc;
			ph = _ph;
		}

		@Override
		public void run() {
			String error = null;
			EProcResult epr = EProcResult.OK;
			try {
				BodyInfo bi=null;
				Bus5277Packet respB5p = (Bus5277Packet) iface.communicate(new Bus5277Packet(EFunc.INFO, addr),
						36, 20, false);
				if (EResp.OK != respB5p.getResp()) {
					error = "FW update, can't get info";
					epr = EProcResult.BAD_CONNECTION;
					bi = null;
				} else {
					bi = new BodyInfo(((BodyRaw) respB5p.getBody()).getData(), 0);
					// A bootloader version of 0xff means none is present, as in info.
					if (0xff == bi.getBldrVersion()) {
						error = "FW update, no bootloader";
						epr = EProcResult.UNSUPPORTED;
						bi = null;
					} else {
						// A device already in bootloader mode skips the BLDR_MODE request and its
						// check.
						if (bi.isBldrMode()) {
							//already in bldr mode
						} else {
							//switch to bldr mode
							respB5p = (Bus5277Packet) iface.communicate(new Bus5277Packet(EFunc.BLDR_MODE, addr),
									4, 20, false);
							if (EResp.OK != respB5p.getResp()) {
								error = "FW update, can't set bootloader mode";
								epr = EProcResult.FAULT;
								bi = null;
							} else {
								//check
								respB5p = (Bus5277Packet) iface.communicate(new Bus5277Packet(EFunc.INFO, addr),
										36, 20, false);
								if (EResp.OK != respB5p.getResp()) {
									error = "FW update, can't get info";
									epr = EProcResult.FAULT;
									bi = null;
								} else {
									// Info is read again so the switch is confirmed from the
									// device's own report, not assumed from the BLDR_MODE
									// acknowledgement.
									bi = new BodyInfo(((BodyRaw) respB5p.getBody()).getData(), 0);
									if (bi.isBldrMode()) {
										//ok, go on
									} else {
										error = "FW update, can't no bootloader mode";
										epr = EProcResult.FAULT;
										bi = null;
									}
								}
							}
						}
					}
				}
				if (null != bi) {
					//check data size
					int flashSize = bi.getBldrBlocksQnt() * bi.getBldrFlashPagesize();
					if (data.length != flashSize) {
						error = "FW update, incorrect FW data size";
						epr = EProcResult.INVALID_DATA;
						bi = null;
					}
				}

				if (null != bi) {
					//write FW
					int percents = 0;
					ph.update(null, percents);
					// Each flash page is sent in 16-byte pieces, so a 128-byte page takes 8
					// BLDR_WRITE requests.
					int bufferBlocksQnt = bi.getBldrFlashPagesize() / 16;
					// Both loops test bi, so one failed write stops all further writes.
					for (int flashBlockNum = 0; (null != bi) && (flashBlockNum < bi.getBldrBlocksQnt()); flashBlockNum++) {
						// Progress is sent only when it has grown by at least 5 points. With 200
						// blocks, block 10 gives 10 × 0.5 = 5 and is the first update after 0.
						int _percents = (int) (flashBlockNum * (100f / bi.getBldrBlocksQnt()));
						if (_percents - percents >= 5) {
							percents = _percents;
							ph.update(null, percents);
						}
						for (int bufferBlockNum = 0; (null != bi) && (bufferBlockNum < bufferBlocksQnt); bufferBlockNum++) {
							// Offset into the image is page × pagesize + piece × 16. With 128-byte
							// pages, page 2 piece 3 starts at 256 + 48 = 304.
							BodyBldrWrite bbw = new BodyBldrWrite(data, flashBlockNum * bi.getBldrFlashPagesize() + bufferBlockNum * 16, 16, flashBlockNum, bufferBlockNum);
							respB5p = (Bus5277Packet) iface.communicate(new Bus5277Packet(EFunc.BLDR_WRITE, addr, bbw),
									4, 20, false);
							if (EResp.OK != respB5p.getResp()) {
								error = "FW update, communication error";
								epr = EProcResult.BAD_CONNECTION;
								bi = null;
							}
						}
					}
				}

				if (null != bi) {
					//done
					respB5p = (Bus5277Packet) iface.communicate(new Bus5277Packet(EFunc.BLDR_DONE, addr, new BodyBldrDone(crc)),
							4, 3000, false);
					if (EResp.OK != respB5p.getResp()) {
						error = "FW update, communication error";
						epr = EProcResult.BAD_CONNECTION;
						bi = null;
					}
				}
				// The handler always gets a final 100 with the outcome. The exception path sends
				// FAULT instead.
				ph.update(epr, 100);
			} catch (Exception ex) {
				log(ELogType.ERR, ex);
				error = "FW update, exception: " + ex.toString();
				ph.update(EProcResult.FAULT, 100);
			}
			if (null != error) {
				log(ELogType.ERR, error);
			}
			// The flag is cleared after both the normal and the exception path, which lets
			// fwUpdate accept the next update.
			flashing.set(false);
		}

	}

	/**
	 * fwUpdate sets this with compareAndSet and FWUpdater clears it when it finishes, so at most
	 * one updater runs per instance.
	 */
	protected AtomicBoolean flashing = new AtomicBoolean(false);
	/**
	 * Size requested in the DATA_READ body that inquire sends, fixed by the subclass constructor.
	 */
	private int inquireDataSize;
	/**
	 * Last parsed INFO body. init fetches it, inquire fetches it again while it is null, and each
	 * successful info call replaces it.
	 */
	protected BodyInfo info = null;
	/**
	 * Device uptime taken from the most recent data response.
	 */
	protected Long uptime = null;
	protected HashMap<Integer, String> rsms = new HashMap<>();
	protected HashMap<Integer, String> rcms = new HashMap<>();
	protected HashMap<Integer, String> trDisabled = new HashMap<>();
	protected HashMap<Integer, String> trConditions = new HashMap<>();

	public Bus5277DeviceInstance(LogHandler _log, DeviceStorage _storage, long _timeDelta, int _inquireDataSize) {
		super(_log, _storage, _timeDelta);
		inquireDataSize = _inquireDataSize;
	}

	@Override
	public EProcResult init(Instance _parentGateway, Interface _iface, HashMap<Integer, String> _params) {
		// A SENSELESS result from the parent is treated like OK and address setup still runs.
		EProcResult result = super.init(_parentGateway, _iface, _params);
		if ((EProcResult.OK == result) || (EProcResult.SENSELESS == result)) {
			try {
				// The bus address comes from the interface's own parameters, not from _params. A
				// missing or non-numeric value throws and gives FAULT.
				String addrStr = _iface.getParams().get(EParamType.BUS_ADDR.getId());
				addr = Integer.parseInt(addrStr);
				if ((addr < 0) || (addr > 127)) {
					result = EProcResult.FAULT;
				} else {
					info = null;
					// The result of this info call is ignored, so an unreachable device still
					// initializes OK and info stays null until inquire retries.
					info(null, false);
					result = EProcResult.OK;
				}
			} catch (Exception ex) {
				log(ELogType.ERR, ex);
				result = EProcResult.FAULT;
			}

			// The uid is handled in its own try block, so a bad UID turns the result into FAULT
			// even when the address was fine. A missing UID leaves uid unchanged.
			try {
				String uidStr_ = _params.get(EParamType.UID.getId());
				if (null != uidStr_) {
					uid = Utils.parseHexBinary(uidStr_);
					uidStr = uidStr_;
				}
			} catch (Exception ex) {
				log(ELogType.ERR, ex);
				result = EProcResult.FAULT;
			}
		}
		return result;
	}

	public EProcResult inquire(HashMap<Integer, Object> _measures, HashMap<Integer, Event> _events) {
		if (null == info) {
			info(null, false);
		}
		// Dispatch depends on the interface type. Any type other than RS485 or BUS5277 gets
		// UNSUPPORTED.
		if (EInterfaceType.RS485 == iface.getType()) {
			return inquireRs485(_measures, _events);
		} else if (EInterfaceType.BUS5277 == iface.getType()) {
			EProcResult result = EProcResult.FAULT;
			//first read events
			try {
				// The single body byte is 0 only on the first HISTORY_PULL of this call and 1 on
				// every later one.
				boolean firstHistoryRecord = true;
				while (true) {
					Bus5277Packet reqvPacket = new Bus5277Packet(EFunc.HISTORY_PULL, addr.byteValue(),
							new BodyRaw(new byte[]{(byte) (firstHistoryRecord ? 0 : 1)}, 0, 1));
					Bus5277Packet respB5p = (Bus5277Packet) iface.communicate(
							reqvPacket, 36, 20, false);
					// NO_DATA ends the history drain. Its body, if present, already holds current
					// data, so inquire returns OK without a DATA_READ. Any other non-OK response
					// breaks out to the DATA_READ step.
					if (EResp.NO_DATA == respB5p.getResp()) {
						//no more history records, the answer carries current data
						try {
							if (null != respB5p.getBody()) {
								BodyData bd = new BodyData(((BodyRaw) respB5p.getBody()).getData(), 0);
								uptime = bd.getUptime();
								dataParser(getCurrentTimeMillis(), bd.getData(), _measures, false);
							}
							return EProcResult.OK;
						} catch (Exception ex) {
							log(ELogType.ERR, ex);
							result = EProcResult.FAULT;
						}
					} else if (EResp.OK != respB5p.getResp()) {
						break;
					}
					firstHistoryRecord = false;
					try {
						BodyHistory history = new BodyHistory(((BodyRaw) respB5p.getBody()).getData(), 0);
						Event o = null;
						switch (history.getType()) {
							case EVENT:
							case EVENT_BD:
								if (null == history.getBodyRaw()) {
									log(ELogType.WRN, "Got null data from device event:" + history.toString());
								} else {
									// Event time is now minus how long ago the device says the
									// event happened. With uptime 5000, event time 3000 and
									// current time T, it is T − 2000.
									o = new EventEvent(archRecordId, getCurrentTimeMillis() - (history.getUptime() - history.getEventTime()), history.isOverflow());
									//add measures
									EMeasureType emt = EMeasureType.fromInt(100 + history.getBodyRaw().getByte()); //measure type ids are offset by 100
									// getByte calls read successive body bytes, so their order
									// here must match the record layout. Channel numbers arrive
									// zero-based and become one-based.
									int channelNum = 1 + history.getBodyRaw().getByte();
									switch (emt) {
										case TEMPERATURE:
										case VOLTAGE:
										case RELATIVE_HUMIDITY:
											((EventEvent) o).add(emt.getId(), channelNum, history.getBodyRaw().getSdnf());
											break;
										case DATA_PORT:
											((EventEvent) o).add(emt.getId(), channelNum, 0 != (history.getBodyRaw().getByte() & 0x01));
											break;
										default:
											log(ELogType.WRN, "Unsupported measure:" + emt + ", channel:" + channelNum);
											break;
									}
									//try to parse the rest of data too
									dataParser(getCurrentTimeMillis() - (history.getUptime() - history.getEventTime()), history.getBodyRaw().getData(),
											((EventEvent) o).getMeasures(), true);

								}
								break;
							case BUTTON:
								o = new ButtonEvent(archRecordId, getCurrentTimeMillis() - (history.getUptime() - history.getEventTime()),
										history.getBodyRaw().getByte(), history.getBodyRaw().getByte(), history.isOverflow());
								break;
							case START:
								o = new StartEvent(archRecordId, getCurrentTimeMillis() - (history.getUptime() - history.getEventTime()), history.isOverflow());
								break;
							case CMD:
								if (null == history.getBodyRaw()) {
									log(ELogType.ERR, "CMD history element,data is null");
								} else {
									// The source byte is shifted into the upper nibble and added
									// to DEVICE's id. For example, byte 2 gives DEVICE + 32.
									ECommandSource ecs = ECommandSource.fromInt(ECommandSource.DEVICE.getId() + (history.getBodyRaw().getByte() << 4));
									ECommandType ect = ECommandType.fromInt(history.getBodyRaw().getByte());
									int channelNum = 1 + history.getBodyRaw().getByte();
									byte[] param = null;
									// Three bytes (source, type, channel) precede the optional
									// parameter. Anything beyond them is taken as the parameter.
									if (history.getBodyRaw().getData().length > (1 + 1 + 1)) {
										//parameter field exists
										param = history.getBodyRaw().getPart(history.getBodyRaw().getData().length - (1 + 1 + 1));
									}
									o = new CommandEvent(archRecordId, getCurrentTimeMillis() - (history.getUptime() - history.getEventTime()),
											ect, ecs, channelNum, param, history.isOverflow());
								}
								break;
							default:
								o = null;
						}
						// Unknown record types and EVENT records with no body produce nothing and
						// consume no id.
						if (null != o) {
							_events.put(archRecordId++, o);
						}
					} catch (Exception ex) {
						// A record that fails to parse stops the history drain, and control moves
						// on to DATA_READ.
						log(ELogType.ERR, ex);
						break;
					}
				}

			} catch (Exception ex) {
				//строим далее
				log(ELogType.ERR, ex);
			}

			//read last data
			try {
				// Reached only when the history loop ended without NO_DATA, so current data is
				// read explicitly.
				Bus5277Packet reqvPacket = new Bus5277Packet(EFunc.DATA_READ, addr.byteValue(), new BodyData(0, inquireDataSize));
				Bus5277Packet respB5p = (Bus5277Packet) iface.communicate(reqvPacket, 12, 20, false);
				if (EResp.OK == respB5p.getResp()) {
					BodyData bd = new BodyData(((BodyRaw) respB5p.getBody()).getData(), 0);
					uptime = bd.getUptime();
					dataParser(getCurrentTimeMillis(), bd.getData(), _measures, false);
					result = EProcResult.OK;
				} else {
					// A non-OK reply leaves _measures untouched and reports INVALID_DATA.
					result = EProcResult.INVALID_DATA;
				}
			} catch (Exception ex) {
				log(ELogType.ERR, ex);
				result = EProcResult.FAULT;
			}
			return result;
		} else {
			return EProcResult.UNSUPPORTED;
		}
	}

	protected abstract void dataParser(long _time, byte[] _data, HashMap<Integer, Object> _measures, boolean _fromEvent);

	/**
	 * Always records the port mode first, even for PM_NONE and unsupported modes. A null _emt
	 * means every measure the mode provides, otherwise only that one. Values are read from _br in
	 * sequence, so for PM_AM2301 temperature precedes humidity. The second DS18B20 reading gets
	 * its own key tag so both readings coexist in the map.
	 */
	protected void eportParser(E5277_PM _pm, EMeasureType _emt, BodyRaw _br, HashMap<Integer, Object> _measures) {
		//add e-port mode measure
		_measures.put(EMeasureType.EPORT_MODE.getId(), _pm.getId());
		//add all data
		switch (_pm) {
			case PM_NONE:
				break;
			case PM_DS18B20:
				if ((null == _emt) || (EMeasureType.TEMPERATURE == _emt)) {
					_measures.put(EMeasureType.TEMPERATURE.getId() | 0x40000000, _br.getSdnf());
				} else {
					log(ELogType.ERR, "Invalid measure type:" + _emt + ", for port mode:" + _pm);
				}
				break;
			case PM_DS18B20X2:
				if ((null == _emt) || (EMeasureType.TEMPERATURE == _emt)) {
					_measures.put(EMeasureType.TEMPERATURE.getId() | 0x40000000, _br.getSdnf());
					_measures.put(EMeasureType.TEMPERATURE.getId() | 0x41000000, _br.getSdnf());
				} else {
					log(ELogType.ERR, "Invalid measure type:" + _emt + ", for port mode:" + _pm);
				}
				break;
			case PM_AM2301:
				if (null == _emt) {
					_measures.put(EMeasureType.TEMPERATURE.getId() | 0x40000000, _br.getSdnf());
					_measures.put(EMeasureType.RELATIVE_HUMIDITY.getId() | 0x40000000, _br.getSdnf());
				} else if (EMeasureType.TEMPERATURE == _emt) {
					_measures.put(EMeasureType.TEMPERATURE.getId() | 0x40000000, _br.getSdnf());
				} else if (EMeasureType.RELATIVE_HUMIDITY == _emt) {
					_measures.put(EMeasureType.RELATIVE_HUMIDITY.getId() | 0x40000000, _br.getSdnf());
				} else {
					log(ELogType.ERR, "Invalid measure type:" + _emt + ", for port mode:" + _pm);
				}
				break;
			case PM_DI:
			case PM_DIH:
				if ((null == _emt) || (EMeasureType.DATA_PORT == _emt)) {
					_measures.put(EMeasureType.DATA_PORT.getId() | 0x40000000, (0 != (_br.getByte() & 0x01)));
				} else {
					log(ELogType.ERR, "Invalid measure type:" + _emt + ", for port mode:" + _pm);
				}
				break;
			default:
				log(ELogType.ERR, "Unsupported port mode:" + _pm);
		}
	}

	protected abstract EProcResult inquireRs485(HashMap<Integer, Object> _measures, HashMap<Integer, Event> _events);

	/**
	 * An empty or null hex parameter becomes a null byte array before delegating.
	 */
	public EProcResult exec(ECommandType _command, int _channelNum, String _param, int _channelQnt, ECommandType... _supportedEcts) {
		byte[] param = null;
		if ((null != _param) && (!_param.isEmpty())) {
			param = Utils.parseHexBinary(_param);
		}
		return exec(_command, _channelNum, param, _channelQnt, _supportedEcts);
	}

	/**
	 * Unsupported commands and channels outside 1.._channelQnt return UNSUPPORTED without sending
	 * anything. For SET_TIMER, byte 0 must be TURN_OFF, TURN_ON or SWITCH and byte 5 one of those
	 * or CANCEL. A null or short parameter throws and gives FAULT.
	 */
	public EProcResult exec(ECommandType _command, int _channelNum, byte[] _param, int _channelQnt, ECommandType... _supportedEcts) {
		EProcResult result = EProcResult.INVALID_DATA;
		try {
			//check if command supported
			boolean supported = false;
			for (ECommandType ect : _supportedEcts) {
				if (ect == _command) {
					supported = true;
					break;
				}
			}
			//check parameters if required
			if (supported && (ECommandType.SET_TIMER == _command)) {
				ECommandType ect1 = ECommandType.fromInt(_param[0] & 0xff);
				ECommandType ect2 = ECommandType.fromInt(_param[5] & 0xff);
				if (((ECommandType.TURN_OFF != ect1) && (ECommandType.TURN_ON != ect1) && (ECommandType.SWITCH != ect1))
						|| ((ECommandType.TURN_OFF != ect2) && (ECommandType.TURN_ON != ect2) && (ECommandType.SWITCH != ect2) && (ECommandType.CANCEL != ect2))) {
					supported = false;
				}
			}
			//check channel number
			if (!(supported && (_channelNum > 0) && (_channelNum <= _channelQnt))) {
				result = EProcResult.UNSUPPORTED;
			} else {
				//send command
				Bus5277Packet reqvPacket = new Bus5277Packet(EFunc.COMMAND_EXEC, addr.byteValue(), new BodyCommand(_command, _channelNum, _param));
				Bus5277Packet respB5p = (Bus5277Packet) iface.communicate(reqvPacket, 4, 20, false);
				// Both results OK give OK. A non-OK device response gives REJECTED. Otherwise the
				// transport-level result is returned as is.
				if ((EProcResult.OK == respB5p.getResult()) && (EResp.OK == respB5p.getResp())) {
					result = EProcResult.OK;
				} else if (EResp.OK != respB5p.getResp()) {
					result = EProcResult.REJECTED;
				} else {
					result = respB5p.getResult();
				}
			}
		} catch (Exception ex) {
			log(ELogType.ERR, ex);
			result = EProcResult.FAULT;
		}
		return result;
	}

	/**
	 * Versions are stored in tenths, so a value of 23 is reported as "2.3". A bootloader version
	 * of 0xff is reported as null. Responses other than OK or NO_ANSWER leave INVALID_DATA.
	 */
	public EProcResult info(DeviceInfo _info, boolean _uidAddressing) {
		EProcResult result = EProcResult.INVALID_DATA;
		try {
			Bus5277Packet respB5p = (Bus5277Packet) iface.communicate(
					_uidAddressing
					? new Bus5277Packet(EFunc.INFO, uid)
					: new Bus5277Packet(EFunc.INFO, addr),
					36, 20, false);
			if (EResp.OK == respB5p.getResp()) {
				info = new BodyInfo(((BodyRaw) respB5p.getBody()).getData(), 0);
				if (null != _info) {
					_info.set(Long.toHexString(info.getSerial()),
							Integer.toString(info.getBusAddr()),
							1,
							info.getDevTypeId(),
							Float.toString(info.getPcbVersion() / 10f),
							Float.toString(info.getFwVersion() / 10f),
							(0xff == info.getBldrVersion()) ? null : Float.toString(info.getBldrVersion() / 10f),
							version,
							info.getUptime(),
							(info.getDevTypeId() >= 256),
							info.isBldrMode()
					);
				}
				result = EProcResult.OK;
			} else if (EResp.NO_ANSWER == respB5p.getResp()) {
				result = EProcResult.TIMEOUT;
			}
		} catch (Exception ex) {
			log(ELogType.ERR, ex);
			result = EProcResult.FAULT;
		}
		return result;
	}

	/**
	 * Only the first CRC byte is used, taken as unsigned. The call returns IN_ORDER at once, and
	 * the outcome arrives later through _ph. A second call while flashing returns BUSY.
	 */
	public EProcResult fwUpdate(byte[] _data, byte[] _crc, Instance.ProgressHandler _ph) {
		if (flashing.compareAndSet(false, true)) {
			_ph.update(null, 0);
			Thread th = new Thread(new FWUpdater(_data, _crc[0] & 0xff, _ph));
			th.start();
			return EProcResult.IN_ORDER;
		} else {
			return EProcResult.BUSY;
		}
	}

	/**
	 * Produces a single record, keyed 0, that holds the device's current bus address as reported
	 * by INFO.
	 */
	public EProcResult getConfiguration(HashMap<Integer, ConfigurationRecord> _records, boolean _uidAddressing, ELang _lang) {
		EProcResult result = EProcResult.INVALID_DATA;
		try {
			Bus5277Packet respB5p = (Bus5277Packet) iface.communicate(
					_uidAddressing
					? new Bus5277Packet(EFunc.INFO, uid)
					: new Bus5277Packet(EFunc.INFO, addr),
					36, 20, false);
			if (EResp.OK == respB5p.getResp()) {
				BodyInfo bi = new BodyInfo(((BodyRaw) respB5p.getBody()).getData(), 0);
				_records.put(0, new TextfieldCR(0,
						ECRName.ADDRESS.getText(_lang),
						Integer.toString(bi.getBusAddr()),
						"\\d"
				));
				result = EProcResult.OK;
			} else if (EResp.NO_ANSWER == respB5p.getResp()) {
				result = EProcResult.TIMEOUT;
			}
		} catch (Exception ex) {
			log(ELogType.ERR, ex);
			result = EProcResult.FAULT;
		}
		return result;
	}

	/**
	 * Record 0 carries the new address. If it equals the current one, nothing is sent and
	 * INVALID_DATA is returned. On success, the stored addr still holds the old value.
	 */
	public EProcResult setConfiguration(HashMap<Integer, ConfigurationRecord> _records, boolean _uidAddressing, ELang _lang) {
		EProcResult result = EProcResult.INVALID_DATA;
		try {
			int addr_ = Integer.parseInt(_records.get(0).getValue());
			if (addr_ == addr) {
				//same address, nothing is sent
				result = EProcResult.INVALID_DATA;
			} else {
				result = EProcResult.INVALID_DATA;
				// The byte cast keeps only the low 8 bits, so for example 300 is sent as 44.
				BodyRaw body = new BodyRaw(new byte[]{(byte) addr_}, 0, 1);
				Bus5277Packet resp_b5p = (Bus5277Packet) iface.communicate(
						_uidAddressing
						? new Bus5277Packet(EFunc.ADDR_SET, uid, body)
						: new Bus5277Packet(EFunc.ADDR_SET, addr, body),
						4, 20, false);
				if (EResp.OK == resp_b5p.getResp()) {
					result = EProcResult.OK;
				} else if (EResp.NO_ANSWER == resp_b5p.getResp()) {
					result = EProcResult.TIMEOUT;
				}
			}
		} catch (Exception ex) {
			log(ELogType.ERR, ex);
			result = EProcResult.FAULT;
		}
		return result;
	}

	public EProcResult restart(boolean _uidAddressing) {
		EProcResult result = EProcResult.INVALID_DATA;
		try {
			Bus5277Packet respB5p = (Bus5277Packet) iface.communicate(
					_uidAddressing
					? new Bus5277Packet(EFunc.RESTART, uid)
					: new Bus5277Packet(EFunc.RESTART, addr),
					4, 20, false);
			if (EResp.OK == respB5p.getResp()) {
				result = EProcResult.OK;
			} else if (EResp.NO_ANSWER == respB5p.getResp()) {
				result = EProcResult.TIMEOUT;
			}
		} catch (Exception ex) {
			log(ELogType.ERR, ex);
			result = EProcResult.FAULT;
		}
		return result;
	}

	public EProcResult reset(boolean _uidAddressing) {
		EProcResult result = EProcResult.INVALID_DATA;
		try {
			Bus5277Packet respB5p = (Bus5277Packet) iface.communicate(
					_uidAddressing
					? new Bus5277Packet(EFunc.RESET, uid)
					: new Bus5277Packet(EFunc.RESET, addr),
					4, 100, false);
			if (EResp.OK == respB5p.getResp()) {
				result = EProcResult.OK;
			} else if (EResp.NO_ANSWER == respB5p.getResp()) {
				result = EProcResult.TIMEOUT;
			}
		} catch (Exception ex) {
			log(ELogType.ERR, ex);
			result = EProcResult.FAULT;
		}
		return result;
	}

	public EProcResult fullReset(boolean _uidAddressing) {
		EProcResult result = EProcResult.INVALID_DATA;
		try {
			Bus5277Packet respB5p = (Bus5277Packet) iface.communicate(
					_uidAddressing
					? new Bus5277Packet(EFunc.FULL_RESET, uid)
					: new Bus5277Packet(EFunc.FULL_RESET, addr),
					4, 100, false);
			if (EResp.OK == respB5p.getResp()) {
				result = EProcResult.OK;
			} else if (EResp.NO_ANSWER == respB5p.getResp()) {
				result = EProcResult.TIMEOUT;
			}
		} catch (Exception ex) {
			log(ELogType.ERR, ex);
			result = EProcResult.FAULT;
		}
		return result;
	}

	/**
	 * Repeatedly sends a bit counter plus an 8-byte RAM value, starting from 0 and all 0xff, and
	 * feeds back whatever counter and RAM the device returns. Every reply before the counter
	 * reaches 64 is collected as one RAM entry.
	 */
	public EProcResult discovery1w(HashMap<Integer, ConfigurationRecord> _records, boolean _uidAddressing, ELang _lang) {
		EProcResult result = EProcResult.INVALID_DATA;
		try {
			LinkedList<byte[]> rams = new LinkedList<>();
			byte bitCntr = 0;
			byte[] curRam = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
			ByteBuffer bb = ByteBuffer.allocate(9);
			do {
				bb.clear();
				bb.put(bitCntr);
				bb.put(curRam);
				log(ELogType.DBG, toString(), "send bit_cntr:" + bitCntr + ",RAM:" + Utils.printHexBinary(curRam));
				Bus5277Packet reqvB5p = _uidAddressing
						? new Bus5277Packet(EFunc.DISCOVERY, uid, new BodyRaw(bb.array(), 0, 9))
						: new Bus5277Packet(EFunc.DISCOVERY, addr, new BodyRaw(bb.array(), 0, 9));
				Bus5277Packet respB5p = (Bus5277Packet) iface.communicate(reqvB5p, 13, 1000, false);
				// Any bad or short reply returns INVALID_DATA immediately, and RAM values already
				// collected are discarded.
				if ((EProcResult.OK != respB5p.getResult()) || (null == respB5p.getBody()) || (9 != ((BodyRaw) respB5p.getBody()).getLength())) {
					result = EProcResult.INVALID_DATA;
					return result;
				} else {
					try {
						BodyRaw br = (BodyRaw) respB5p.getBody();
						byte bitCntr_ = (byte) br.getByte();
						curRam = br.getPart(8);
						log(ELogType.DBG, toString(), "got bit_cntr:" + bitCntr_ + ",RAM:" + Utils.printHexBinary(curRam));
						// An unchanged counter would repeat the same request forever, so the loop
						// aborts instead.
						if (bitCntr_ == bitCntr) {
							log(ELogType.ERR, toString(), "bit_cntr not changed:" + bitCntr);
							result = EProcResult.INVALID_DATA;
							return result;
						}
						bitCntr = bitCntr_;
						// The reply carrying counter 64 ends discovery, and its RAM is not added.
						if (64 != bitCntr) {
							rams.add(curRam);
						} else {
							break;
						}
					} catch (Exception ex) {
						log(ELogType.ERR, ex.toString());
						result = EProcResult.FAULT;
						return result;
					}
				}
			} while (true);
			log(ELogType.DBG, toString(), "done, rams qnt:" + rams.size());
			//add records
			int index = 0;
			// The map key is read before index++ runs in the constructor argument, so each
			// record's key equals its id: 0, 1, 2 and so on, in discovery order.
			for (byte[] ram : rams) {
				_records.put(index,
						new TextfieldCR(index++,
								"1w RAM",
								Utils.printHexBinary(ram),
								"^(([0-9]|[a-f]|[A-F])([0-9]|[a-f]|[A-F]))*\\b",
								true
						));
			}
			result = EProcResult.OK;
		} catch (Exception ex) {
			log(ELogType.ERR, ex);
			result = EProcResult.FAULT;
		}
		return result;
	}

}
