/*
 * Declares an empty Provider type with no fields or behavior.
 */
package com.telvodor.android.model

class Provider
