package com.sy277.sdk.speed.bean;

/**
 * 加速配置
 */
public class SpeedBean {
    /**
     * 游戏内加速
     */
    public boolean engine = false;
    /**
     * 时钟加速
     */
    public boolean clock = false;
    /**
     * 时间加速
     */
    public boolean time = false;

    public SpeedBean(){
        this.engine = false;
        this.clock = false;
        this.time = false;
    }

    public SpeedBean(boolean engine, boolean clock, boolean time) {
        this.engine = engine;
        this.clock = clock;
        this.time = time;
    }

    public boolean isEngine() {
        return engine;
    }

    public void setEngine(boolean engine) {
        this.engine = engine;
    }

    public boolean isClock() {
        return clock;
    }

    public void setClock(boolean clock) {
        this.clock = clock;
    }

    public boolean isTime() {
        return time;
    }

    public void setTime(boolean time) {
        this.time = time;
    }
}
