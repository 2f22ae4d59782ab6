/*
 * Lists the extended command codes, each with a command number and an optional cloud data key, and
 * bundles byte helpers for building and reading command payloads. The helpers are static and keep
 * no state: int to big-endian bytes and back, hex strings to bytes and back, and reading or
 * setting one bit of a byte.
 */
package cc.velleza.zhongxing.s520watch.activity;

/**
 * 扩展协议
 *
 */
public enum ExpandProtocol_582 {

    /**
     * SendInfaredCode and PlayEducationResource have no cloud data key, so getCloudDataKey returns
     * null for them.
     */
    SendInfaredCode(0x01,null),// 发送一次红外码
    SetNoDisturb(0x02,"NoDisturbDuration"),
    SavaRemoteControlData(0x03,"RemoteControlData"),
    SetSleepCheck(0x04,"SleepCheckSetting"),
    SetFallOffAlarm(0x05,"FallOffAlarmSetting"),
    SetTimeZone(0x06,"TimeZoneSetting"),// 时区
    SetGameTime(0x07,"GameTimeSetting"),// 游戏
    SetDeviceBluetoothName(0x08, "DeviceBluetoothNameSetting"),//设备蓝牙名称
    SetSuperAlarmClock(0x09, "SuperAlarmClockSetting"),//超级闹钟下发
    SetNoDisturb2(0x0A, "NoDisturbDurationSetting"),
    SetTimerReminder(0x0B, "TimerReminderSetting"),
    PlayEducationResource(0x0C, null);

    private int cmd;
    private String cloudDataKey;

    ExpandProtocol_582(int cmd,String cloudDataKey) {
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
     * @param data int数据
     * @param len 返回的字节数(最多4个)
     * @return byte[]数据(高位在前)
     * int转成byte[]类型
     * */
    public static byte[] intToBytes(int data, int len) {
        // Keeps the lowest len bytes of data, most significant first. len is clamped to 4, and
        // zero or a negative value gives an empty array. Example: intToBytes(0x1234, 2) gives
        // {0x12, 0x34}, while intToBytes(0x1234, 1) drops the high byte and gives {0x34}.
        if (len <= 0) {
            return new byte[0];
        }
        if (len > 4) {
            len = 4;
        }
        byte[] b = new byte[len];
        for (int i = b.length - 1, j=0; i >= 0; i--, j++) {//从b的尾部(即int值的最末位)开始赋值
            b[i] = (byte) ((data >> 8 * j) & 0xFF);
        }
        return b;
    }

    /**
     * 将byte类型数据转成int类型
     * @param bytes
     * @return
     * byte转int
     */
    public static Integer bytesToInt(byte... bytes) {
        // Returns null for null or empty input. Longer inputs keep only their last four bytes, and
        // shorter ones are right-aligned with zero padding, so {0x01, 0x02} reads as 0x0102 = 258.
        // A four-byte input starting with a byte of 0x80 or more yields a negative int.
        if (bytes == null || bytes.length <= 0) return null;
        byte[] bytesTemp = (bytes.length == 4) ? bytes : new byte[4];
        if (bytes.length > 4) {
            System.arraycopy(bytes, bytes.length - 4, bytesTemp, 0, bytesTemp.length);
        }else if (bytes.length < 4){
            System.arraycopy(bytes, 0, bytesTemp, bytesTemp.length - bytes.length, bytes.length);
        }
        int addr = 0;
        for (int i = bytesTemp.length - 1, j = 0; i >= 0; i--, j++) {//从bytesTemp的尾部(即int值的最后一个字节)开始循环
            //负数字节加256转为无符号值
            addr |= ((bytesTemp[i] < 0 ? bytesTemp[i] + 256 : bytesTemp[i]) << (8 * j));
        }
        return addr;
    }
    /**
     * 将16进制字符串转换成字节数组
     *
     * @param hexString
     * @return
     */
    public static byte[] hexStringToArray(String hexString) {
        // Each two characters make one byte, so "0A1f" gives {0x0A, 0x1F}. An odd trailing
        // character is ignored, and any pair that is not hex makes the whole result null.
        byte[] bs = new byte[hexString.length() / 2];
        for (int i = 0; i < bs.length; i++) {
            try {
                int start = i * 2;
                bs[i] = (byte) Integer.parseInt(hexString.substring(start, start + 2), 16);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                bs = null;
                break;
            }
        }
        return bs;
    }

    /**
     * 将long类型转换成16进制字符串，其值为偶数位时返回，否则在首部补"0".
     *
     * @param n
     * @return
     */
    public static String longToHexString(long n) {
        String result = Long.toHexString(n);
        // Pads to an even length so the string splits into whole bytes for hexStringToArray, e.g.
        // 256 gives "100" and then "0100".
        if (result.length() % 2 != 0) {
            result = "0" + result;
        }
        return result;
    }

    /**
     * 字节数组转换成16进制字符串
     *
     * @param b
     * @return
     */
    public static String byteArrayToHexString(byte[] b) {
        StringBuffer result = new StringBuffer();

        int n;
        for (byte aB : b) {
            // Masking with 0xff turns negative bytes into 0..255 before formatting, so (byte) 0xFF
            // gives "ff" and not a sign-extended value. Single digits are zero-padded and the
            // result is upper case, e.g. {0x0A, (byte) 0xFF} gives "0AFF".
            n = aB & 0xff;
            String hexStr = Integer.toHexString(n);
            if (hexStr.length() == 1) {
                hexStr = "0" + hexStr;
            }
            result.append(hexStr);

        }
        return result.toString().toUpperCase();
    }

    /*
     * 修改结构体中的某一位
     *
     * @param eightbit 当前8位
     * @param bitindex 需要修改的位索引 0-7
     * @param bitvalue 修改后的值 0表示0,1表示1
     */
    public static byte chanageBitValue(byte eightbit, int bitindex, int bitvalue) {
        // Any bitvalue other than 1 clears the bit. Example: (0x00, 3, 1) gives 0x08 and (0x0F, 0,
        // 0) gives 0x0E.
        if (bitvalue == 1) {
            eightbit |= (1 << bitindex) & 0xFF;
        } else {
            eightbit &= (~(1 << bitindex)) & 0xFF;
        }
        return eightbit;
    }

    /*
     *
     * @param eightbit 当前8位
     * @param bitindex 需要获取的索引 0-7(从低位到高位)
     */
    public static byte getBitValue(byte eightbit, int bitindex) {
        // The mask keeps only the wanted bit, so sign extension of negative bytes does not matter:
        // (byte) 0x88 with index 7 gives 1.
        return (byte) (eightbit >> bitindex & 0x1);
    }
}
