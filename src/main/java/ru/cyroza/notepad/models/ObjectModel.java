package ru.cyroza.notepad.models;

/**
 * Plain holder for one record. Every setter stores its argument unchanged.
 */
public class ObjectModel {

    private String fname;
    private String name;
    private String date;
    private String body;
    /**
     * Boxed Long that starts null: call setWhen before getWhen, because unboxing null throws
     * NullPointerException.
     */
    private Long when;
    /**
     * Color is 0 until setColor is called.
     */
    private int color;

    public String getFname() {
        return this.fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getWhen() {
        return this.when;
    }

    public void setWhen(long when) {
        this.when = when;
    }
    public int getColor() {
        return this.color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
