package tc

/**
 * Options of the one-time app initialisation; the defaults are what the app uses.
 */
class InitOptions

/**
 * Runs the one-time app initialisation with the given options; later calls do nothing.
 */
object AppInitializer {
    var options: InitOptions? = null
        private set

    fun init(options: InitOptions) {
        if (this.options == null) this.options = options
    }
}
