/*
 * Immutable event pairing an integer type with a varargs payload. The array reference is stored as
 * passed, and getObjs returns that same reference.
 */
package com.brilavan.game;

/**
 * 发给游戏的回调事件（EventBus）
 */
public class GameEvent {

    private final int eventType;
    private final Object[] objs;

    public GameEvent(int eventType, Object... objs) {
        this.eventType = eventType;
        this.objs = objs;
    }

    public int getEventType() {
        return eventType;
    }

    public Object[] getObjs() {
        return objs;
    }
}
