/*
 * Plain holder pairing an arbitrary Object value with nick, initial and wholePy strings; the
 * setters do no checks, so every field stays null until set.
 */
package com.star.taxbaby.entity;

/**
 * 模拟一个要求有value,initial,nick的一个结构,其中value可以放value的值
 *
 */
public class CSEntity {

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    private Object value;
    private String initial;

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getWholePy() {
        return wholePy;
    }

    public void setWholePy(String wholePy) {
        this.wholePy = wholePy;
    }

    private String nick;

    private String wholePy;
}
