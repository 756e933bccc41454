package com.taltetro.cloud.weight;

/**
 * 计价秤一次称重的读数(秤重服务 getWeight() 返回的数组, 按下标顺序):
 * 0 净重, 1 皮重, 2 毛重, 3 小数点位数, 4 稳定标志, 5 零位标志, 6 去皮标志, 7 过载标志,
 * 8 欠载标志, 9 开机零点偏高标志, 10 开机零点偏低标志, 11 重量单位, 12 最大称量, 13 分度值;
 * 以及读数的时间(毫秒).
 * 重量都是按小数点位数放大后的整数, 如小数点3位时 1234 表示 1.234.
 */
public class Weight {

    private int netWeight;
    private int tareWeight;
    private int pointnumber;
    private int overLoadMark;
    private int openZeroHighMark;
    private int openZeroLowMark;

    public Weight(int netWeight, int tareWeight, int grossWeight, int pointnumber,
                  int stableMark, int zeroMark, int tareMark, int overLoadMark,
                  int underLoadMark, int openZeroHighMark, int openZeroLowMark,
                  int unit, int maxWeight, int division, long captureTime) {
        this.netWeight = netWeight;
        this.tareWeight = tareWeight;
        this.pointnumber = pointnumber;
        this.overLoadMark = overLoadMark;
        this.openZeroHighMark = openZeroHighMark;
        this.openZeroLowMark = openZeroLowMark;
    }

    /**
     * 净重
     */
    public int getNetWeight() {
        return netWeight;
    }

    /**
     * 皮重
     */
    public int getTareWeight() {
        return tareWeight;
    }

    /**
     * 小数点位数
     */
    public int getPointnumber() {
        return pointnumber;
    }

    /**
     * 过载标志, 非0为过载
     */
    public int getOverLoadMark() {
        return overLoadMark;
    }

    /**
     * 开机零点偏高标志, 非0为零点高
     */
    public int getOpenZeroHighMark() {
        return openZeroHighMark;
    }

    /**
     * 开机零点偏低标志, 非0为零点低
     */
    public int getOpenZeroLowMark() {
        return openZeroLowMark;
    }
}
