/*
 * Mutable pair of start and end indices, each defaulting to -1 when omitted.
 */
package ru.raltenor.ui

class Range(
    var start: Int = -1,
    var end: Int = -1
)
