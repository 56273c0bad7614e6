/*
 * Carries a content id and a type string, exposed as plain Java fields.
 */
package app.events

class OpenContentEvent(@JvmField val id: Long, @JvmField val type: String)
