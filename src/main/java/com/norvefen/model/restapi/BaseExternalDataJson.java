package com.norvefen.model.restapi;

/**
 * Base of the data part of the external (web bank) payment responses.
 */
public class BaseExternalDataJson {
}
