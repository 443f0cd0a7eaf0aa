/*
 * Declares the single cleanup operation that the scheduled job invokes.
 */
package com.telteza.biz.event.mysql.task;

public interface CleanHistroyData {
    public void cleanData();

}
