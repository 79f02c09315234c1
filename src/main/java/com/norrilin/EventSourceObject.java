/*
 * Keeps two listener sets, one for tag data events and one for module status, and hands each event
 * to every registered listener of the matching kind. Both are HashSets, so adding the same
 * listener twice registers it once and delivery order is unspecified.
 */
package com.norrilin;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Observer Design Patterns subject Class
 */
public class EventSourceObject {
    // 事件源使用Set集合来管理多个事件监听器
    private Set<DataEventListener> listener = new HashSet<DataEventListener>();
    // Status event listeners
    private Set<StatusEventListener> slistener = new HashSet<StatusEventListener>();
    private String name = "defaultname";

    /**
     * Add observer event monitoring to operate on tag data
     */
    public void addDataEventListener(DataEventListener cel) {
        listener.add(cel);
    }

    /**
     * The event is passed unchanged; if a listener is added to the set while this loop runs,
     * HashSet's iterator throws ConcurrentModificationException.
     */
    public void notifies(DataEvent tes) {
        Iterator<DataEventListener> iterator = listener.iterator();
        while (iterator.hasNext()) {
            DataEventListener cel = iterator.next();
            // 触发监听器响应事件（调用监听器方法）
            cel.fireCusEvent(tes);
        }
    }

    /**
     * Add event listening for subject to operate on the status of the module
     */
    public void addStatusEventListener(StatusEventListener cel) {
        slistener.add(cel);
    }

    /**
     * Notify all subscribers
     */
    public void notifies_status(DataEvent tes) {
        Iterator<StatusEventListener> iterator = slistener.iterator();
        while (iterator.hasNext()) {
            StatusEventListener cel = iterator.next();
            // 触发监听器响应事件（调用监听器方法）
            cel.StatusCatch((String) tes.getSource());
        }
    }

}
