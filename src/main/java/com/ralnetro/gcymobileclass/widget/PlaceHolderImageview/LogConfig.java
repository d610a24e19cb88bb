/*
 * A single compile-time boolean constant for logging, set to false.
 */
package com.ralnetro.gcymobileclass.widget.PlaceHolderImageview;

/**
 * 控制调试信息输出
 */
public class LogConfig {
    static public final boolean LOGGING = false;
}
