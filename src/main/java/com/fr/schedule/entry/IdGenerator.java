/*
 * Counter that returns 1, 2, 3 and so on; it is synchronized, so concurrent callers get distinct
 * ids.
 */
package com.fr.schedule.entry;

/**
 * 依次给出1, 2, 3...的id, 用于一棵树中各节点的id.
 */
public class IdGenerator {
    private long lastId = 0;

    public synchronized long generateId() {
        return ++lastId;
    }
}
