/*
 * Receives one log line with priority, tag, message and throwable; each implementation decides
 * where the line goes.
 */
package com.syvalor.milobeyond.loadimage;

public interface LogNode {
     
    public void println(int priority, String tag, String msg, Throwable tr);

}
