/*
 * Holds the status and message fields that every response extending this class inherits.
 */
package com.norvefen.model.restapi;

public class RDefault {
    public String status;
    public String message;
}
