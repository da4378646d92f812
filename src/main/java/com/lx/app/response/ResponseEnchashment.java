/*
 * Response holder pairing an integer status code with an Enchashment payload; it can be built in
 * one step by the two-argument constructor, or empty and then filled through the setters.
 */
package com.lx.app.response;

import com.lx.app.model.Enchashment;

public class ResponseEnchashment {

    private int status;
    private Enchashment enchashment;

    /**
     * With this constructor status stays 0 and enchashment stays null until the setters run.
     */
    public ResponseEnchashment() {

    }

    public ResponseEnchashment(int status, Enchashment enchashment) {
        this.status = status;
        this.enchashment = enchashment;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Enchashment getEnchashment() {
        return enchashment;
    }

    public void setEnchashment(Enchashment enchashment) {
        this.enchashment = enchashment;
    }
}
