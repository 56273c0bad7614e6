/*
 * Message holding a Handler2 target and the arguments to pass along.
 */
package app.payload;

import handlers.Handler2;

public class Payload implements Message {
    public Handler2 target;

    public Object[] args;
}
