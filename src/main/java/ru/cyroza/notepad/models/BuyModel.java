package ru.cyroza.notepad.models;

/**
 * Plain holder for one purchase item. Setters store any value without checks, negative or null
 * included.
 */
public class BuyModel {

    private String name;
    private String listId;
    /**
     * Price and quantity start at -1, not 0, so a fresh item differs from one whose price or
     * quantity was set to zero.
     */
    private int price = -1;
    private int quantity = -1;
    private int pos;
    /**
     * isDone is an int flag that starts at 0; setisDone stores whatever int it is given.
     */
    private int isDone = 0;
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getListId() {
        return this.listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public int getPrice() {
        return this.price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
    public int getisDone() {
        return this.isDone;
    }

    public void setisDone(int isdone) {
        this.isDone = isdone;
    }
    public int getPos() {
        return this.pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
