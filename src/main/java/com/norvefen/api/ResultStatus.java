/*
 * The outcome of a network call as passed to callbacks: failure, success or user cancellation.
 */
package com.norvefen.api;

/**
 * Define result enum of the network transaction
 */
public enum ResultStatus{
    Fail, Success, Cancel
}
