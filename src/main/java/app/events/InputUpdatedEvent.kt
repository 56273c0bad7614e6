/*
 * Holds no data; receivers tell this event apart by its type.
 */
package app.events

class InputUpdatedEvent
