package ru.raltenor.delegate

/**
 * Request codes for the two pick modes; they must stay distinct from each other.
 */
const val PICK_URI_REQUEST_CODE = 201
const val PICK_BASE64_REQUEST_CODE = 202
