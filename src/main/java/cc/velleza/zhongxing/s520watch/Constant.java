/*
 * Integer codes for map service types and the default map mode.
 */
package cc.velleza.zhongxing.s520watch;

public class Constant {

	public static final int MapServiceType_Gaode = 1;
	public static final int MapServiceType_Google = 2;
	/**
	 * app默认地图模式
	 */
	public static final int AppDefaultMapType = 3;
}
