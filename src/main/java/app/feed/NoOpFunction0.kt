package app.feed

/**
 * A shared function object whose invoke does nothing, passed where a () -> Unit is required.
 */
internal object NoOpFunction0 : () -> Unit {
    override fun invoke() {}
}
