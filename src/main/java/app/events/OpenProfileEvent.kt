/*
 * Carries a user id string, exposed to Java as a plain field.
 */
package app.events

class OpenProfileEvent(@JvmField val userId: String)
