/*
 * A plain holder for one module entry: a name, an int drawable id and a count, read and replaced
 * through getters and setters with no checks.
 */
package com.evdevik.android.taxi.passenger.entity;

public class MbModule {

    private String moduleName;
    private int moduleDrawable;
    private int mbCount;

    /**
     * Leaves mbCount at the int default of 0, so getMbCount returns 0 until setMbCount is called.
     */
    public MbModule(String moudleName, int moudleDrawable) {
        this.moduleName = moudleName;
        this.moduleDrawable = moudleDrawable;
    }

    public MbModule(String moudleName, int moudleDrawable, int mbCount) {
        this.moduleName = moudleName;
        this.moduleDrawable = moudleDrawable;
        this.mbCount = mbCount;
    }

    public String getMoudleName() {
        return moduleName;
    }

    public void setMoudleName(String moudleName) {
        this.moduleName = moudleName;
    }

    public int getMoudleDrawable() {
        return moduleDrawable;
    }

    public void setMoudleDrawable(int moudleDrawable) {
        moduleDrawable = moudleDrawable;
    }

    public int getMbCount() {
        return mbCount;
    }

    public void setMbCount(int mbCount) {
        this.mbCount = mbCount;
    }
}
