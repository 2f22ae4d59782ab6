package cc.velleza.zhongxing.s520watch.entity;

/**
 * The temperature part of a watch's settings (GetSHX520_Config): the last temperature (times 100)
 * and whether a measurement is running.
 */
public class GetSHX520_Config {
    public double Temperature;
    public boolean IsTemperatureTest;

    public double getTemperature() {
        return Temperature;
    }

    public boolean isIsTemperatureTest() {
        return IsTemperatureTest;
    }
}
