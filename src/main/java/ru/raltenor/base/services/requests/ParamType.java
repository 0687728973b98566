/*
 * Lists two parameter kinds, CORE and JSON.
 */
package ru.raltenor.base.services.requests;

public enum ParamType {
    CORE, JSON
}
