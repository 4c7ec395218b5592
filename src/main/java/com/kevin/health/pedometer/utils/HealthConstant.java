/*
 * Holds fixed integer codes, numbered 1 to 8 without gaps, each naming one kind of exercise
 * result.
 */
package com.kevin.health.pedometer.utils;

public class HealthConstant {
    public static final int RESULT_RUNNING = 1;
    public static final int RESULT_PUSHUP = 2;
    public static final int RESULT_SITUP = 3;
    public static final int RESULT_PULLUP = 4;
    public static final int RESULT_SQUAT = 5;
    public static final int RESULT_SKIP = 6;
    /**
     * Values stay unique and gapless, so a further code would take 9.
     */
    public static final int RESULT_ADD1 = 7;
    public static final int RESULT_ADD2 = 8;
}
