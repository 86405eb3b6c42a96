package com.common.module.model;

/**
 * Gson model for the answer to a posted consent choice; the app reads nothing from it.
 */
public class ConsentResponse {
}
