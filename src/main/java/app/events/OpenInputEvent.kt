/*
 * Carries an input id and a type string, exposed as plain Java fields.
 */
package app.events

class OpenInputEvent(@JvmField val id: Long, @JvmField val type: String)
