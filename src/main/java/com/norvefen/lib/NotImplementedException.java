package com.norvefen.lib;

/**
 * Marker exception for unfinished code
 */
public class NotImplementedException extends RuntimeException {
}
