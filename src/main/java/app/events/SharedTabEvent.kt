/*
 * Carries no fields; only the event's type tells receivers anything.
 */
package app.events

class SharedTabEvent
