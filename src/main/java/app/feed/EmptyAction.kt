package app.feed

/**
 * A shared function object whose invoke does nothing, usable wherever a () -> Unit is required.
 */
internal object EmptyAction : () -> Unit {
    override fun invoke() {}
}
