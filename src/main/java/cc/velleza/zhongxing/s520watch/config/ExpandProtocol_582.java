/*
 * Lists the extended-protocol commands, each pairing a command number with the key of its cloud
 * data, or null when the command carries none. It also provides static helpers that convert
 * between ints, big-endian byte arrays and hex strings, and that read or set single bits.
 */
package cc.velleza.zhongxing.s520watch.config;

public enum ExpandProtocol_582 {
	/**
	 * 发射红外命令
	 */
	SendInfaredCode(1, null),
	/**
	 * 保存【免打扰】(x2)+【生理周期】(x2)
	 */
	SetNoDisturb(2, "NoDisturbDuration"),
	/**
	 * 保存【红外遥控数据】(红外码库版本、设备列表、红外码信息)
	 */
	SavaRemoteControlData(3, "RemoteControlData"),
	/**
	 * 保存【睡眠检测】设置(自动、手动闹钟、心跳语音提醒，心跳、静坐、跌倒语音提醒设置)
	 */
	SetSleepCheck(4, "SleepCheckSetting"),
	/**
	 * 保存【防丢器】设备设置
	 */
	SetFallOffAlarm(5, "FallOffAlarmSetting"),
	/**
	 * 保存【时区】设置
	 */
	SetTimeZone(6, "TimeZoneSetting"),
	/**
	 * 保存【游戏时间】
	 */
	SetGameTime(7, "GameTimeSetting"),
	/**
	 * 保存【设备蓝牙名】
	 */
	SetDeviceBluetoothName(8, "DeviceBluetoothNameSetting"),
	/**
	 * 保存【超级闹钟】
	 */
	SetSuperAlarmClock(9, "SuperAlarmClockSetting"),
	/**
	 * 保存【免打扰】(x2)
	 */
	SetNoDisturb2(10, "NoDisturbDurationSetting"),
	/**
	 * 保存【计时提醒】
	 */
	SetTimerReminder(11, "TimerReminderSetting"),
	/**
	 * mp3播放教育资源
	 */
	PlayEducationResource(12, null),
	/**
	 * 拍照
	 */
	TakePicture(13, null);

	/**
	 * Command number sent for this entry, from 1 to 13 in declaration order.
	 */
	private int cmd;

	/**
	 * Null for SendInfaredCode, PlayEducationResource and TakePicture.
	 */
	private String cloudDataKey;

	ExpandProtocol_582(int cmd, String cloudDataKey) {
		this.cmd = cmd;
		this.cloudDataKey = cloudDataKey;
	}

	public int getCmd() {
		return cmd;
	}

	public String getCloudDataKey() {
		return cloudDataKey;
	}

	/**
	 * 整形转换成byte[],高位在前
	 *
	 * @param i
	 * @param length byte[]的长度,最大为四个字节
	 * @return
	 */
	public static byte[] intToBytes(int i, int length) {
		// A zero or negative length gives an empty array, and any length over 4 is capped at 4.
		if (length <= 0) {
			return new byte[0];
		}

		if (length > 4) {
			length = 4;
		}

		byte[] byteArr = new byte[length];
		// k fills from the last byte backwards while j picks successively higher bytes; for
		// 0x010203 with length 3 the result is {0x01, 0x02, 0x03}, and length 2 drops the top
		// byte, giving {0x02, 0x03}.
		for (int j = 0, k = byteArr.length - 1; k >= 0; j++, k--) {
			int offset = j * 8;
			byteArr[k] = (byte) ((i >> offset) & 0xFF);
		}

		return byteArr;
	}

	/**
	 * byte数组(取最后四个字节)转换成整形
	 *
	 * @param bs
	 * @return
	 */
	public static Integer bytesToInt(byte... bs) {
		// Null or empty input returns null, not 0.
		if (bs == null || bs.length <= 0) {
			return null;
		}

		byte[] fourByteArr = null;
		// A 4-byte input is used as is; any other length is copied into a new 4-byte array.
		if (bs.length == 4) {
			fourByteArr = bs;
		} else {
			fourByteArr = new byte[4];
		}


		if (bs.length > 4) {
			System.arraycopy(bs, bs.length - 4, fourByteArr, 0, fourByteArr.length);
		} else if (bs.length < 4) {
			// Short input is right-aligned and zero-padded at the front; {0x01, 0xFF} becomes
			// 0x000001FF, which is 511.
			System.arraycopy(bs, 0, fourByteArr, fourByteArr.length - bs.length, bs.length);
		}

		int j = 0;
		int i = 0;
		for (int k = fourByteArr.length - 1; k >= 0; k--) {
			// Adding 256 turns a signed byte into 0–255 before shifting; a first byte of 0x80 or
			// higher still gives a negative int.
			int radix = fourByteArr[k] < 0 ? (256 + fourByteArr[k]) : fourByteArr[k];
			i = (int) (i | (radix << (8 * j)));
			j++;
		}
		return i;
	}

	/**
	 * 将Hex字符串转换成字节数组
	 * 两个字符表示一个字节
	 *
	 * @param hex Hex字符串
	 * @return 字节数组
	 */
	public static byte[] hexStringToArray(String hex) {
		// An odd trailing character is ignored; "AB12" gives {0xAB, 0x12}, that is {-85, 18}.
		byte[] bytes = new byte[hex.length() / 2];
		int k;
		try {
			for (int i = 0; i < bytes.length; i++) {
				k = i * 2;
				// A pair that is not hex makes the method return null rather than a partial array.
				bytes[i] = (byte) (Integer.parseInt(hex.substring(k, k + 2), 16));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
		return bytes;
	}

	/**
	 * Long转16进制字符串表示,如果缺少,则在前面补0
	 * 两个字符表示一个字节
	 *
	 * @param number  数字
	 * @return 16进制字符串表示
	 */
	public static String longToHexString(long number) {
		String hex = Long.toHexString(number);
		// Pads to an even length, so 255 gives "ff" and 256 gives "0100"; letters stay lowercase.
		if (hex.length() % 2 != 0) {
			hex = '0' + hex;
		}
		return hex;
	}

	/**
	 * 将字节数组转换成Hex字符串
	 *
	 * @param b 字节数组
	 * @return Hex字符串，每两个字符代表一个字节
	 */
	public static String byteArrayToHexString(byte[] b) {
		StringBuffer resultSb = new StringBuffer();
		for (byte aB : b) {
			// Masking with 0xFF avoids sign extension, and single digits get a leading 0; {0x0A,
			// -1} gives "0AFF" after upper-casing.
			String hex = Integer.toHexString(aB & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			resultSb.append(hex);
		}
		return resultSb.toString().toUpperCase();
	}

	/**
	 * Sets the bit at index when value is 1 and clears it for any other value; index 3 with value
	 * 1 turns 0x00 into 0x08.
	 */
	public static byte chanageBitValue(byte oneByte, int index, int value) {
		if (value == 1) {
			// & binds tighter than |, so the mask is applied to the shifted bit before the OR.
			return ((byte) (oneByte | (1 << index) & 0xff));
		}
		// Clearing index 3 of 0x0F gives 0x07.
		return (byte) (oneByte & ~(1 << index) & 0xff);
	}


	/**
	 * Returns 0 or 1; 0x08 at index 3 gives 1.
	 */
	public static byte getBitValue(byte oneByte, int index) {
		return ((byte) ((oneByte >> index) & 1));
	}

}
