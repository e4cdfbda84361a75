package com.quavano.ui.db;

/**
 * Plain holder for one cardlex row; id stays 0 until setId is called, since the two-argument
 * constructor leaves it unset.
 */
public class Cardlex {

    //private variables
    int id;
    String cardlexNumber;
    String cardlexName;

    // Empty constructor
    public Cardlex() {

    }
    // constructor
    public Cardlex(String cardlexNumber, String cardlexName) {
        // Both values are stored as given, so null or empty strings pass through unchanged.
        this.cardlexNumber = cardlexNumber;
        this.cardlexName = cardlexName;
    }

    // getting ID
    public int getId() {
        return this.id;
    }

    // setting id
    public void setId(int id) {
        this.id = id;
    }

    // getting Cardlex Number
    public String getCardlexNumber() {
        return this.cardlexNumber;
    }

    // setting Cardlex Number
    public void setCardlexNumber(String cardlexNumber) {
        this.cardlexNumber = cardlexNumber;
    }

    // getting Cardlex name
    public String getCardlexName() {
        return this.cardlexName;
    }

    // setting Cardlex name
    public void setCardlexName(String cardlexName) {
        this.cardlexName = cardlexName;
    }
}
